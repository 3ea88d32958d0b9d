/*
 * List adapter that lays out header views, then data items, then footer views in one position
 * space. Subclasses supply item views through getItemViewId, createItemView and bindItemView,
 * while headers and footers are returned as stored. getCount sums the three parts, and private
 * helpers map an adapter position to its part. For example, with 0 headers, 3 items and 2 footers,
 * positions 0 to 2 are items 0 to 2 and positions 3 and 4 are footers 0 and 1.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Item列表适配器,支持 header 与 footer.
 */
public abstract class ItemListAdapter<T> extends BaseAdapter {
	protected Context context;
	protected LayoutInflater inflater;
	private List<View> headerViews;
	private List<View> footerViews;
	/**
	 * Owned by the adapter; setItems copies into it, so later changes to the caller's list do not
	 * show up.
	 */
	private List<T> items = new ArrayList<T>();

	public ItemListAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		headerViews = new ArrayList<View>();
		footerViews = new ArrayList<View>();
	}

	/**
	 * A view already present is not added twice. Nothing here calls notifyDataSetChanged, so the
	 * caller has to.
	 */
	public void addFooterView(View view) {
		if (!footerViews.contains(view)) {
			footerViews.add(view);
		}
	}

	/**
	 * Replaces the contents without notifying observers; a null list throws from addAll after the
	 * old items are already cleared.
	 */
	public void setItems(List<T> items) {
		clearItems();
		this.items.addAll(items);
	}

	public int getDataCount() {
		return items.size();
	}

	public int getHeaderCount() {
		return headerViews.size();
	}

	public int getFooterCount() {
		return footerViews.size();
	}

	public void clearItems() {
		items.clear();
	}

	@Override
	public int getCount() {
		return getDataCount() + getHeaderCount() + getFooterCount();
	}

	@Override
	public T getItem(int position) {
		// Valid only for data positions; a header or footer position maps outside items and
		// throws.
		return items.get(toDataPosition(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Shifts past the headers, so the first data position maps to index 0.
	 */
	private int toDataPosition(int position) {
		return position - getHeaderCount();
	}

	private boolean isHeaderPosition(int position) {
		return position < getHeaderCount();
	}

	/**
	 * Everything after the last data item; with 3 items and no headers, positions 3 and up are
	 * footers.
	 */
	private boolean isFooterPosition(int position) {
		return position >= getHeaderCount() + getDataCount();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (isHeaderPosition(position)) {
			return headerViews.get(position);
		} else if (isFooterPosition(position)) {
			return footerViews.get(position - getHeaderCount() - getDataCount());
		} else {
			// 复用 convertView 前先用 view id 判断是否是同一种 item view
			if (convertView == null || getItemViewId(position) != convertView.getId()) {
				convertView = createItemView(position, inflater, parent);
				// Tagging the view with its item view id lets the check above recognise it when it
				// comes back as convertView. A recycled header or footer with a different id is
				// replaced instead of rebound.
				convertView.setId(getItemViewId(position));
			}
			bindItemView(position, convertView);
			return convertView;
		}
	}

	@Override
	public boolean isEnabled(int position) {
		// Headers and footers are never enabled, so they do not respond as clickable list items.
		return !isHeaderPosition(position) && !isFooterPosition(position) && super.isEnabled(position);
	}


	protected abstract int getItemViewId(int position);

	protected abstract View createItemView(int position, LayoutInflater layoutInflater, ViewGroup parent);


	protected abstract void bindItemView(int position, View itemView);
}
