/*
 * Adapts an object of any class to AppDescriptor by calling its public methods by name through
 * reflection, with no compile-time dependency on the target's type. Each call catches any failure,
 * prints its stack trace to standard error and returns a fallback value.
 */
package com.beltavia.tm.loader;

import java.io.File;
import java.lang.reflect.Method;

class ReflectiveAppDescriptor implements AppDescriptor{
  private final Object target;
  private final Class targetClass;
  
  public ReflectiveAppDescriptor( Object target){
    this.target = target;
    this.targetClass = target.getClass();
  }
  
  @Override
  public String []getAppArguments(){
    try {
      Method method = targetClass.getMethod( "getAppArguments" );
      return (String[]) method.invoke( target );
    } catch ( Throwable ex ) {
      ex.printStackTrace( System.err );
    }
    return new String[0];
  }
  
  @Override
  public File getMainJarFile() {
    try {
      Method method = targetClass.getMethod( "getAppMainJarFile" );
      return (File) method.invoke( target );
    } catch ( Throwable ex ) {
      ex.printStackTrace( System.err );
    }
    return null;
  }
  
  @Override
  public String getStartupClass() {
    try {
      Method method = targetClass.getMethod( "getStartupClass" );
      return (String) method.invoke( target );
    } catch ( Throwable ex ) {
      ex.printStackTrace( System.err );
    }
    return "";
  }
  
  public boolean startApplication( String []args ) {
    try {
      Method method = targetClass.getMethod( "loadApplication", String[].class );
      // The args array is wrapped in an Object array so invoke passes it as the single String[]
      // parameter; the Boolean result is then unboxed.
      return (Boolean)method.invoke( target, new Object[]{args} );
    } catch ( Throwable ex ) {
      ex.printStackTrace( System.err );
    }
    return false;
  }
}
