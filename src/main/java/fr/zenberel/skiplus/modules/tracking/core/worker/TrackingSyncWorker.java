package fr.zenberel.skiplus.modules.tracking.core.worker;

/**
 * Syncs the tracking data with the resort's web service.
 */
public class TrackingSyncWorker {

  /** After the package name: the action broadcast when a badge is unlocked. */
  public static final String BADGE_UNLOCKED_INTENT = ".BADGE_UNLOCKED";
}
