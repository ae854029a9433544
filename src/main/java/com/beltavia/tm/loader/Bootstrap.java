package com.beltavia.tm.loader;

/**
 * Bootstrap for the application, provides the main method which is the starting point of
 * the application.  
 * 
 * 
 */
public final class Bootstrap {
  
    /**
     * Application entry point
     * @param args 
     */
    public static void main( String []args ) {
        // Passing true shows startup errors in dialogs and, unless _DEBUGGING is set, redirects
        // output to a log file in user.home.
        LoaderLauncher launch = new LoaderLauncher(true);
        launch.run( args);
    }
    
    /**
     * return the version of the application
     * @return 
     */
    public static int getVersion(){
        return 6; 
    }
      
}
