/*
 * Serves a keyed result from memory while it is under five minutes old. Otherwise it runs the
 * fetch on a pooled background thread, stores the new result under the key with its time, and
 * posts it to the callback on the main thread. A failed fetch falls back to a stale entry when one
 * exists and passes the error along with it.
 */
package fr.zenberel.modules.common.cache;

import android.os.Handler;
import android.os.Looper;

import org.joda.time.DateTime;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps the results of the resort's web services for the app's life. Callbacks run on the main
 * thread.
 */
public final class ApiCache {

  /** How long a cached result is served without fetching again. */
  public static final long LIFETIME_MILLIS = 5 * 60 * 1000;

  /**
   * A concurrent map, since background fetches write to it while the main thread reads.
   */
  private static final Map<String, Entry> ENTRIES = new ConcurrentHashMap<>();
  private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

  private ApiCache() {
  }

  public interface Callback<T> {
    void onDataRetrieved(T data, DateTime updateDate, boolean isFromCache, Exception error);

    void onDataNotRetrieved(Exception error);
  }

  /**
   * Callers must use one type T per key, because the cached Object is cast back unchecked.
   */
  @SuppressWarnings("unchecked")
  public static <T> void get(final String key, final CacheStrategy strategy, final Callable<T> fetch,
      final Callback<T> callback) {
    final Entry cached = ENTRIES.get(key);
    // Example: an entry stored at 10:00 is served until just before 10:05; from 10:05 on, a new
    // fetch runs.
    if (cached != null && cached.date.plus(LIFETIME_MILLIS).isAfterNow()) {
      // Posted even on a hit, so the callback never runs inside this call.
      onMainThread(() -> callback.onDataRetrieved((T) cached.data, cached.date, true, null));
      return;
    }
    // Two calls for one key made before the first fetch ends each fetch; the later put replaces
    // the earlier entry.
    EXECUTOR.execute(() -> {
      try {
        final T data = fetch.call();
        final Entry entry = new Entry(data, DateTime.now());
        ENTRIES.put(key, entry);
        onMainThread(() -> callback.onDataRetrieved(data, entry.date, false, null));
      } catch (final Exception e) {
        // cached is the entry read before the fetch, so stale data is still delivered, flagged as
        // from cache and paired with the error.
        if (cached != null) {
          onMainThread(() -> callback.onDataRetrieved((T) cached.data, cached.date, true, e));
        } else {
          onMainThread(() -> callback.onDataNotRetrieved(e));
        }
      }
    });
  }

  private static void onMainThread(Runnable runnable) {
    new Handler(Looper.getMainLooper()).post(runnable);
  }

  private static final class Entry {
    final Object data;
    final DateTime date;

    Entry(Object data, DateTime date) {
      this.data = data;
      this.date = date;
    }
  }
}
