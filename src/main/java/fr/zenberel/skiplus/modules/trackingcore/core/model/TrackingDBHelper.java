/*
 * Stores challenges, badges that each belong to one challenge, and links that record a badge's won
 * state in any challenge, keyed by the badge and challenge pair. getChallenge reads one challenge
 * with two counts. getBadgeListForChallenge builds each badge of a challenge with all its links,
 * resolving the linked challenges through getChallenge. One helper per process is reached through
 * getInstance.
 */
package fr.zenberel.skiplus.modules.trackingcore.core.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The tracking database: the challenges, their badges, and each badge's state in the challenges
 * where the user started it.
 */
public class TrackingDBHelper extends SQLiteOpenHelper {

  private static final String DATABASE_NAME = "tracking.db";
  private static final int DATABASE_VERSION = 1;

  private static TrackingDBHelper instance;

  /**
   * Keeps the application context, so the helper never holds an activity and every caller shares
   * one database.
   */
  public static synchronized TrackingDBHelper getInstance(Context context) {
    if (instance == null) {
      instance = new TrackingDBHelper(context.getApplicationContext());
    }
    return instance;
  }

  private TrackingDBHelper(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  @Override public void onCreate(SQLiteDatabase db) {
    db.execSQL("CREATE TABLE challenge (id INTEGER PRIMARY KEY, name TEXT NOT NULL, image TEXT, background TEXT)");
    db.execSQL("CREATE TABLE badge (id INTEGER PRIMARY KEY, challenge_id INTEGER NOT NULL REFERENCES challenge(id), "
        + "name TEXT NOT NULL)");
    // One row per badge and challenge pair, enforced by the composite key. won is 0 unless set,
    // and the queries count only the value 1.
    db.execSQL("CREATE TABLE badge_challenge (badge_id INTEGER NOT NULL REFERENCES badge(id), "
        + "challenge_id INTEGER NOT NULL REFERENCES challenge(id), won INTEGER NOT NULL DEFAULT 0, "
        + "PRIMARY KEY (badge_id, challenge_id))");
  }

  @Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }

  /** The challenge with the number of its badges and of those won in it, or null. */
  public Challenge getChallenge(int id) {
    // A badge counts as won only when its link is for this challenge, the badge belongs to the
    // challenge and won is 1. So a badge of challenge 1 won only in challenge 2 counts for neither
    // challenge, and a badge with no link counts as not won. With three badges and one such link,
    // the result holds 3 and 0.
    try (Cursor cursor = getReadableDatabase().rawQuery("SELECT c.id, c.name, c.image, c.background, "
        + "(SELECT COUNT(*) FROM badge b WHERE b.challenge_id = c.id), "
        + "(SELECT COUNT(*) FROM badge_challenge bc JOIN badge b ON b.id = bc.badge_id "
        + "WHERE bc.challenge_id = c.id AND b.challenge_id = c.id AND bc.won = 1) "
        + "FROM challenge c WHERE c.id = ?", new String[] {String.valueOf(id)})) {
      // moveToFirst is false when no challenge has the id, which gives null.
      return cursor.moveToFirst() ? new Challenge(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
          cursor.getString(3), cursor.getInt(4), cursor.getInt(5)) : null;
    }
  }

  /** The badges of a challenge, each with its state in every challenge where it was started. */
  public List<Badge> getBadgeListForChallenge(int challengeId) {
    final List<Badge> badges = new ArrayList<>();
    final SQLiteDatabase db = getReadableDatabase();
    // Caches challenges by id for this call only, so a challenge linked by several badges is read
    // once. computeIfAbsent stores nothing when getChallenge returns null, and that link's
    // challenge stays null.
    final Map<Integer, Challenge> challenges = new HashMap<>();
    try (Cursor cursor = db.rawQuery("SELECT id, name FROM badge WHERE challenge_id = ? ORDER BY id",
        new String[] {String.valueOf(challengeId)})) {
      while (cursor.moveToNext()) {
        final List<BadgeChallenge> badgeChallenges = new ArrayList<>();
        // Takes every link of the badge in every challenge, so the caller can tell where the badge
        // was won. The badge id is passed as the outer cursor's text.
        try (Cursor links = db.rawQuery("SELECT challenge_id, won FROM badge_challenge WHERE badge_id = ?",
            new String[] {cursor.getString(0)})) {
          while (links.moveToNext()) {
            badgeChallenges.add(new BadgeChallenge(challenges.computeIfAbsent(links.getInt(0), this::getChallenge),
                links.getInt(1) == 1));
          }
        }
        // Badges come in id order, and each is included even when it has no link.
        badges.add(new Badge(cursor.getString(1), badgeChallenges));
      }
    }
    return badges;
  }
}
