/*
 * Gives the web service's base URL from a system property, falling back to the build's root URL.
 * The single instance is created lazily under the class lock and holds no state, and getInstance
 * does not keep its context.
 */
package fr.zenberel.skiplus.modules.trackingcore.core.model;

import android.content.Context;

import fr.zenberel.skiplus.modules.trackingcore.BuildConfig;

/**
 * Where the resort's web service is.
 */
public class ConfigHelper {

  /** The setting that points the app at another web service than BuildConfig's. */
  public static final String WEB_SERVICE_URL_SETTING = "skiplus.webservice.url";

  private static ConfigHelper instance;

  public static synchronized ConfigHelper getInstance(Context context) {
    if (instance == null) {
      instance = new ConfigHelper();
    }
    return instance;
  }

  /** The web service's base URL, ending with a slash. */
  public String getURLWebService() {
    // Read at every call, so a change to the property takes effect at once. A setting ending in
    // /ws gives a base ending in /ws/, and relative paths such as friends.json are appended to it.
    return System.getProperty(WEB_SERVICE_URL_SETTING, BuildConfig.ZENBEREL_ROOT_URL) + "/";
  }
}
