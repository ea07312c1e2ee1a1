/*
 * Gives each test the same setup. startApp serves stubs/data and points the app's two base URLs at
 * it, loadTrackingData fills the tracking database, and setLocation grants the location permission
 * with a last known GPS fix. launch starts MainActivity fully. waitUntil drives the main looper
 * while background threads finish, and viewWithText and texts search the visible view tree. Tests
 * call startApp first, and load data and set the location before launch.
 */
package fr.zenberel.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import androidx.core.content.FileProvider;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;

import fr.zenberel.modules.common.item.core.ItemManager;
import fr.zenberel.skiplus.modules.trackingcore.core.model.ConfigHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.model.TrackingDBHelper;
import fr.zenberel.stubs.ResortServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * What the tests and AppHost share: the resort servers' stand-in, the device's part that
 * Robolectric leaves out, and ways to wait for and read the screen.
 */
public final class AppTestSupport {

  /**
   * Static, so the server starts once and later calls only point the settings at it again.
   */
  private static ResortServer server;

  private AppTestSupport() {
  }

  /** Serves stubs/data, points the app's settings at it, and starts Picasso's provider. */
  public static void startApp() throws Exception {
    if (server == null) {
      server = ResortServer.start(new File("stubs/data"));
    }
    // Set on every call, so a test that changes a setting does not affect the next test.
    System.setProperty(ItemManager.ROOT_URL_SETTING, server.url("/cms"));
    System.setProperty(ConfigHelper.WEB_SERVICE_URL_SETTING, server.url("/ws"));
    // Registers Picasso's provider with the current test application, so Picasso.get() finds the
    // context it needs.
    Robolectric.setupContentProvider(PicassoProvider.class);
    // Each test has a new app, but the libraries keep their static state: Picasso's, whose threads
    // Robolectric ended, and FileProvider's, which knows the earlier app's folders.
    final Field picasso = Picasso.class.getDeclaredField("singleton");
    picasso.setAccessible(true);
    // With the field null, the next Picasso.get() builds a new instance for this app.
    picasso.set(null, null);
    final Field fileProviderPaths = FileProvider.class.getDeclaredField("sCache");
    // Emptying the cache makes FileProvider read its paths again, for this app's folders.
    fileProviderPaths.setAccessible(true);
    ((Map<?, ?>) fileProviderPaths.get(null)).clear();
  }

  public static ActivityController<MainActivity> launch(Intent intent) {
    // setup() takes the activity through create, start and resume and makes it visible, so its
    // views can be measured and searched.
    return Robolectric.buildActivity(MainActivity.class,
        intent.setClass(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
  }

  public static Intent categoryIntent(String categoryId, String name) {
    // The source id resort, the category id, and the name that the tests expect as the action bar
    // title.
    return new Intent().putExtra(MainActivity.EXTRA_SOURCE_ID, "resort")
        .putExtra(MainActivity.EXTRA_CATEGORY_ID, categoryId).putExtra(MainActivity.EXTRA_CATEGORY_NAME, name);
  }

  /** Grants the location permission and makes the GPS know the location. */
  public static void setLocation(double latitude, double longitude) {
    final Application application = RuntimeEnvironment.getApplication();
    shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    final Location location = new Location(android.location.LocationManager.GPS_PROVIDER);
    location.setLatitude(latitude);
    location.setLongitude(longitude);
    location.setTime(System.currentTimeMillis());
    final android.location.LocationManager manager =
        (android.location.LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
    shadowOf(manager).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
    // Both the enabled provider and the last known fix go through the location service's shadow,
    // so code that asks for the last known GPS location gets this one.
    shadowOf(manager).setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, location);
  }

  /** Puts the rows of stubs/data/tracking.json, table by table, in the app's tracking database. */
  public static void loadTrackingData() throws Exception {
    // The first writable open creates the tables through TrackingDBHelper.onCreate.
    final SQLiteDatabase db = TrackingDBHelper.getInstance(RuntimeEnvironment.getApplication())
        .getWritableDatabase();
    final JSONObject tables = new JSONObject(new String(
        Files.readAllBytes(new File("stubs/data/tracking.json").toPath()), StandardCharsets.UTF_8));
    for (final Iterator<String> names = tables.keys(); names.hasNext(); ) {
      final String table = names.next();
      // Each listed table is emptied first, so loading twice leaves the same rows and drops rows
      // that an earlier test inserted.
      db.delete(table, null, null);
      final JSONArray rows = tables.getJSONArray(table);
      for (int i = 0; i < rows.length(); i++) {
        final JSONObject row = rows.getJSONObject(i);
        final ContentValues values = new ContentValues();
        for (final Iterator<String> columns = row.keys(); columns.hasNext(); ) {
          final String column = columns.next();
          // Every value goes in as text. SQLite's column affinity stores numeric text in INTEGER
          // columns as integers, so ids and won compare as numbers.
          values.put(column, row.getString(column));
        }
        // insertOrThrow throws on a constraint breach, such as a second link for the same badge
        // and challenge.
        db.insertOrThrow(table, null, values);
      }
    }
  }

  /** Runs the main looper in small steps while other threads work, until the condition holds. */
  public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
    // The condition is checked before each round, so one that is already true returns at once.
    // After 500 rounds, which is 5 seconds of looper time and at least 2.5 seconds of real time,
    // the assertion fails with "timed out".
    for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
      // Advances the paused main looper's clock by 10 ms, running the posted and delayed work that
      // falls due; the sleep gives background threads time to post their results.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
      Thread.sleep(5);
    }
    assertTrue("timed out", condition.getAsBoolean());
  }

  /** The first shown TextView under view with that text, or null. */
  public static TextView viewWithText(View view, String text) {
    // A view that is GONE or INVISIBLE hides its whole subtree, as on screen.
    if (view.getVisibility() != View.VISIBLE) {
      return null;
    }
    // contentEquals compares the characters of any CharSequence, so styled text matches its plain
    // string.
    if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
      return (TextView) view;
    }
    // Depth first in child order, so the first match found in that order is returned.
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      final TextView found = viewWithText(((ViewGroup) view).getChildAt(i), text);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  /** The texts of the shown TextViews under view, in order. */
  public static List<String> texts(View view) {
    final List<String> texts = new ArrayList<>();
    if (view.getVisibility() != View.VISIBLE) {
      return texts;
    }
    // Empty texts are skipped, so blank labels do not shift the indexes that tests assert on.
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      texts.add(((TextView) view).getText().toString());
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        // Pre-order: a parent's text comes before its children's texts, and the children come in
        // child order.
        texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
      }
    }
    return texts;
  }
}
