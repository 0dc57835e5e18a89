/*
 * Feeds a GridView of device picture paths, each cell showing a thumbnail and a check box. A
 * thumbnail is decoded by NativeImageLoader at the grid's column width, with a placeholder
 * drawable shown until a late decode lands. The selection is kept as positions, and getSelectItems
 * hands them back in order. The context must implement callback, because each check change casts
 * it and calls oncallback; any other context throws ClassCastException on the first tap.
 */
package com.bravitor.main.servicechat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;

import com.bravitor.main.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 图片选择表格: one picture with a check box per cell; every change of the selection is reported
 * to the hosting screen through callback.
 */
public class ChildAdapter extends BaseAdapter {
	private final Context context;
	private final List<String> list;
	private final GridView gridView;
	/**
	 * Positions rather than paths, so they point to the right pictures only while the list keeps
	 * its order.
	 */
	private final Set<Integer> selected = new HashSet<Integer>();

	public ChildAdapter(Context context, List<String> list, GridView gridView) {
		this.context = context;
		// A null list becomes an empty one, giving a grid with no cells.
		this.list = list == null ? new ArrayList<String>() : list;
		this.gridView = gridView;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.item_child_pic, parent, false);
		final ImageView image = (ImageView) convertView.findViewById(R.id.child_image);
		CheckBox check = (CheckBox) convertView.findViewById(R.id.child_checkbox);
		final String path = list.get(position);
		// Recycled cells change paths; the tag records which path this cell shows now, so the
		// callback below drops a decode that arrives for a path the cell has left.
		image.setTag(path);
		// The decode target never falls below 100, so a column width of 0 still asks for 100×100.
		int side = Math.max(gridView.getColumnWidth(), 100);
		Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(path, new Point(side, side),
				new NativeImageLoader.NativeImageCallBack() {
					@Override
					public void onImageLoader(Bitmap bitmap, String p) {
						if (bitmap != null && p.equals(image.getTag()))
							image.setImageBitmap(bitmap);
					}
				});
		// Only a cached bitmap is available at once; otherwise the placeholder stays until the
		// callback replaces it.
		if (bitmap != null)
			image.setImageBitmap(bitmap);
		else
			image.setImageResource(R.drawable.friends_sends_pictures_no);
		// Removing the old listener first keeps setChecked from firing the previous position's
		// listener on a recycled box, which would change the wrong position and call oncallback.
		check.setOnCheckedChangeListener(null);
		check.setChecked(selected.contains(position));
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked)
					selected.add(position);
				else
					selected.remove(position);
				((callback) context).oncallback();
			}
		});
		return convertView;
	}

	/** The selected positions in ascending order. */
	public List<Integer> getSelectItems() {
		// A copy, so a caller can't change the set. For example, {5, 0, 3} comes back as [0, 3,
		// 5].
		List<Integer> items = new ArrayList<Integer>(selected);
		Collections.sort(items);
		return items;
	}

	public interface callback {
		void oncallback();
	}
}
