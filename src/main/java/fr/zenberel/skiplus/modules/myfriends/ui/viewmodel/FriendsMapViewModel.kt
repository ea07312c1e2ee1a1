/*
 * Keeps the state of the friends map screen: the user's location read once at creation, the friend
 * list fetched from the web service's friends.json on a background thread, and the selected
 * friend. The list and the selection are merged into one pair, so an observer redraws the markers
 * with both at once. Observers read the two public LiveData; only selectFriend and unselectFriend
 * change the selection.
 */
package fr.zenberel.skiplus.modules.myfriends.ui.viewmodel

import android.app.Application
import android.location.Location
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData

import fr.zenberel.modules.common.location.LocationManager
import fr.zenberel.modules.common.utils.HttpUtils
import fr.zenberel.modules.common.utils.Logger
import fr.zenberel.skiplus.modules.myfriends.core.model.Friend
import fr.zenberel.skiplus.modules.trackingcore.core.model.ConfigHelper

import org.json.JSONArray

import kotlin.concurrent.thread

/**
 * The user's location, and the user's friends from the web service with the selected one.
 */
class FriendsMapViewModel(application: Application) : AndroidViewModel(application) {

  private val friends = MutableLiveData<List<Friend>>(emptyList())
  private val selectedFriend = MutableLiveData<Friend?>(null)
  /**
   * Set once at construction from the last known location; nothing in this class updates it
   * afterwards.
   */
  private val userLocation = MutableLiveData<Location?>(LocationManager(application).lastKnownLocation)
  /**
   * Each source change re-emits the pair with the other side's current value. Selecting a friend
   * gives (current list, friend), and a new list gives (new list, current selection).
   */
  private val friendsAndSelected = MediatorLiveData<Pair<List<Friend>, Friend?>>().apply {
    addSource(friends) { value = Pair(it, selectedFriend.value) }
    // orEmpty turns a null list value into an empty list.
    addSource(selectedFriend) { value = Pair(friends.value.orEmpty(), it) }
  }

  val userLocationState: LiveData<Location?> = userLocation
  val friendsAndSelectedState: LiveData<Pair<List<Friend>, Friend?>> = friendsAndSelected

  init {
    val url = ConfigHelper.getInstance(application).urlWebService + "friends.json"
    // The download runs off the main thread, and postValue hands the parsed list to the main
    // thread. On any failure, including one malformed entry, the warning is logged and the list
    // stays empty.
    thread {
      try {
        friends.postValue(parseFriends(JSONArray(HttpUtils.download(url))))
      } catch (e: Exception) {
        Logger.warn("Friends not retrieved", e)
      }
    }
  }

  fun selectFriend(friend: Friend) {
    // Uses setValue, so it must be called on the main thread; the mediator then emits the new
    // pair.
    selectedFriend.value = friend
  }

  fun unselectFriend() {
    selectedFriend.value = null
  }

  /**
   * A missing or null location object gives a friend without a location. A missing id, name,
   * latitude or longitude throws, which drops the whole list in init's catch.
   */
  private fun parseFriends(array: JSONArray): List<Friend> = (0 until array.length()).map { i ->
    val json = array.getJSONObject(i)
    val location = json.optJSONObject("location")
    Friend(json.getLong("id"), json.getString("name"),
        location?.let { Friend.Location(it.getDouble("latitude"), it.getDouble("longitude")) })
  }
}
