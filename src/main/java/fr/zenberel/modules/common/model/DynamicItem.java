/*
 * An immutable item read from the CMS, with an optional Params that holds GeoJSON, plus a factory
 * for a case-insensitive name filter. Both classes are Serializable, so an item serializes
 * together with its params.
 */
package fr.zenberel.modules.common.model;

import com.google.common.base.Predicate;

import java.io.Serializable;
import java.util.Locale;

/**
 * An item of a CMS category. A latitude or longitude of 0 means the item has no position.
 */
public class DynamicItem implements Serializable {

  private final String id;
  private final String name;
  private final double latitude;
  private final double longitude;
  private final Params params;

  public DynamicItem(String id, String name, double latitude, double longitude, Params params) {
    this.id = id;
    this.name = name;
    this.latitude = latitude;
    this.longitude = longitude;
    this.params = params;
  }

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public double getLatitude() {
    return latitude;
  }

  public double getLongitude() {
    return longitude;
  }

  public Params getParams() {
    return params;
  }

  /** Items whose name contains the query, whatever the case. */
  public static Predicate<DynamicItem> getPredicateContains(final String query) {
    // Lowered once here rather than once per item; Locale.ROOT keeps the result the same whatever
    // the device language.
    final String lowerQuery = query.toLowerCase(Locale.ROOT);
    // Example: the query Lift matches an item named Chairlift A; an item with a null name never
    // matches.
    return item -> item.getName() != null && item.getName().toLowerCase(Locale.ROOT).contains(lowerQuery);
  }

  public static class Params implements Serializable {
    /** A GeoJSON object (geometry, feature or feature collection), or null. */
    private final String geoJson;

    public Params(String geoJson) {
      this.geoJson = geoJson;
    }

    public String getGeoJson() {
      return geoJson;
    }
  }
}
