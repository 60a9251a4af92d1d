/*
 * Looks up a resource bundle by base name and locale through the broker client's MessageLoader,
 * using this class's loader.
 */
package com.zallador.broker.deployer;

import COM.activesw.api.client.MessageLoader;

import java.util.Locale;
import java.util.ResourceBundle;

public class ResourceLoader
{
  public static ResourceBundle getBundle(String baseName, Locale locale)
  {
    return MessageLoader.getResourceBundle(baseName, "wm-broker-acdl", locale, "WM_HOME", ResourceLoader.class.getClassLoader());
  }
}
