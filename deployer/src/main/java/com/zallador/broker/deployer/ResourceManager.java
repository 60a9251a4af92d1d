package com.zallador.broker.deployer;

import java.text.MessageFormat;
import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.ResourceBundle;

public abstract class ResourceManager extends ListResourceBundle
{
  private static final String PRODUCT = "BAC";

  private static final String MESSAGE_FORMAT = "[{0}.{1}.{2}] {3}: {4}";

  /**
   * Loaded once at class initialisation with the default locale; later locale changes are not
   * picked up.
   */
  private static final ResourceBundle _rb = getResourceBundle(ACDLResources.class.getName(), Locale.getDefault());

  /**
   * Returns the message consisting of the two message number parts and the product part.
   * 
   * @param major the message number's first part (e.g. 3210)
   * @param minor the message number's last part (e.g. 0345)
   * @return the formatted message
   */
  public static String getMessage(String major, String minor)
  {
    return formatMessage(major, minor, null);
  }

  /**
   * Returns a formatted message.
   * 
   * @param major the message number's first part (e.g. 3210)
   * @param minor the message number's last part (e.g. 0345)
   * @param arg the message object for the formatter, if needed
   * @return the formatted message
   */
  public static String getMessage(String major, String minor, Object arg)
  {
    // An Object[] argument is used as the whole argument list rather than as a single argument.
    if (arg instanceof Object[])
    {
      return formatMessage(major, minor, (Object[])arg);

    }
    else
    {
      return formatMessage(major, minor, new Object[]
      { arg });
    }
  }

  /**
   * Formats an internal message that does not have a message number, e.g. for ProcessMonitor messages.
   * 
   * @param mainId the key of the message in the resource bundle
   * @param arg the message object for the formatter, if needed
   * @return the formatted message
   */
  public static String getLocalizedMessage(String mainId, Object arg)
  {
    // Unlike formatMessage, an unknown key here throws MissingResourceException instead of
    // yielding a question mark.
    String mainString = _rb.getString(mainId);

    if (arg instanceof Object[])
    {
      return MessageFormat.format(mainString, (Object[])arg);

    }
    else
    {
      return MessageFormat.format(mainString, arg);
    }
  }

  /**
   * Returns a formatted message.
   * 
   * @param major the message number's first part (e.g. 3210)
   * @param minor the message number's last part (e.g. 0345)
   * @param arg1 the first message argument
   * @param arg2 the second argument
   * @return the formatted message
   */
  public static String getMessage(String major, String minor, Object arg1, Object arg2)
  {
    return formatMessage(major, minor, new Object[]
    { arg1, arg2 });
  }

  /**
   * Returns a formatted message.
   * 
   * @param major the message number's first part (e.g. 3210)
   * @param minor the message number's last part (e.g. 0345)
   * @param args message arguments
   * @return the formatted message
   */
  public static String getMessage(String major, String minor, Object[] args)
  {
    return formatMessage(major, minor, args);
  }

  /**
   * Never fails on a missing key: each unknown text becomes "?". E.g. major 3210 and minor 0345
   * give "[BAC.3210.0345] majorText: minorText".
   */
  private static String formatMessage(String major, String minor, Object[] args)
  {
    String majorStr;
    try
    {
      majorStr = _rb.getString(major);
    }
    catch (Exception ex)
    {
      majorStr = "?";
    }

    String minorStr;
    try
    {
      minorStr = _rb.getString(minor);
      try
      {
        // With null args the placeholders stay as written; a malformed template is returned
        // unformatted.
        minorStr = MessageFormat.format(minorStr, args);
      }
      catch (IllegalArgumentException e)
      { /* ignore, return template */
      }
    }
    catch (Exception ex)
    {
      minorStr = "?";
    }

    try
    {
      return MessageFormat.format(MESSAGE_FORMAT, PRODUCT, major, minor, majorStr, minorStr);
    }
    catch (IllegalArgumentException ex)
    {
      // Falls back to the bare minor key.
      return minor;
    }
  }

  private static ResourceBundle getResourceBundle(String bundleName, Locale locale)
  {
    try
    {
      return ResourceLoader.getBundle(bundleName, locale);
    }
    catch (Error err)
    {
      // Only an Error triggers this plain lookup; other exceptions from ResourceLoader propagate.
      return ResourceBundle.getBundle(bundleName, locale);
    }
  }

}
