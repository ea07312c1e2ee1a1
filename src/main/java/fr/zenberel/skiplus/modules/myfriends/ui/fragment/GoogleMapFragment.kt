/*
 * Shows the user's position and friends' positions as markers on a Google Map, and sends marker
 * and map taps back to the shared view model as friend selection. onViewCreated asks for the map
 * asynchronously. onMapReady then stores it, wires the click listeners and starts observing the
 * view model's location and friends states, so `map` is set before either show method runs from
 * those observers. Friend markers are rebuilt from scratch on every emission and kept in
 * friendsMarkerWrapper, so a tapped marker can be traced back to its friend. Both marker icons are
 * made by measuring, laying out and drawing a view into a bitmap.
 */
package fr.zenberel.skiplus.modules.myfriends.ui.fragment

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

import fr.zenberel.modules.common.utils.MapUtils
import fr.zenberel.skiplus.modules.myfriends.R
import fr.zenberel.skiplus.modules.myfriends.core.model.Friend
import fr.zenberel.skiplus.modules.myfriends.databinding.LpSpMyfriendsFragmentGoogleMapBinding
import fr.zenberel.skiplus.modules.myfriends.ui.view.FriendMarkerView

class GoogleMapFragment : BaseMapFragment(), OnMapReadyCallback, GoogleMap.OnMarkerClickListener {

  private var binding: LpSpMyfriendsFragmentGoogleMapBinding? = null
  /**
   * lateinit: calling showUserMarker or showFriendsMarkers before onMapReady throws
   * UninitializedPropertyAccessException.
   */
  private lateinit var map: GoogleMap
  private var userMarker: Marker? = null
  /**
   * Holds only the friend markers currently on the map; onMarkerClick searches it.
   */
  private val friendsMarkerWrapper: MutableList<MarkerWrapper> = arrayListOf()

  override fun onCreateView(
      inflater: LayoutInflater, container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View? {
    binding = LpSpMyfriendsFragmentGoogleMapBinding.inflate(inflater, container, false)
    return binding?.root
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    val mapFragment = childFragmentManager
        .findFragmentById(R.id.map) as SupportMapFragment
    mapFragment.getMapAsync(this)
  }

  override fun onMapReady(map: GoogleMap) {
    this.map = map
    // A new view brings a new map: the user marker of the old one is not on it.
    userMarker = null

    map.uiSettings.isMapToolbarEnabled = false

    map.setOnMarkerClickListener(this)
    // Tapping empty map space clears the selection; marker taps go to onMarkerClick instead.
    map.setOnMapClickListener {
      viewModel.unselectFriend()
    }

    viewModel.userLocationState.observe(viewLifecycleOwner) { location ->
      if (location != null) {
        showUserMarker(latitude = location.latitude, longitude = location.longitude)
      }
    }

    // Each emission redraws every friend marker with the current selection.
    viewModel.friendsAndSelectedState.observe(viewLifecycleOwner) { (friends, selectedFriend) ->
      showFriendsMarkers(friends, selectedFriend)
    }
  }

  override fun onMarkerClick(marker: Marker): Boolean {
    // The user marker is never in this list, so tapping it returns false and the map applies its
    // default marker behaviour; returning true consumes friend taps.
    val wrapper = friendsMarkerWrapper.firstOrNull { it.marker == marker }
    if (wrapper != null) {
      viewModel.selectFriend(wrapper.friend)
      return true
    }

    return false
  }

  fun showUserMarker(latitude: Double, longitude: Double) {
    // Only the first location on a map adds the marker and moves the camera; later updates just
    // move the marker, so the camera never follows the user.
    if (userMarker == null) {
      val latLng = LatLng(latitude, longitude)
      // The centre anchor puts the icon's middle on the location, and zIndex 10 draws it above
      // friend markers at 5.
      val markerOptions = MarkerOptions()
          .anchor(0.5f, 0.5f)
          .zIndex(10f)
          .position(latLng)
          .icon(BitmapDescriptorFactory.fromBitmap(createUserMarkerIcon()))
      userMarker = map.addMarker(markerOptions)


      map.animateCamera(CameraUpdateFactory
          .newLatLngZoom(latLng, MapUtils.DEFAULT_ZOOM_LEVEL))
    } else {
      // If addMarker returned null, userMarker stays null, so the next location retries the add
      // and moves the camera again.
      userMarker!!.position = LatLng(latitude, longitude)
    }
  }

  fun showFriendsMarkers(friends: List<Friend>, selectedFriend: Friend?) {
    // Old markers are removed before new ones are added, so a refresh never leaves stale or
    // duplicate markers.
    friendsMarkerWrapper.forEach { it.marker.remove() }
    friendsMarkerWrapper.clear()

    friends.forEach { friend ->
      val location = friend.location
      // Friends without a location get no marker and therefore can't be tapped.
      if (location != null) {
        val icon = BitmapDescriptorFactory.fromBitmap(
            createFriendMarkerIcon(
                friend = friend,
                isSelected = friend == selectedFriend
            )
        )
        val markerOptions = MarkerOptions()
            .zIndex(5f)
            .position(
                LatLng(
                    location.latitude,
                    location.longitude
                )
            )
            .icon(icon)
        val marker = map.addMarker(markerOptions)
        // Only markers the map actually created are tracked.
        if (marker != null) {
          friendsMarkerWrapper.add(MarkerWrapper(friend, marker))
        }
      }
    }
  }

  fun createUserMarkerIcon(): Bitmap {
    val inflater = requireActivity()
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    // With a null parent, the layout's root attributes are not turned into layout params, so its
    // measured size comes from its content.
    val view: View = inflater.inflate(R.layout.lp_runway_user_location, null)

    view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
    val built = Bitmap.createBitmap(
        view.measuredWidth,
        view.measuredHeight, Bitmap.Config.ARGB_8888
    )
    val canvas = Canvas(built)

    // Layout must follow measure before draw. A zero measured size would make createBitmap throw.
    view.layout(0, 0, view.measuredWidth, view.measuredHeight)
    view.draw(canvas)

    return built
  }

  fun createFriendMarkerIcon(friend: Friend, isSelected: Boolean): Bitmap {
    val context = requireContext()
    val view = FriendMarkerView(context)
    view.friendInitials = friend.initials
    view.friendSelected = isSelected

    // UNSPECIFIED lets the view report its own preferred size.
    view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
    val built = Bitmap.createBitmap(
        view.measuredWidth,
        view.measuredHeight, Bitmap.Config.ARGB_8888
    )
    val canvas = Canvas(built)
    view.layout(0, 0, view.measuredWidth, view.measuredHeight)
    view.draw(canvas)

    return built
  }

  /**
   * Pairs a map marker with the friend it shows, so a tapped marker maps back to the friend it
   * stands for.
   */
  class MarkerWrapper(val friend: Friend, val marker: Marker)
}
