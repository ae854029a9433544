package com.beltavia.tm.loader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.text.MessageFormat;
import java.util.InvalidPropertiesFormatException;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Utility class to locate some resource in a jar file or in the file system.
 */
public class ResourceUtils {
  private static final Logger logger = Logger.getLogger( ResourceUtils.class.getName() );
  /**
   * Filled on the first getMessage call and kept. If no resource loads it stays empty but
   * non-null, so loading is never retried.
   */
  private static Properties messages = null;
  
   /**
    * Returns the installation folder of this software after searching for
    * resource represented by clazz object. When the class is not in a jar,
    * the package folders are walked up to reach the installation directory. 
   * @param clazz
   * @return 
   */
  public static String getInstallPath( Class clazz){
      File classLocation = findClassLocation( clazz );
      if ( classLocation == null )
          return null;
      boolean inJar = classLocation.getName().toLowerCase().endsWith( ".jar" );
      File parent = classLocation.getParentFile();
      if ( inJar )
          return parent.getAbsolutePath();
      
      String className = clazz.getName();
      int dotIndex = className.indexOf( '.');
      while ( dotIndex >= 0 ) {
          parent = parent.getParentFile();
          className = className.substring( dotIndex+1 );
          dotIndex = className.indexOf( '.');
      }      
      return parent.getAbsolutePath();
  }
  
   /**
    * Trys to locate the resource in the CLASSPATH
    * @param clazz
    * @return 
    */
  public static File findClassLocation( Class clazz ) {
      // Uses the context class loader, not clazz's own, so the class must be visible to that
      // loader or null is returned.
      ClassLoader cl = Thread.currentThread().getContextClassLoader();
      return resolveClassLocation( clazz, cl );
  }
  
  /**
   * Returns the file path for the resource specified by {@code clazz} parameter using the
   * classloader {@code cl}.
   * <p>It either points to the root of the filesystem or jar file
   * where the resource is located.</p>
   * @param clazz
   * @param cl the class loader that will be used to locate the resource
   * @return 
   */
  public static File resolveClassLocation( Class clazz, ClassLoader cl ) {
      String pattern = "file:/";
      String resourceName = clazz.getName().replace( '.', '/' );
      resourceName += ".class";
      URL resUrl = cl.getResource( resourceName );
      if ( resUrl == null ) {
          logger.severe( "Failed to locate URL for resource [" + resourceName + "]" );
          return null;
      }
      String urlStr;
      try {
          // '+' is escaped to %2B first so URLDecoder keeps literal plus signs instead of turning
          // them into spaces.
          urlStr = URLDecoder.decode(resUrl.toString().replaceAll("\\+", "%2B"), "UTF-8" );
      } catch ( UnsupportedEncodingException ex ) {
          urlStr = resUrl.toString();
      }
      int start = urlStr.indexOf(pattern );
      if ( start >= 0 )
          start += pattern.length(); //6 is the length of the pattern 'file:/'
      else {
          logger.severe( "cannot fine pattern '" + pattern + "' in the path [" + urlStr + "]" );
          return null;
      }
      int end = urlStr.length();
      boolean inJar = urlStr.startsWith( "jar:" );
      // For jar:file:/x/app.jar!/com/... the path stops before '!', giving the jar file itself.
      if ( inJar )
          end = urlStr.indexOf( "!" );
      String installAbsolutePath = urlStr.substring(start, end);
      // Cutting "file:/" also removed the root slash, so it is restored: file:/opt/tm/a → opt/tm/a
      // → /opt/tm/a.
      if ( OsUtils.isMac() || OsUtils.isPosix() )
          installAbsolutePath = "/" + installAbsolutePath;
      if ( OsUtils.isWindows() && installAbsolutePath.startsWith( "/" ) ) {
          installAbsolutePath = "/" + installAbsolutePath;
      }
      return new File( installAbsolutePath );
  }
  
   /**
    * Returns a message identified by key and in a international version.
    * For instance if the locale is default is Spanish it will load first
    * the resource messages_es.xml and if this file does not exists 
    * it will load the file resources/messages.xml
    * @param key
    * @return 
    * @param pars 
    */
  public static String getMessage( String key, Object ... pars ) {
      // The language picks the file, e.g. "es" → /resources/messages_es.xml. If that resource is
      // absent, messages.xml is used.
      if ( messages == null ) {
          messages = new Properties();
          String lang = Locale.getDefault().getLanguage();
          String resName = "/resources/messages.xml";
          if ( lang != null && lang.length() > 1 ) {
              resName = "/resources/messages_" + lang + ".xml";
          }
          InputStream in = null;
          try {
              in = ResourceUtils.class.getResourceAsStream( resName );
              if ( in != null ) {
                  messages.loadFromXML( in );
              } else {
                  in = ResourceUtils.class.getResourceAsStream( "/resources/messages.xml" );
                  if ( in != null )
                      messages.loadFromXML( in );
              }
          } catch ( InvalidPropertiesFormatException ex ) {
              ex.printStackTrace( System.err );
          } catch ( IOException ex ) {
              ex.printStackTrace( System.err );
          } finally {
              if ( in != null )
                  try {
                      in.close();
              } catch ( IOException ex ) {
              }
          }
      }
      // Unknown keys return the key itself, so missing translations show the key name.
      if ( !messages.containsKey( key ) )
          return key;
      String value = messages.getProperty( key );
      // Without parameters the raw value is returned, so quotes and braces are not processed by
      // MessageFormat.
      if ( pars.length == 0 )
          return value;
      MessageFormat mf = null;
      try {
          mf = new MessageFormat( value );
      } catch ( Throwable ex ) {
          ex.printStackTrace( System.err );
      }
      // An invalid pattern falls back to the unformatted text.
      return mf == null ? value : mf.format( pars );
  }

  /**
   * Reads the application's description in appPath: app.xml, else app.ini.
   * @param appPath the application folder
   * @return the properties, or null when neither file is there or loads
   */
  public static Properties loadAppProperties( File appPath ) {
      Properties props = null;
      if ( ( props = loadXmlProperties( appPath)) == null )
          props = loadIniProperties( appPath);
      return props;
  }

  /**
   * Returns null when app.xml is missing or unreadable, so the caller falls back to app.ini. The
   * stream is set to null after closing so finally does not close it twice.
   */
  private static Properties loadXmlProperties( File appPath ) {
      File xml = new File( appPath, "app.xml" );
      if ( !xml.exists() )
          return null;
      InputStream in = null;
      Properties props = new Properties();
      try {
          in = new FileInputStream( xml );
          props.loadFromXML( in );
          in.close();
          in = null;
          return props;
      } catch ( Throwable ex) {
          ex.printStackTrace( System.err );
          return null;
      } finally {
          if ( in != null )
              try {
                  in.close();
          } catch ( IOException ex ) {
              ex.printStackTrace( System.err );
          }
      }
  }
  
  /**
   * Same contract as loadXmlProperties, but for app.ini in plain properties format; null means no
   * usable file.
   */
  private static Properties loadIniProperties( File appPath ){
      File ini = new File( appPath, "app.ini");
      if ( !ini.exists() )
          return null;
      InputStream in = null;
      Properties props = new Properties();
      try {
          in = new FileInputStream( ini );
          props.load( in );
          in.close();
          in = null;
          return props;
      } catch ( Throwable ex) {
          ex.printStackTrace( System.err );
          return null;
      } finally {
          if ( in != null )
              try {
                  in.close();
          } catch ( IOException ex ) {
              ex.printStackTrace( System.err );
          }
      }
  }
}
