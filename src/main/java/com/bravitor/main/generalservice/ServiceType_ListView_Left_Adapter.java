/*
 * Feeds a category list from an array of JSON-like objects, one row per element, with each row
 * showing the category's name and an icon fetched asynchronously by category id. The owner calls
 * setSelectedPosition and then refreshes the list. getView then paints the matching row black on
 * white and every other row in a resource colour on a transparent background. Rows reuse inflated
 * views through a ViewHolder kept in the view tag. The image view's tag carries the requested URL,
 * so a late image callback can tell whether its row still wants that image.
 */
package com.bravitor.main.generalservice;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravitor.controller.PersonalCenterController;
import com.bravitor.main.R;

import org.canson.utils.QLJsonUtil;
import org.canson.view.image.QLAsyncImage;
import org.json.simple.JSONObject;

public class ServiceType_ListView_Left_Adapter extends BaseAdapter{
	/**
	 * -1 matches no row, so until setSelectedPosition is called every row draws unselected.
	 */
	private int selectedPosition = -1;
	Context context;
	Object[] foods;
	int last_item;
	// 用来导入布局
	LayoutInflater inflater;
	QLAsyncImage asyImage;
	Activity activity;
	ViewHolder holder = null;
	public ServiceType_ListView_Left_Adapter(Context context, Object[] foods,
			Activity activity) {
		this.context = context;
		this.foods = foods;
		this.activity = activity;
		this.inflater = LayoutInflater.from(context);
		this.asyImage = new QLAsyncImage(activity);
	}

	@Override
	public int getCount() {
		return foods.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the index itself, not the element at it, so callers that need a row's data read
		// foods directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// map is checked for null at each use below, so an element that does not parse as an
		// object shows an empty label and the plain colour image.
		JSONObject map = QLJsonUtil.doJSONObject(foods[position]);
		// 获得ListView中的view
		if (convertView == null) {
			// 导入布局并赋值给convertview
			convertView = inflater.inflate(R.layout.activity_general_lable_leftitem, null);
			holder = new ViewHolder();
			holder.textView = (TextView) convertView.findViewById(R.id.textview);
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageview);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.colorlayout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if(selectedPosition == position){
			holder.textView.setTextColor(Color.BLACK);
			holder.layout.setBackgroundColor(Color.WHITE);
		}else{
			holder.textView.setTextColor(context.getResources().getColor(R.color.serviceinstrudce));
			// Unselected rows are transparent, so they show the parent's background.
			holder.layout.setBackgroundColor(Color.TRANSPARENT);
		}
		// The label is blank when the name is missing or equals the reserved marker string
		// compared here, so that entry renders as an empty row.
		holder.textView.setText((map!=null&&map.get("categoryName") != null&&!"结束".equals(map.get("categoryName").toString()))? map
				.get("categoryName").toString() : "");
		// Clears any background left on a recycled view before the placeholder image is set.
		holder.imageView.setBackgroundResource(0);
		final String picurl = PersonalCenterController.getPicUrl(QLJsonUtil.doString(map!=null?map.get("categoryId"):null));
		// Tagging with the URL lets the callback reject bitmaps meant for an earlier use of this
		// recycled view; for example, if row 3's view is reused for row 10, row 3's late image no
		// longer matches the tag and is dropped.
		holder.imageView.setTag(picurl);
		holder.imageView.setImageResource(R.drawable.load);
		// An icon is requested only for a named, non-empty, non-marker category; every other row
		// gets a flat colour instead of a network call.
		if(map!=null&&map.get("categoryName")!=null&&!"".equals(map.get("categoryName").toString())&&!"结束".equals(map.get("categoryName").toString())){
			// Copies the shared holder field into a final local, because the field is overwritten
			// by the next getView call before the callback runs.
			final ViewHolder h = holder;
			asyImage.loadImage(picurl, new QLAsyncImage.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap bm, String imageUrl) {
					if (bm != null&&h.imageView.getTag().equals(imageUrl)) {
						h.imageView.setImageBitmap(bm);
					}
				}
			});
		}else{
			holder.imageView.setImageResource(R.color.text_f1);
		}
		return convertView;
	}
	
	public void setSelectedPosition(int position){
		selectedPosition = position;
	}
	public static class ViewHolder {
		public TextView textView;
		public ImageView imageView;
		public LinearLayout layout;
	}
}
