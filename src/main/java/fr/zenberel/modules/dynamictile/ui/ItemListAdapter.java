/*
 * Binds a list of items to one-line rows that show each name, and sends a tap on a row to the
 * listener with that row's item. The adapter keeps the caller's list as given, so later changes to
 * it show only after the caller notifies the adapter.
 */
package fr.zenberel.modules.dynamictile.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.common.model.DynamicItem;

import java.util.List;

/**
 * A row per item, with its name; a tap on a row goes to the listener.
 */
public class ItemListAdapter extends RecyclerView.Adapter<ItemListAdapter.ViewHolder> {

  public interface ItemListAdapterListener {
    void onItemSelected(DynamicItem item);
  }

  private final List<DynamicItem> items;
  private final ItemListAdapterListener listener;

  public ItemListAdapter(List<DynamicItem> items, ItemListAdapterListener listener) {
    this.items = items;
    this.listener = listener;
  }

  @NonNull @Override public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    return new ViewHolder(LayoutInflater.from(parent.getContext())
        .inflate(android.R.layout.simple_list_item_1, parent, false));
  }

  @Override public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
    final DynamicItem item = items.get(position);
    holder.name.setText(item.getName());
    // Set on each bind, so a recycled row reports the item it now shows.
    holder.itemView.setOnClickListener(v -> listener.onItemSelected(item));
  }

  @Override public int getItemCount() {
    return items.size();
  }

  static class ViewHolder extends RecyclerView.ViewHolder {
    final TextView name;

    ViewHolder(View itemView) {
      super(itemView);
      // text1 is the TextView inside simple_list_item_1.
      name = itemView.findViewById(android.R.id.text1);
    }
  }
}
