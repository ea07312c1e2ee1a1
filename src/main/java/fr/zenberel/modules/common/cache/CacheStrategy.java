/*
 * The ways a caller may ask ApiCache to serve a result; only one exists.
 */
package fr.zenberel.modules.common.cache;

public enum CacheStrategy {
  /** Serves a fresh cached result, else fetches off the main thread. */
  ASYNC_IF_NEEDED
}
