/*
 * Receives the item a user picked, together with the id of its category.
 */
package fr.zenberel.modules.dynamictile.ui;

import fr.zenberel.modules.common.model.DynamicItem;

/**
 * Opens the item that the user selected in a category.
 */
public interface ItemListListener {
  void onItemSelected(DynamicItem item, String categoryId);
}
