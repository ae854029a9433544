package com.beltavia.tm.loader;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * IsolatedClassLoader is a classloader that will load the classes
 * defined in the given jar file. This classloader is used for AppLoader,
 * in order to get isolated from other libraries that could have been
 * loaded previously in the JVM.
 * 
 */
class IsolatedClassLoader extends URLClassLoader {
  
  /**
   * Creates the class loader
   * @param jarFile
   * @throws IOException 
   */
  public IsolatedClassLoader(File jarFile) throws IOException {
    
      // A null parent delegates only to bootstrap classes, so libraries already on the application
      // class path are not found first.
      super(new URL[] { jarFile.toURI().toURL() }, null);
  }
  
  /**
   * Load a class with a special treatment to the 
   * com.beltavia packages and classes.
   * @param className
   * @return
   * @throws ClassNotFoundException 
   */ 
  @Override
  public Class loadClass(String className) throws ClassNotFoundException {      
      try {
          Class<?> foundClass = findLoadedClass(className);
          if (foundClass != null) {
              return foundClass;
          }
          // Child-first: this jar is searched before any delegation.
          return findClass(className);
      } catch (ClassNotFoundException nfe) {
          // the com.beltavia classes will be loaded only from this jar file
          if ( className.startsWith("com.beltavia"))
              throw nfe;          
          // Other names fall back to the loader that loaded IsolatedClassLoader, so shared
          // non-com.beltavia classes still resolve.
          return getClass().getClassLoader().loadClass(className);
      }
  }
}
