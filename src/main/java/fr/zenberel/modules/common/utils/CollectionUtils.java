/*
 * Returns sorted copies of item lists, either by distance from a location or by name; the input
 * lists are left unchanged.
 */
package fr.zenberel.modules.common.utils;

import android.location.Location;

import fr.zenberel.modules.common.model.DynamicItem;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class CollectionUtils {

  private CollectionUtils() {
  }

  /** A sorted copy, nearest first; items without a position come last. */
  public static List<DynamicItem> sortByNearestElements(final Location location, List<DynamicItem> items) {
    final List<DynamicItem> sorted = new ArrayList<>(items);
    // Items without a position get Double.MAX_VALUE, so they sort last and keep their input order,
    // since the sort is stable.
    Collections.sort(sorted, Comparator.comparingDouble(item -> distance(location, item)));
    return sorted;
  }

  /** A copy sorted by name, in the order of the user's language. */
  public static List<DynamicItem> sortByAlpha(List<DynamicItem> items) {
    final List<DynamicItem> sorted = new ArrayList<>(items);
    // The default locale's Collator orders accented names beside their plain letters.
    final Collator collator = Collator.getInstance();
    Collections.sort(sorted, (a, b) -> collator.compare(a.getName(), b.getName()));
    return sorted;
  }

  private static double distance(Location location, DynamicItem item) {
    // Either coordinate at 0 counts as no position.
    if (item.getLatitude() == 0 || item.getLongitude() == 0) {
      return Double.MAX_VALUE;
    }
    final float[] results = new float[1];
    // The distance is in meters and is written into results[0].
    Location.distanceBetween(location.getLatitude(), location.getLongitude(), item.getLatitude(),
        item.getLongitude(), results);
    return results[0];
  }
}
