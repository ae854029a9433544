/*
 * Runs the built launcher as separate java processes in a fresh temporary installation, laid out
 * by stubs/layout.sh before each test, with a private user.home. Each test checks what reaches the
 * started application's output, the logs in user.home or standard error. Desktop starts use java
 * -jar on tmloader.jar; server starts run BootstrapServer from the same jar. The error tests first
 * delete or rewrite a file of the installation, then check both the error text and that the
 * application's start line is absent.
 */
package com.beltavia.tm.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Starts of the built launcher in an installation that stubs/layout.sh lays out with the
 * stand-in application, as a user would start it, with no display.
 */
public class LauncherIT {
  /**
   * Start of the line StubApplication prints, followed by its argument count and its arguments.
   */
  private static final String STARTED = "StubApplication started";
  @Rule
  public TemporaryFolder temp = new TemporaryFolder();
  private File install;
  private File home;
  private File launcherJar;
  private String out;
  private String err;

  @Before
  public void layOut() throws Exception {
      install = temp.newFolder( "install" );
      home = temp.newFolder( "home" );
      launcherJar = new File( install, "lib/loader/tmloader.jar" );
      Process layout = new ProcessBuilder( "bash", "stubs/layout.sh", install.getPath() ).inheritIO().start();
      // The script's output goes to the test's own console; a nonzero exit fails the test before
      // any start is tried.
      assertEquals( 0, layout.waitFor() );
  }

  /**
   * Runs java with the given arguments and user.home in the temp folder, and keeps its output.
   */
  private void java( String... args ) throws Exception {
      // The child runs the test JVM's own java, headless so errors cannot open dialogs, with its
      // home in the temp folder so its logs land where log() reads them.
      List<String> command = new ArrayList<>( Arrays.asList( System.getProperty( "java.home" ) + "/bin/java",
              "-Djava.awt.headless=true", "-Duser.home=" + home ) );
      command.addAll( Arrays.asList( args ) );
      File outFile = temp.newFile();
      File errFile = temp.newFile();
      Process p = new ProcessBuilder( command ).redirectOutput( outFile ).redirectError( errFile ).start();
      // Fails when the child has not exited within 60 seconds; the outputs are read only after it
      // exits.
      assertTrue( p.waitFor( 60, TimeUnit.SECONDS ) );
      out = Files.readString( outFile.toPath() );
      err = Files.readString( errFile.toPath() );
  }

  /**
   * Starts BootstrapServer with the given JVM option, or none when it is null.
   */
  private void server( String option, String... args ) throws Exception {
      List<String> all = new ArrayList<>();
      if ( option != null )
          all.add( option );
      // JVM options such as -D must come before -cp and the main class; anything after the class
      // name goes to main.
      all.addAll( Arrays.asList( "-cp", launcherJar.getPath(), BootstrapServer.class.getName() ) );
      all.addAll( Arrays.asList( args ) );
      java( all.toArray( new String[0] ) );
  }

  /**
   * @return the text of the log named fileName in user.home
   */
  private String log( String fileName ) throws Exception {
      return Files.readString( new File( home, fileName ).toPath() );
  }

  @Test
  public void desktopStartWritesTheApplicationsOutputToTheModuleLog() throws Exception {
      java( "-jar", launcherJar.getPath(), "one", "two" );
      assertTrue( log( "stubapp.log" ).contains( STARTED + " with 2 arguments: one two" ) );
  }

  @Test
  public void serverStartWritesTheApplicationsOutputToStandardOutput() throws Exception {
      server( null, "one", "two" );
      // Passing out as the message shows the child's output when the check fails.
      assertTrue( out, out.contains( STARTED + " with 2 arguments: one two" ) );
  }

  @Test
  public void debuggingStartTakesAppLoaderFromTheClassPath() throws Exception {
      assertTrue( new File( install, "lib/loader/tools/subloader.jar" ).delete() );
      // Same deletion as in missingSubloader, but with the debug flag the start still succeeds, so
      // AppLoader comes from tmloader.jar on the class path.
      server( "-D_DEBUGGING=true" );
      assertTrue( out, out.contains( STARTED ) );
  }

  @Test
  public void missingDescriptionIsLoggedAndNothingRuns() throws Exception {
      assertTrue( new File( install, "app.ini" ).delete() );
      server( null );
      assertTrue( err, err.contains( "Neither app.xml nor app.ini could be read" ) );
      assertFalse( out.contains( STARTED ) );
  }

  @Test
  public void missingSubloaderIsLoggedAndNothingRuns() throws Exception {
      assertTrue( new File( install, "lib/loader/tools/subloader.jar" ).delete() );
      server( null );
      assertTrue( err, err.contains( "tools/subloader.jar was not found" ) );
      assertFalse( out.contains( STARTED ) );
  }

  @Test
  public void damagedSubloaderLogsTheFailureWithItsStackTrace() throws Exception {
      // Overwrites the jar with plain text, so AppLoader cannot be found in it; the
      // LoaderLauncher.run frame shows the full stack trace was printed.
      Files.writeString( new File( install, "lib/loader/tools/subloader.jar" ).toPath(), "not a jar" );
      server( null );
      assertTrue( err, err.contains( "java.lang.ClassNotFoundException: com.beltavia.tm.loader.secondary.AppLoader" ) );
      assertTrue( err, err.contains( "at com.beltavia.tm.loader.LoaderLauncher.run" ) );
  }

  @Test
  public void unknownStartupClassIsLoggedAndNothingRuns() throws Exception {
      File ini = new File( install, "app.ini" );
      // Swaps the class name in app.ini for one that no jar holds.
      Files.writeString( ini.toPath(), Files.readString( ini.toPath() ).replace( "stubapp.StubApplication", "stubapp.Missing" ) );
      server( null );
      assertTrue( err, err.contains( "startup class 'stubapp.Missing' not found" ) );
      assertFalse( out.contains( STARTED ) );
  }

  @Test
  public void logIsNamedFromAppXmlBeforeAppIniAndIsErrorLogWithoutTheKey() throws Exception {
      // No app.xml exists yet, so this reads app.ini; the XML copy written next holds the same
      // keys plus MODULE_NAME.
      Properties props = ResourceUtils.loadAppProperties( install );
      props.setProperty( "MODULE_NAME", "fromxml" );
      File xml = new File( install, "app.xml" );
      try ( FileOutputStream stream = new FileOutputStream( xml ) ) {
          props.storeToXML( stream, null );
      }
      java( "-jar", launcherJar.getPath() );
      assertTrue( log( "fromxml.log" ).contains( STARTED ) );

      // Without MODULE_NAME the log falls back to error.log.
      props.remove( "MODULE_NAME" );
      try ( FileOutputStream stream = new FileOutputStream( xml ) ) {
          props.storeToXML( stream, null );
      }
      java( "-jar", launcherJar.getPath() );
      assertTrue( log( "error.log" ).contains( STARTED ) );
  }
}
