/*
 * Builds a category's items URL from the configured root, the source and the category, then
 * fetches it through ApiCache under a key made of the same pair. The JSON array is parsed into
 * DynamicItems on the background thread. Callers set the source and the category before they call
 * retrieveItems.
 */
package fr.zenberel.modules.common.item.core;

import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.model.DynamicItem;
import fr.zenberel.modules.common.utils.HttpUtils;
import fr.zenberel.modules.dynamictile.BuildConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the items of one category of a source from the resort CMS.
 */
public class ItemManager {

  /** The setting that points the app at another CMS than BuildConfig's. */
  public static final String ROOT_URL_SETTING = "zenberel.root.url";

  private String sourceId;
  private String categoryId;

  public void setSourceId(String sourceId) {
    this.sourceId = sourceId;
  }

  public void setCategoryId(String categoryId) {
    this.categoryId = categoryId;
  }

  public void retrieveItems(CacheStrategy strategy, ApiCache.Callback<List<DynamicItem>> callback) {
    // Example: root R, source s1 and category c2 give R/sources/s1/categories/c2/items.json and
    // the cache key items/s1/c2. A system property set under ROOT_URL_SETTING wins over
    // BuildConfig.
    final String url = System.getProperty(ROOT_URL_SETTING, BuildConfig.ZENBEREL_ROOT_URL) + "/sources/"
        + sourceId + "/categories/" + categoryId + "/items.json";
    // The download and the parse run inside the fetch, so IO and JSON errors reach the callback
    // instead of being thrown here.
    ApiCache.get("items/" + sourceId + "/" + categoryId, strategy, () -> parseItems(new JSONArray(HttpUtils.download(url))), callback);
  }

  private static List<DynamicItem> parseItems(JSONArray array) {
    final List<DynamicItem> items = new ArrayList<>();
    for (int i = 0; i < array.length(); i++) {
      final JSONObject json = array.optJSONObject(i);
      final JSONObject params = json.optJSONObject("params");
      final JSONObject geoJson = params == null ? null : params.optJSONObject("geoJson");
      // A missing coordinate becomes 0, which marks the item as having no position; an item with
      // params but no geoJson gets a Params holding null.
      items.add(new DynamicItem(json.optString("id"), json.optString("name"), json.optDouble("latitude", 0),
          json.optDouble("longitude", 0), params == null ? null
              : new DynamicItem.Params(geoJson == null ? null : geoJson.toString())));
    }
    return items;
  }
}
