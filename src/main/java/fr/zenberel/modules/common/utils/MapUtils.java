/*
 * Holds the map constants shared across modules; it is never instantiated.
 */
package fr.zenberel.modules.common.utils;

public final class MapUtils {

  /** The zoom at which a map shows a user's surroundings. */
  public static final float DEFAULT_ZOOM_LEVEL = 15f;

  private MapUtils() {
  }
}
