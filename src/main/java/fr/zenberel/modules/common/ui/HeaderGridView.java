/*
 * Wraps the grid's adapter so that its first row is reserved. Position 0 returns the header
 * container, the rest of that row returns filler views, and every item index is shifted by one
 * row. addHeaderView must be called before setAdapter, since setAdapter wraps only when a header
 * container exists. Data observers are forwarded to the wrapped adapter, so its changes refresh
 * the grid.
 */
package fr.zenberel.modules.common.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * A GridView with a header above its items, as wide as the grid. The header takes the first row:
 * its first cell holds the header, drawn across the row, and the others are empty cells of the
 * header's height.
 */
public class HeaderGridView extends GridView {

  /**
   * Null until addHeaderView runs; a second call replaces the header rather than adding another.
   */
  private FrameLayout headerContainer;

  public HeaderGridView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void addHeaderView(View header) {
    headerContainer = new FrameLayout(getContext()) {
      @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures at exactly the grid's full inner width, so the header spans the row although
        // its cell is one column wide.
        final int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
            - HeaderGridView.this.getPaddingRight();
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
      }
    };
    headerContainer.addView(header);
  }

  @Override public void setAdapter(ListAdapter adapter) {
    super.setAdapter(headerContainer == null ? adapter : new HeaderAdapter(adapter));
  }

  private class HeaderAdapter extends BaseAdapter {

    private final ListAdapter adapter;

    HeaderAdapter(ListAdapter adapter) {
      this.adapter = adapter;
    }

    private int headerCells() {
      // One row of cells, never fewer than one, whatever getNumColumns reports.
      return Math.max(1, getNumColumns());
    }

    @Override public int getCount() {
      // Example: three columns and ten items give 13 positions, and position 3 is the wrapped
      // adapter's item 0.
      return headerCells() + adapter.getCount();
    }

    @Override public Object getItem(int position) {
      return position < headerCells() ? null : adapter.getItem(position - headerCells());
    }

    @Override public long getItemId(int position) {
      return position < headerCells() ? -1 : adapter.getItemId(position - headerCells());
    }

    @Override public boolean hasStableIds() {
      return adapter.hasStableIds();
    }

    @Override public boolean areAllItemsEnabled() {
      // False so that the grid asks isEnabled, which keeps the header cells from being clicked.
      return false;
    }

    @Override public boolean isEnabled(int position) {
      return position >= headerCells() && adapter.isEnabled(position - headerCells());
    }

    @Override public int getViewTypeCount() {
      // Two extra types, the header and the filler, numbered after the wrapped adapter's own
      // types. Example: with one item type, the header is type 1 and the filler type 2, so neither
      // is ever recycled as an item row.
      return adapter.getViewTypeCount() + 2;
    }

    @Override public int getItemViewType(int position) {
      if (position == 0) {
        return adapter.getViewTypeCount();
      }
      return position < headerCells() ? adapter.getViewTypeCount() + 1
          : adapter.getItemViewType(position - headerCells());
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
      if (position == 0) {
        return headerContainer;
      }
      if (position < headerCells()) {
        // A filler takes its column's width and the height the header last measured, so the first
        // row keeps the header's height in every column.
        return convertView != null ? convertView : new View(getContext()) {
          @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), headerContainer.getMeasuredHeight());
          }
        };
      }
      return adapter.getView(position - headerCells(), convertView, parent);
    }

    /**
     * Registered on both, so notifyDataSetChanged on the wrapped adapter reaches the grid.
     */
    @Override public void registerDataSetObserver(DataSetObserver observer) {
      super.registerDataSetObserver(observer);
      adapter.registerDataSetObserver(observer);
    }

    @Override public void unregisterDataSetObserver(DataSetObserver observer) {
      super.unregisterDataSetObserver(observer);
      adapter.unregisterDataSetObserver(observer);
    }
  }
}
