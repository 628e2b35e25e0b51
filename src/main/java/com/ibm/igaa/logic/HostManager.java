/*
 * Detects once whether the code runs inside a running Eclipse platform that has the branding
 * bundle, and caches the answer in static fields shared across the process. getHost triggers
 * detection on first use, and detection also records the bundle's version header. getVersion
 * returns that header for the ISA host and "0" otherwise. getName chooses the product title from
 * the same host, and isRTL reports right-to-left locales.
 */
package com.ibm.igaa.logic;

import com.ibm.igaa.data.Host;

import java.util.Locale;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class HostManager {
  
  private static DiagLogger logger = DiagLogger.getInstance();
  private static Host host = null;
  private static String version = null;
  
  public static Host getHost() {
    if(HostManager.host == null) HostManager.host = determineHost();
    logger.finer("Host: " + HostManager.host);
    return HostManager.host;      
  }
  
  public static String getVersion() {
    if(HostManager.version == null) HostManager.version = determineVersion(getHost());
    logger.finer("Version: " + HostManager.version);
    return HostManager.version;
  }
  
  /**
   * Returns ISA only when the platform is running and the branding bundle is found, storing its
   * Bundle-Version header as a side effect. In any other case, including any exception, it returns
   * STANDALONE.
   */
  private static Host determineHost() {
    try {
        if (Platform.isRunning()) {
          Bundle bundle = Platform.getBundle("com.ibm.esupport.platform.branding");
          if (bundle != null) { 
            HostManager.version = (String)bundle.getHeaders().get("Bundle-Version");
            return Host.ISA;
          }
        }
    }
    catch (Exception e) {
      // this failed, must be a different type of host
    }
    return Host.STANDALONE;
  }
  
  private static String determineVersion(Host host) {
    // The host argument is ignored; the cached host decides. Every host other than ISA reports "0".
    switch (HostManager.getHost().getValue()) {
      case Host.ISA_int:
          return HostManager.version;
      default:
          return "0";
    }
  }
  
  public static String getName() {
    switch (HostManager.getHost().getValue()) {
    case Host.ISA_int:
      return "Guided Troubleshooter";
    default:
        return "IBM Guided Activity Assistant";
    }
  }
  
  public static void main(String[] args) {
    @SuppressWarnings("unused")
    Host host = HostManager.getHost();
  }

  // Determine if the Locale is Right to Left
  public static boolean isRTL(Locale ourLocale) {
    // The "ar" test looks at the full locale string, while he, iw, fa and ur must each equal the
    // whole language code; for example, Locale("iw","IL") gives true and Locale("en","US") gives
    // false.
    if (ourLocale.toString().startsWith("ar") || ourLocale.getLanguage().matches("he|iw|fa|ur")) {
      return true;
    }
    return false;
  }

}
