/*
 * Checks the lookup order of the two loaders against a jar built at run time that holds only
 * AppDescriptor's class file, while the test class path also holds it and the rest of its package.
 * Each test closes its loader with try-with-resources.
 */
package com.beltavia.tm.loader;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The lookup rules of the loader that runs the application and of the one that runs AppLoader.
 */
public class ClassLoadersTest {
  @Rule
  public TemporaryFolder temp = new TemporaryFolder();

  /**
   * @return a jar holding a copy of AppDescriptor's class file only
   */
  private File jarWithAppDescriptor() throws Exception {
      // Turns the class name into its resource path, e.g. com.beltavia.tm.loader.AppDescriptor
      // becomes com/beltavia/tm/loader/AppDescriptor.class.
      String name = AppDescriptor.class.getName().replace( '.', '/' ) + ".class";
      File jar = temp.newFile( "one.jar" );
      try ( JarOutputStream out = new JarOutputStream( new FileOutputStream( jar ) );
            InputStream in = getClass().getClassLoader().getResourceAsStream( name ) ) {
          out.putNextEntry( new JarEntry( name ) );
          in.transferTo( out );
      }
      return jar;
  }

  @Test
  public void applicationClassLoaderPrefersTheAddedJarToItsParent() throws Exception {
      try ( ApplicationClassLoader cl = new ApplicationClassLoader( new URL[0], getClass().getClassLoader() ) ) {
          cl.extendClassPath( jarWithAppDescriptor() );
          // The parent could load AppDescriptor too, so getting cl back shows that cl searches its
          // own jar first.
          assertSame( cl, cl.loadClass( AppDescriptor.class.getName() ).getClassLoader() );
      }
  }

  @Test
  public void isolatedClassLoaderTakesComBeltaviaClassesFromItsJarAlone() throws Exception {
      try ( IsolatedClassLoader cl = new IsolatedClassLoader( jarWithAppDescriptor() ) ) {
          assertSame( cl, cl.loadClass( AppDescriptor.class.getName() ).getClassLoader() );
          // Bootstrap sits beside AppDescriptor on the parent's class path, so this failure shows
          // com.beltavia classes do not fall back to the parent.
          assertThrows( ClassNotFoundException.class, () -> cl.loadClass( Bootstrap.class.getName() ) );
          // A JUnit class comes back as the very Class the test uses, so other packages are
          // delegated to the parent.
          assertSame( Test.class, cl.loadClass( Test.class.getName() ) );
      }
  }
}
