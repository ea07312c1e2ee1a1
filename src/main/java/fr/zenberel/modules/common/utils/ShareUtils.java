/*
 * Builds an ACTION_SEND intent that carries text and a FileProvider content URI, and starts it
 * through a chooser.
 */
package fr.zenberel.modules.common.utils;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.FileProvider;

import java.io.File;

public final class ShareUtils {

  private ShareUtils() {
  }

  /**
   * Offers the file and the text to the apps that share, in a chooser titled title (none when
   * null). The file must lie where the app's FileProvider serves files.
   */
  public static void shareFile(Context context, String title, String text, File file, String mimeType) {
    // The authority is the package name plus .fileprovider and must match the provider the app
    // declares; the read flag lets the receiving app open the URI.
    final Intent intent = new Intent(Intent.ACTION_SEND)
        .setType(mimeType)
        .putExtra(Intent.EXTRA_TEXT, text)
        .putExtra(Intent.EXTRA_STREAM,
            FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file))
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    context.startActivity(Intent.createChooser(intent, title));
  }
}
