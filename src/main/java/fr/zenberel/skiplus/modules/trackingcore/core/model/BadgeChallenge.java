/*
 * Pairs a challenge with whether the badge was won in it. TrackingDBHelper sets won from a stored
 * 1, and any other stored value gives false.
 */
package fr.zenberel.skiplus.modules.trackingcore.core.model;

/**
 * A badge's state in one challenge.
 */
public class BadgeChallenge {

  /**
   * Null when the stored link names a challenge id that has no row.
   */
  private final Challenge challenge;
  private final boolean won;

  public BadgeChallenge(Challenge challenge, boolean won) {
    this.challenge = challenge;
    this.won = won;
  }

  public Challenge getChallenge() {
    return challenge;
  }

  public boolean isWon() {
    return won;
  }
}
