/*
 * Checks how getInstallPath turns a class's code source into a folder, and how getMessage looks up
 * texts and fills in their arguments.
 */
package com.beltavia.tm.loader;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

/**
 * Where the launcher finds its installation, and the texts it shows.
 */
public class ResourceUtilsTest {

  /**
   * @return the jar or classes folder that clazz was loaded from
   */
  private static File codeSource( Class<?> clazz ) throws Exception {
      // Going through toURI before File decodes escaped characters in the URL, such as %20 for a
      // space.
      return new File( clazz.getProtectionDomain().getCodeSource().getLocation().toURI() );
  }

  @Test
  public void installPathIsTheJarsFolderOrTheClassesFolder() throws Exception {
      // JUnit's classes come from a jar, so its parent folder is expected; ResourceUtils comes
      // from a classes folder, which is returned as it is.
      assertEquals( codeSource( Test.class ).getParentFile().getAbsolutePath(),
              ResourceUtils.getInstallPath( Test.class ) );
      assertEquals( codeSource( ResourceUtils.class ).getAbsolutePath(),
              ResourceUtils.getInstallPath( ResourceUtils.class ) );
  }

  @Test
  public void messagesComeFromMessagesXmlAndUnknownKeysComeBack() {
      assertEquals( "Fatal error", ResourceUtils.getMessage( "fatal.error" ) );
      // An unknown key comes back unchanged instead of failing.
      assertEquals( "no.such.key", ResourceUtils.getMessage( "no.such.key" ) );
      // The argument fills the message's placeholder, so /opt/app appears inside the sentence.
      assertEquals( "Neither app.xml nor app.ini could be read in /opt/app.",
              ResourceUtils.getMessage( "app.description.not.found", "/opt/app" ) );
  }
}
