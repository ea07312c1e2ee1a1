/*
 * Shows the items of one category as a list or a map, with tabs to choose distance order,
 * alphabetical order or the map. Items arrive through the ApiCache callback and are kept
 * unfiltered in data. Every change (new data, tab, search text, back press, permission result)
 * goes through reloadData, which filters by the search query, hands the filtered list to the map,
 * sorts it for the list, and sets the loading, empty or data state. Tabs are rebuilt from the
 * items on each retrieval.
 */
package fr.zenberel.modules.dynamictile.ui;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.category.core.model.BaseCategory;
import fr.zenberel.modules.common.item.core.ItemManager;
import fr.zenberel.modules.common.location.LocationManager;
import fr.zenberel.modules.common.model.DynamicItem;
import fr.zenberel.modules.common.ui.SearchViewDelegate;
import fr.zenberel.modules.common.ui.UIStateDelegate;
import fr.zenberel.modules.common.utils.CollectionUtils;
import fr.zenberel.modules.dynamictile.R;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;

@EFragment
public class ItemListFragment extends AbstractModuleFragment implements ApiCache.Callback<List<DynamicItem>>, ItemListAdapter.ItemListAdapterListener {

	/**
	 * Built directly rather than injected; afterViews sets its source and category ids before
	 * asking for items.
	 */
	ItemManager itemManager = new ItemManager();

	@Bean
	LocationManager locationManager;

	@ViewById(R.id.tabs)
	protected TabLayout tabLayout;

	/**
	 * Each tab carries one of these as its tag; MAP shows the map in place of the list and leaves
	 * the order unchanged.
	 */
	private enum SortType {
		DISTANCE,
		ALPHA,
		MAP
	}

	private SortType sorting = SortType.DISTANCE;
	private SearchView searchView;
	private String searchQuery;

	@ViewById(R.id.list_content)
	protected RecyclerView recyclerView;

	@ViewById(R.id.map_container)
	protected View mapContainer;

	@ViewById(R.id.map)
	protected View map;

	@ViewById(R.id.map_count)
	protected AppCompatTextView mapCount;

	@FragmentArg
	protected BaseCategory category;

	/**
	 * Full unfiltered result of the last retrieval; null until the first callback, and reloadData
	 * does nothing while it is null.
	 */
	private List<DynamicItem> data;
	private ItemMapFragment mapFragment;
	private UIStateDelegate stateDelegate;
	private SearchViewDelegate searchViewDelegate;
	private ItemListListener listener;
	/**
	 * Set once the lone item has been opened, so later reloads of a one-item category do not open
	 * it again.
	 */
	private boolean singleItemOpened;

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.lp_dynamictile_item_list_fragment, container, false);
	}

	/**
	 * The map fragment and its callback are set up before items are requested, so reloadData can
	 * always pass data to it; the state stays LOADING until the first reload.
	 */
	@AfterViews
	protected void afterViews() {
		mapFragment = ItemMapFragment_.builder().overrideTitle(overrideTitle).build();
		mapFragment.setCallback(this);
		getChildFragmentManager().beginTransaction().replace(R.id.map_container, mapFragment)
				.commit();
		map.setVisibility(View.GONE);
		stateDelegate = new UIStateDelegate(getView(), R.id.content);
		stateDelegate.setState(UIStateDelegate.UIState.LOADING);

		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// The cast holds because refreshTabs tags every tab it creates with a SortType.
				sorting = (SortType) tab.getTag();
				if (sorting == SortType.MAP) {
					map.setVisibility(View.VISIBLE);
					recyclerView.setVisibility(View.GONE);
				} else {
					map.setVisibility(View.GONE);
					recyclerView.setVisibility(View.VISIBLE);
				}
				// The reload still runs without permission; processSorting then finds no location
				// and keeps the list order.
				if (sorting == SortType.DISTANCE && !checkLocationPermission()) {
					requestLocationPermission();
				}
				reloadData();

			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		});

		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.setHasFixedSize(true);
		itemManager.setSourceId(sourceId);
		itemManager.setCategoryId(category.getId());
		itemManager.retrieveItems(CacheStrategy.ASYNC_IF_NEEDED, this);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Detaches the listener from the previous search view when the menu is rebuilt, so that
		// view no longer triggers reloads.
		if (searchView != null) {
			searchView.setOnQueryTextListener(null);
		}
		searchViewDelegate = new SearchViewDelegate();
		inflater.inflate(R.menu.search_menu, menu);
		searchView = searchViewDelegate.addSearchViewToMenuItem(menu.findItem(R.id.action_search), menu);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				searchView.clearFocus();
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				searchQuery = newText;
				reloadData();
				return true;
			}
		});
		// Restores a query typed before the menu was rebuilt, so the shown filter matches
		// searchQuery.
		if (searchQuery != null && searchQuery.length() > 0) {
			searchView.setIconified(false);
			searchView.setQuery(searchQuery, false);
		}
	}

	@Override
	public void onDataRetrieved(List<DynamicItem> data, DateTime updateDate, boolean isFromCache, Exception error) {
		// Results that arrive after the fragment has left its activity are dropped.
		if (getActivity() != null) {
			this.data = data;
			reloadData();
			// Rebuilding the tabs selects a tab, which can run onTabSelected and reload once more
			// with that tab's sorting.
			refreshTabs();
		}
	}

	@Override
	public void onDataNotRetrieved(Exception error) {
		stateDelegate.error(error);
	}

	private void reloadData() {
		if (getActivity() == null || data == null) {
			return;
		}
		List<DynamicItem> processedData = processFiltering(data);
		// The map gets the filtered list before sorting, and the counter shows its size, so both
		// match the list contents whatever the order.
		mapFragment.setData(processedData);
		mapCount.setText(requireContext()
				.getString(R.string.lp_dynamictile_result_description, processedData.size()));
		processedData = processSorting(processedData);
		ItemListAdapter adapter = new ItemListAdapter(processedData, this);
		recyclerView.setAdapter(adapter);
		// Zero matches shows the empty state. With one match, the item opens automatically only if
		// the whole category has one item, not when a search narrows many items down to one.
		if (processedData.size() == 0) {
			stateDelegate.setState(UIStateDelegate.UIState.EMPTY);
		}
		else if (processedData.size() == 1) {
			//Open the item directly, once, when it is the only one in the category
			if (listener != null && data.size() == 1 && !singleItemOpened) {
				singleItemOpened = true;
				listener.onItemSelected(processedData.get(0), category.getId());
			}
			stateDelegate.setState(UIStateDelegate.UIState.DATA);
		} else {
			stateDelegate.setState(UIStateDelegate.UIState.DATA);
		}
	}

	/**
	 * With no query the same list instance is returned, so later steps must not modify it.
	 */
	private List<DynamicItem> processFiltering(List<DynamicItem> data) {
		if (searchQuery != null && !searchQuery.isEmpty()) {
			return Lists.newArrayList(Collections2.filter(data, DynamicItem.getPredicateContains(searchQuery)));
		} else {
			return data;
		}
	}

	/**
	 * DISTANCE with no known location and MAP both return the list unchanged.
	 */
	private List<DynamicItem> processSorting(List<DynamicItem> data) {
		Location location;
		switch (sorting) {
			case DISTANCE:
				location = locationManager.getLastKnownLocation();
				if (location == null) {
					return data;
				} else {
					return CollectionUtils.sortByNearestElements(location, data);
				}
			case ALPHA:
				return CollectionUtils.sortByAlpha(data);
		}
		return data;
	}

	@Override
	public boolean onBackPressed() {
		// Back first collapses an open search and clears the filter; only when nothing collapses
		// does the parent handle it.
		if (searchViewDelegate != null && searchViewDelegate.doCollapse()) {
			searchQuery = null;
			reloadData();
			return true;
		}
		return super.onBackPressed();
	}

	@Override
	public boolean openWithAnimation() {
		return false;
	}

	@Override
	public void onItemSelected(DynamicItem item) {
		if (listener != null) {
			listener.onItemSelected(item, category.getId());
		}
	}

	public void setListener(ItemListListener listener) {
		this.listener = listener;
	}

	/**
	 * On refusal while the distance tab is selected, the neighbouring tab is chosen: DISTANCE at
	 * position 0 moves to position 1, any other position moves to 0.
	 */
	@Override
	protected void onRequestLocationPermissionResult(boolean granted) {
		if (granted) {
			reloadData();
		} else {
			int selectedPosition = tabLayout.getSelectedTabPosition();
			TabLayout.Tab currentTab = tabLayout.getTabAt(selectedPosition);
			if (currentTab != null && currentTab.getTag() == SortType.DISTANCE) {
				if (selectedPosition == 0) {
					selectedPosition = 1;
				} else {
					selectedPosition = 0;
				}
				TabLayout.Tab tab = tabLayout.getTabAt(selectedPosition);
				if (tab != null) {
					tab.select();
				}
			}
		}
	}

	/**
	 * With coordinates and no GeoJSON the tabs are DISTANCE, ALPHA, MAP. Any GeoJSON leaves only
	 * MAP. Neither leaves only ALPHA. The first tab is then selected.
	 */
	void refreshTabs() {
		tabLayout.removeAllTabs();

		boolean locationTab = false;
		boolean geoJsonTab= false;
		for (DynamicItem item : data) {
			// Both coordinates must be nonzero, so an item lying exactly on latitude 0 or
			// longitude 0 counts as having no location.
			if (item.getLatitude() != 0 && item.getLongitude() != 0) {
				locationTab = true;
			}
			if (item.getParams() != null && item.getParams().getGeoJson() != null) {
				geoJsonTab = true;
			}
		}
		if (locationTab && !geoJsonTab) {
			tabLayout.addTab(tabLayout.newTab().setTag(SortType.DISTANCE).setText(R.string.lp_dynamictile_distance_sort));
		}
		if (!geoJsonTab) {
			tabLayout.addTab(tabLayout.newTab().setTag(SortType.ALPHA).setText(R.string.lp_dynamictile_alpha_sort));
		}
		if (locationTab || geoJsonTab) {
			tabLayout.addTab(tabLayout.newTab().setTag(SortType.MAP).setText(R.string.item_list_map));
		}
		// A single tab offers no choice, so the bar is hidden but that tab still drives the view.
		tabLayout.setVisibility(tabLayout.getTabCount() > 1 ? View.VISIBLE : View.GONE);
		TabLayout.Tab tab = tabLayout.getTabAt(0);
		if (tab != null) {
			tab.select();
		}
	}
}
