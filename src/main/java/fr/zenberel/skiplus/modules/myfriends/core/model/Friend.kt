/*
 * Holds a friend as read from the web service, with a location that is null when none is shared.
 * initials splits the name on single spaces and drops the empty pieces that repeated spaces leave.
 * It keeps the first letter of up to two words and uppercases them: "anna  de vries" gives "AD",
 * and an empty name gives an empty string.
 */
package fr.zenberel.skiplus.modules.myfriends.core.model

import java.util.Locale

/**
 * A friend of the user, with the friend's last shared location, or none.
 */
data class Friend(val id: Long, val name: String, val location: Location?) {

  data class Location(val latitude: Double, val longitude: Double)

  /** The first letters of the first two words of the name, in capitals. */
  val initials: String
    get() = name.split(' ').filter { it.isNotEmpty() }.take(2)
        .joinToString("") { it.substring(0, 1) }.uppercase(Locale.ROOT)
}
