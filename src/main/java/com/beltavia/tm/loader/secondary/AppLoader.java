package com.beltavia.tm.loader.secondary;

import java.io.File;
import java.util.Properties;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import com.beltavia.tm.loader.ResourceUtils;

/**
 * Reads the application's description, app.xml or else app.ini in the application folder, and
 * tells the launcher the startup class, its jar and the arguments for main. LoaderLauncher
 * creates it by name, from tools/subloader.jar or from the class path when debugging, and calls
 * it through ReflectiveAppDescriptor.
 */
public class AppLoader {
  private static final Logger logger = Logger.getLogger( AppLoader.class.getName() );
  private final boolean bootstrap;
  private String startupClass;
  private File appMainJarFile;
  private String []appArguments;

  /**
   * @param bootstrap true when errors should be shown in dialogs, false when they are logged
   */
  public AppLoader( boolean bootstrap ) {
    this.bootstrap = bootstrap;
  }

  /**
   * Reads the description in the application folder, two folders above the launcher jar's
   * folder. STARTUP_CLASS is required; MAIN_JAR, relative to that folder, is optional.
   * @param args the arguments for the application's main, kept unchanged
   * @return true when the application can be launched
   */
  public boolean loadApplication( String []args ) {
      File appPath = new File( ResourceUtils.getInstallPath( AppLoader.class ) );
      appPath = appPath.getParentFile().getParentFile();
      Properties props = ResourceUtils.loadAppProperties( appPath );
      if ( props == null ) {
          showError( ResourceUtils.getMessage( "app.description.not.found", appPath.getAbsolutePath() ) );
          return false;
      }
      startupClass = props.getProperty( "STARTUP_CLASS" );
      if ( startupClass == null ) {
          showError( ResourceUtils.getMessage( "startup.class.missing", appPath.getAbsolutePath() ) );
          return false;
      }
      String mainJar = props.getProperty( "MAIN_JAR" );
      appMainJarFile = mainJar == null ? null : new File( appPath, mainJar );
      appArguments = args;
      return true;
  }

  /**
   * @return the name of the class whose main starts the application
   */
  public String getStartupClass() {
      return startupClass;
  }

  /**
   * @return the application's jar, or null when the description names none
   */
  public File getAppMainJarFile() {
      return appMainJarFile;
  }

  /**
   * @return the arguments given to loadApplication
   */
  public String []getAppArguments() {
      return appArguments;
  }

  /**
   * Shows an error message in a swing dialog, or logs it when not
   * started from Bootstrap
   * @param message
   */
  private void showError( String message ) {
    String title = ResourceUtils.getMessage( "fatal.error" );
    if ( bootstrap )
      JOptionPane.showMessageDialog( null, message, title, JOptionPane.ERROR_MESSAGE );
    else
      logger.severe( title + " - " + message );
  }
}
