/*
 * Reports build version details, loaded once by the static initializer. It first reads
 * version.properties from this class's package. If that load fails for any reason, _useProperties
 * becomes false and the getters read the Bundle-Version, Build-Time and Build-Revision attributes
 * from the manifest of the jar this class came from. Each getter checks _useProperties to pick its
 * source, and with the empty fallback manifest absent values come back as null or -1.
 */
package com.zallador.broker.deployer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Properties;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public class Version
{
  private static final String versionResourceName = "version.properties";

  static private Properties _properties = new Properties();

  static private boolean _useProperties = true;

  //the _manifest needs to be instantiated, in case loading the properties fails. Then _manifest.getValue calls get never a NPE (null pointer exception).
  static private Manifest _manifest = new Manifest();

  static
  {
    try
    {
      // A relative name resolves against this class's package; a missing resource yields null,
      // which makes load throw and sends control to the fallback.
      try (InputStream in = Version.class.getResourceAsStream(versionResourceName))
      {
        _properties.load(in);
      }

    }
    catch (Exception exc)
    {
      // Cleared before the jar lookup, so getters use the manifest path even when the jar cannot
      // be opened.
      _useProperties = false;

      URL url = Version.class.getProtectionDomain().getCodeSource().getLocation();
      // Works only when the code source location is a jar file. A jar without a manifest keeps the
      // empty one.
      try (JarFile jar = new JarFile(new File(url.toURI())))
      {
        if (jar.getManifest() != null)
        {
          _manifest = jar.getManifest();
        }
      }
      catch (IOException | URISyntaxException e)
      {
        // The manifest stays empty here, so every getter on this path returns null or -1.
        System.err.println("Missing manifest file for URL: " + url.toString());
        e.printStackTrace();
      }
    }
  }

  public static int getMajor()
  {
    int majorVersion = -1;
    if (_useProperties)
    {
      majorVersion = Integer.parseInt(_properties.getProperty("Version.Major"));
    }
    else
    {
      String bundleVersion = _manifest.getMainAttributes().getValue("Bundle-Version");
      if (bundleVersion != null)
      {
        // Keeps the text before the first dot: "10.5.0" gives "10" and a major of 10.
        String subString = bundleVersion.substring(0, bundleVersion.indexOf('.'));
        majorVersion = Integer.parseInt(subString);
      }
    }
    return majorVersion;
  }

  public static int getMinor()
  {
    int minorVersion = -1;
    if (_useProperties)
    {
      minorVersion = Integer.parseInt(_properties.getProperty("Version.Minor"));
    }
    else
    {
      String bundleVersion = _manifest.getMainAttributes().getValue("Bundle-Version");
      if (bundleVersion != null)
      {
        // Drops the major and its dot, then cuts at the next dot if there is one: "10.5.0" becomes
        // "5.0" then "5", and "10.5" gives "5".
        String subString = bundleVersion.substring(bundleVersion.indexOf('.') + 1);
        if (subString.indexOf('.') != -1)
        {
          subString = subString.substring(0, subString.indexOf('.'));
        }
        minorVersion = Integer.parseInt(subString);
      }
    }
    return minorVersion;
  }

  public static String getNumber()
  {
    String version;
    if (_useProperties)
    {
      version = _properties.getProperty("Version.Number");
    }
    else
    {
      version = _manifest.getMainAttributes().getValue("Bundle-Version");
    }
    return version;
  }

  public static String getDate()
  {
    String date;
    if (_useProperties)
    {
      date = _properties.getProperty("Version.Date");
    }
    else
    {
      date = _manifest.getMainAttributes().getValue("Build-Time");
    }
    return date;
  }

  public static String getLabel()
  {
    String label;
    if (_useProperties)
    {
      label = _properties.getProperty("Version.Label");
    }
    else
    {
      label = _manifest.getMainAttributes().getValue("Build-Revision");
    }
    return label;
  }

  public static void main(String[] args)
  {
    System.out.println("Version " + getNumber() + " " + getDate() + " " + getLabel());
  }

}
