package com.beltavia.tm.loader;

/**
 * BootstrapServer is used to run the server. Startup errors are logged
 * instead of being shown in a dialog.
 * 
 * 
 */
public final class BootstrapServer {
  
    /**
     * Application entry point
     * @param args 
     */
    public static void main( String []args ) {
        // Passing false sends startup errors to the logger instead of dialogs and leaves standard
        // output on the console.
        LoaderLauncher launch = new LoaderLauncher(false);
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
