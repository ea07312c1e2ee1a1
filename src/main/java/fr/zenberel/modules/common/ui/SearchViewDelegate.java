/*
 * Remembers the menu item whose action view is a SearchView, so the search can be collapsed later.
 */
package fr.zenberel.modules.common.ui;

import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;

/**
 * The search action of a screen's menu.
 */
public class SearchViewDelegate {

  private MenuItem searchItem;

  public SearchView addSearchViewToMenuItem(MenuItem item, Menu menu) {
    searchItem = item;
    // The item's action view must be a SearchView, or this cast fails.
    return (SearchView) item.getActionView();
  }

  /**
   * Collapses the search when it is open.
   *
   * @return true when it was open.
   */
  public boolean doCollapse() {
    if (searchItem != null && searchItem.isActionViewExpanded()) {
      searchItem.collapseActionView();
      return true;
    }
    return false;
  }
}
