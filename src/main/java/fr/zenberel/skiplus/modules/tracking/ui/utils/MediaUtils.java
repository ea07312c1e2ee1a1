/*
 * Renders a view off screen into a PNG file for sharing. The view is measured and laid out at the
 * requested size, so it needs no window, and then drawn into an ARGB bitmap. The bitmap is written
 * to a new time-stamped file in the cache's share folder, and every failure surfaces as an
 * IOException.
 */
package fr.zenberel.skiplus.modules.tracking.ui.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class MediaUtils {

  private MediaUtils() {
  }

  /**
   * Draws the view at width x height into a PNG file in the cache's share folder, where the app's
   * FileProvider serves it.
   */
  public static File getFileFromView(View view, int width, int height) throws IOException {
    // EXACTLY specs force the given size whatever the view's own layout parameters are; layout
    // then places it at the origin.
    view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    view.layout(0, 0, width, height);
    final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(bitmap));
    final File folder = new File(view.getContext().getCacheDir(), "share");
    // Creates the folder on first use. When a plain file takes the folder's path, mkdirs fails and
    // the method throws instead of writing.
    if (!folder.isDirectory() && !folder.mkdirs()) {
      throw new IOException("Cannot create " + folder);
    }
    // Named by the current time in milliseconds, so each share gets its own file and earlier files
    // stay in the folder.
    final File file = new File(folder, "share_" + System.currentTimeMillis() + ".png");
    try (FileOutputStream out = new FileOutputStream(file)) {
      // PNG is lossless, so the quality value of 100 has no effect; try-with-resources closes the
      // stream even if compress throws.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    return file;
  }
}
