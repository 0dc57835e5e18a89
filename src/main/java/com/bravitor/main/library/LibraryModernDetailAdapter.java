/*
 * Feeds LibraryDetailItem rows to a list as an accordion: only the row at currentPosition shows
 * its description, and tapping a title moves currentPosition and redraws all rows. Each row's fix
 * button opens LibraryFixActivity with that item's id and name, plus the adapter's bookType and
 * isOldBook. Title and description sizes are read from LibraryModernDetailActivity.textSizeIsBig
 * each time a row is drawn.
 */
package com.bravitor.main.library;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravitor.main.R;
import com.bravitor.pojo.LibraryDetailItem;

import java.util.ArrayList;
import java.util.List;

public class LibraryModernDetailAdapter extends BaseAdapter {
	private Context context;
	private List<LibraryDetailItem> data = new ArrayList<LibraryDetailItem>();
	private boolean mBusy = false;
	private boolean isOldBook = false;
	/**
	 * Starts at 0, so the first row is expanded as soon as data arrives.
	 */
	private int currentPosition = 0;
	/**
	 * Set by setData and passed unchanged to the fix screen.
	 */
	private String bookType = "";

	public LibraryModernDetailAdapter(Context context, boolean isOldBook) {
		this.context = context;
		this.isOldBook = isOldBook;
	}

	public void setFlagBusy(boolean mBusy) {
		this.mBusy = mBusy;
	}

	/**
	 * Keeps the caller's list reference instead of copying it, and notifies the list itself.
	 */
	public void setData(List<LibraryDetailItem> data, String bookType) {
		this.data = data;
		this.bookType = bookType;
		notifyDataSetChanged();
	}

	/**
	 * Clears the stored list in place, and because setData keeps the caller's reference, that list
	 * is emptied too.
	 */
	public void clearData() {
		this.data.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		final LibraryDetailItem info = data.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.search_result_item, null);
			viewHolder = new ViewHolder();
			getViewHolder(convertView, viewHolder);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Recycled row views keep their old state, so both the expanded and collapsed branches set
		// visibility and icon explicitly.
		if (currentPosition == position) {
			viewHolder.desc_view.setVisibility(View.VISIBLE);
			viewHolder.more.setBackgroundResource(R.drawable.library_detail_cut);
		} else {
			viewHolder.desc_view.setVisibility(View.GONE);
			viewHolder.more.setBackgroundResource(R.drawable.library_detail_plus);
		}

		// Text sizes are in scaled pixels: 20 and 16 when big, 16 and 14 otherwise.
		if (LibraryModernDetailActivity.textSizeIsBig) {
			viewHolder.title.setTextSize(20);
			viewHolder.desc.setTextSize(16);
		} else {
			viewHolder.title.setTextSize(16);
			viewHolder.desc.setTextSize(14);
		}

		// The description is parsed as HTML, so its markup is rendered rather than shown as text.
		viewHolder.desc.setText( Html.fromHtml(info.getDescription()));
		viewHolder.title.setText(info.getBookName());
		// The tag carries the row position, because the listener is shared by recycled views and
		// must read the position at click time.
		viewHolder.title_view.setTag(position);
		viewHolder.title_view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				currentPosition = Integer.parseInt(v.getTag().toString());
				notifyDataSetChanged();
			}
		});

		viewHolder.fixBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,LibraryFixActivity.class);
				intent.putExtra("isOldBook", isOldBook);
				intent.putExtra("BookId",info.getBookId());
				intent.putExtra("BookTitle", info.getBookName());
				intent.putExtra("BookType", bookType);
				context.startActivity(intent);
			}
		});
		convertView.setFocusable(false);
		return convertView;
	}

	/**
	 * Looks up the row's child views once per inflated row so that recycled rows skip
	 * findViewById.
	 */
	void getViewHolder(View view, ViewHolder viewHolder) {
		viewHolder.title = (TextView) view.findViewById(R.id.title);
		viewHolder.desc = (TextView) view.findViewById(R.id.desc);
		viewHolder.more = (ImageView) view.findViewById(R.id.more);
		viewHolder.title_view = (View) view.findViewById(R.id.title_layout);
		viewHolder.desc_view = (View) view.findViewById(R.id.desc_view);
		viewHolder.fixBtn = (Button) view.findViewById(R.id.fixBtn);
	}

	class ViewHolder {
		TextView title;
		TextView desc;
		ImageView more;
		View title_view, desc_view;
		Button fixBtn;
	}
	
}
