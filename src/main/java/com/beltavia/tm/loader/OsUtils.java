package com.beltavia.tm.loader;

import java.util.Locale;

/**
 * Tells the operating system this JVM runs on, read from the {@code os.name} system property.
 */
final class OsUtils {

  private OsUtils() {
  }

  /**
   * @return the lower-case name of the operating system
   */
  private static String osName() {
      return System.getProperty( "os.name", "" ).toLowerCase( Locale.ROOT );
  }

  /**
   * @return true on macOS
   */
  static boolean isMac() {
      return osName().startsWith( "mac" );
  }

  /**
   * @return true on Windows
   */
  static boolean isWindows() {
      return osName().startsWith( "windows" );
  }

  /**
   * Linux, macOS and the other Unix-likes count as POSIX.
   * @return true on every system but Windows
   */
  static boolean isPosix() {
      return !isWindows();
  }
}
