/*
 * Loads classes from jar paths added at runtime, trying its own URLs before the parent loader.
 */
package com.beltavia.tm.loader;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * ClassLoader used for this application.
 * 
 * 
 */
public class ApplicationClassLoader extends URLClassLoader {
  
  public ApplicationClassLoader(URL[] urls, ClassLoader parent) {
    super(urls, parent);
  }

  public void extendClassPath(File libPath) throws MalformedURLException {
    if ( libPath != null && libPath.exists() ) {
      addURL( libPath.toURI().toURL());
    }    
  }
  
  /**
   * Child-first lookup: an already-loaded class is reused, then this loader's URLs are searched,
   * and only a ClassNotFoundException falls back to the parent's normal delegation.
   */
  @Override
  public Class loadClass(String className) throws ClassNotFoundException {
    try {
      Class<?> foundClass = findLoadedClass( className);
      if ( foundClass != null )
        return foundClass;
      return findClass( className);
    } catch ( ClassNotFoundException nfe ) {
      return super.loadClass(className);
    }
  }
}
