/*
 * Sends warnings and their throwables to the Android log under one shared tag.
 */
package fr.zenberel.modules.common.utils;

import android.util.Log;

public final class Logger {

  private static final String TAG = "Zenberel";

  private Logger() {
  }

  public static void warn(String message, Throwable throwable) {
    Log.w(TAG, message, throwable);
  }
}
