package com.beltavia.tm.loader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

/**
 * Creates the AppLoader on a separate class loader loaded from
 * tools/subloader.jar and launches the application it describes.
 *  
 * 
 */
final class LoaderLauncher {
  private static final Logger logger = Logger.getLogger( LoaderLauncher.class.getName());
  private final boolean bootstrap;
  
  /**
   * @param bootstrap true when errors should be shown in dialogs
   */
  LoaderLauncher( boolean bootstrap ) {
    this.bootstrap = bootstrap;
  }
  
  /**
   * Checks if this instance was started from Bootstrap
   * @return 
   */
  private boolean isBootstrap(){
      return bootstrap;
  }
 
  /**
   * Application entry point
   * @param args 
   */
  public void run( String []args ) {
      // Boolean.getBoolean reads the system property -D_DEBUGGING=true, not an environment
      // variable.
      boolean debugging = Boolean.getBoolean("_DEBUGGING");      
    
      // Redirecting first means everything printed afterwards, including stack traces from the
      // loading steps, lands in the log file.
      if ( isBootstrap() && !debugging )
        redirectOutput( getLogFileName() );
      
      System.setProperty("java.rmi.server.ignoreStubClasses", "true");
      String installPath = ResourceUtils.getInstallPath( LoaderLauncher.class);
      File subLoaderFile = new File( installPath, "tools/subloader.jar");
      // When debugging, the jar may be absent because AppLoader is then taken from the current
      // class path.
      if ( !subLoaderFile.exists() && !debugging ) {
        showError( ResourceUtils.getMessage( "tm.jar.not.found" ),
                ResourceUtils.getMessage( "fatal.error"));
        return;
      }
      
      try {
          // Without debugging, AppLoader comes from the isolated jar, so its com.beltavia classes
          // never mix with the copies on this launcher's class path.
          ClassLoader loader = debugging ? Thread.currentThread().getContextClassLoader():
                                           createSubLoader( subLoaderFile);
          // The class is reached only by name and reflection because it belongs to another class
          // loader; a direct reference would bind it to this loader.
          Class<?> initClass = loader.loadClass("com.beltavia.tm.loader.secondary.AppLoader");

          Constructor ctor = initClass.getConstructor(boolean.class);
          if ( ctor == null )
            throw new RuntimeException("Constructor not found");
          Object appLoader = ctor.newInstance( bootstrap);
          if ( appLoader == null )
            throw new RuntimeException("Error creating AppLoader");
          ReflectiveAppDescriptor appDesc = new ReflectiveAppDescriptor(appLoader);
          // The application is launched only when loadApplication returns true; any failure inside
          // that call yields false.
          if ( appDesc.startApplication( args))
            launchApplication( appDesc );
      } catch ( Throwable ex ) {
          // Reflection and privileged actions wrap the real failure, so its cause is shown and the
          // whole stack trace is logged.
          Throwable cause = ex.getCause() != null ? ex.getCause() : ex;
          logError( cause.toString(), ResourceUtils.getMessage( "fatal.error" ), "Error creating AppLoader", ex );
      }
  }
  
  /**
   * The log name is MODULE_NAME from app.xml, else app.ini, two folders above the install path.
   * For example, MODULE_NAME=tm gives tm.log. With neither file the name is error.log, and a file
   * without the key gives the same name.
   */
  private String getLogFileName(){
       String installPath = ResourceUtils.getInstallPath( getClass());
       File appPath = new File( installPath );
       appPath = appPath.getParentFile().getParentFile();
       Properties props = ResourceUtils.loadAppProperties( appPath );
       if ( props == null )
           return "error.log";
       String appName = props.getProperty("MODULE_NAME", "error");
       return appName + ".log";
  }
  
  /**
   * Redirects output to fileName, this file is located on the user/home 
   * @param fileName 
   */
  private void redirectOutput( String fileName ) {
      String userHome = System.getProperty("user.home");
      try {
          File filePath = new File( userHome, fileName);
          FileOutputStream outFile = new FileOutputStream( filePath, false );
          PrintStream ps = new PrintStream(outFile);
          System.setOut( ps);
          System.setErr( ps);
          try {
            // Publishes the real log path so later code can find the file.
            System.setProperty( "tmloader.log.file.name", filePath.getCanonicalPath());
          } catch ( IOException e ) {
            System.setProperty( "tmloader.log.file.name", filePath.getAbsolutePath());
          }
      } catch ( FileNotFoundException e ) {
      }
  }
  
  /**
   * Shows an error message in a swing dialog, or logs it when not
   * started from Bootstrap
   * @param message
   * @param title 
   */
  private void showError( String message, String title ) {
    if ( isBootstrap() )
      JOptionPane.showMessageDialog( null, message, title, JOptionPane.ERROR_MESSAGE);
    else
      logger.severe(title + " - " + message);
  }
  
  /**
   * Shows an error message in a swing dialog, or logs it when not
   * started from Bootstrap, and logs the exception
   * @param message
   * @param title
   * @param logErrMsg
   * @param ex 
   */
  private void logError( String message, String title, String logErrMsg, Throwable ex ) {
      // Unlike showError, this always records the stack trace as well.
      if ( isBootstrap() )
          JOptionPane.showMessageDialog( null, message, title, JOptionPane.ERROR_MESSAGE );
      else
          logger.severe( title + " - " + message );
      logger.log( Level.SEVERE, logErrMsg, ex );
  }

  /**
   * Starts the application specified by the application descriptor which 
   * provides the startup class and the location of the jar file.
   * It loads the startup class using the class loader ApplicationClassLoader
   * locates the method main which is the starting point for the application
   * and invokes that method.
   * 
   * @param appDesc The descriptor
   */
  private void launchApplication( AppDescriptor appDesc ) {
      Method appMainMethod = null;
      ApplicationClassLoader cl = null;
      String startupClass = appDesc.getStartupClass();
      File kernelJarFile = appDesc.getMainJarFile();
      Class<?> initClass;
      
      // The parent is this launcher's loader, so AppLoader's isolated loader is not part of the
      // application's class lookup.
      cl = new ApplicationClassLoader( new URL[0],getClass().getClassLoader());
      try {
        // A null or missing jar is skipped, and the startup class is then searched only through
        // the parent.
        cl.extendClassPath( kernelJarFile );
        initClass = cl.loadClass(  startupClass );
      } catch ( MalformedURLException ex ) {
        logError( ex.getMessage(), ResourceUtils.getMessage( "fatal.error" ),
                  "Application Jar file is not properly located '" +
                          kernelJarFile.getAbsolutePath() + "'", ex );
        return;
      } catch ( Throwable ex ) {
        logError( ex.getMessage(), ResourceUtils.getMessage( "fatal.error" ), 
                "startup class '" + startupClass + "' not found - " + ex.getMessage(), ex);
        return;
      }
       
      try {
        appMainMethod = initClass.getMethod( "main", String[].class );
      } catch ( Throwable ex ) {
          logError( "main method not found - " + ex.getMessage(), ResourceUtils.getMessage( "fatal.error" ),
                    "Method main not found", ex );
          return;
      }   
      if ( appMainMethod == null ) {
          System.err.println( "Class '" + startupClass + "' does not provides method main" );
          logger.log( Level.SEVERE, "Class '" + startupClass + "' does not provides method main" );
          showError( "main method not found in the class " + startupClass, ResourceUtils.getMessage( "fatal.error" ) );
          return;
      }

      try {
          // The array is wrapped in Object[] so invoke passes it as main's single String[]
          // argument instead of spreading it as varargs.
          appMainMethod.invoke( null, new Object[]{appDesc.getAppArguments()} );
      } catch ( Throwable ex ) {
          // Exceptions thrown by the application's main are only logged, and the launcher returns
          // normally.
          logger.log( Level.SEVERE, "Application threw an exception", ex );
      }
  }
  
  /**
   * Creates the sub class loader
   * @param subLoaderFile
   * @return 
   */
  private ClassLoader createSubLoader( final File subLoaderFile) throws PrivilegedActionException {
        // Creating a class loader may need permission under a security manager. An IOException
        // from the constructor arrives wrapped in PrivilegedActionException.
        return AccessController.doPrivileged(new PrivilegedExceptionAction<ClassLoader>() {
            @Override
            public ClassLoader run() throws IOException {
                return new IsolatedClassLoader(subLoaderFile);
        }});
  }  
}
