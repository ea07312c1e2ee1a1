/*
 * Immutable values of one challenge, as TrackingDBHelper.getChallenge reads them. nbBadge counts
 * the badges that belong to the challenge, and nbBadgeWon counts those of them won in this same
 * challenge. With 1 won of 3, the header shows 1 / 3 and the share text says 33%.
 */
package fr.zenberel.skiplus.modules.trackingcore.core.model;

public class Challenge {

  private final int id;
  private final String name;
  private final String image;
  private final String background;
  private final int nbBadge;
  private final int nbBadgeWon;

  public Challenge(int id, String name, String image, String background, int nbBadge, int nbBadgeWon) {
    this.id = id;
    this.name = name;
    this.image = image;
    this.background = background;
    this.nbBadge = nbBadge;
    this.nbBadgeWon = nbBadgeWon;
  }

  public int getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  /** The path of the challenge's image on the web service. */
  public String getImage() {
    return image;
  }

  /** The path of the challenge's share background on the web service. */
  public String getBackground() {
    return background;
  }

  public int getNbBadge() {
    return nbBadge;
  }

  public int getNbBadgeWon() {
    return nbBadgeWon;
  }
}
