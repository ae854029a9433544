/*
 * Describes an application to launch: startup class, main jar, arguments.
 */
package com.beltavia.tm.loader;

import java.io.File;

public interface AppDescriptor {
  
  public String getStartupClass();
  
  public File getMainJarFile();
  
  public String []getAppArguments();
}
