/*
 * Renders the comment list that DetailsActivity fills. Each entry is a map of name, publishdate,
 * content and url, and each row shows the three texts plus an avatar loaded from url. Inflated
 * rows are reused through a ViewContent holder kept in the view tag. The image view is tagged with
 * the URL it asked for, so a late callback on a recycled row is ignored.
 */
package com.bravitor.main.information;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravitor.main.R;

import java.util.List;
import java.util.Map;

import org.canson.utils.BitmapUtil;
import org.canson.view.image.QLAsyncImage;

public class Details_adaptr extends BaseAdapter{
	/**
	 * Shared by reference; DetailsActivity adds to and clears this list directly, so
	 * notifyDataSetChanged must follow each change.
	 */
	List<Map<String, String>> list;
	Context context;
	private QLAsyncImage asyImage;
	public Details_adaptr(List<Map<String, String>> list,
			Context context) {
		this.context = context;
		this.list = list;
		// The cast requires the supplied context to be an Activity.
		this.asyImage = new QLAsyncImage((Activity)context);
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
	public View getView( int position, View converView, ViewGroup parent) {
		Map<String, String> map = list.get(position);
		final ViewContent content;
		if (converView == null) {
			content = new ViewContent();
			converView = LayoutInflater.from(context).inflate(R.layout.details_item, null);
			content.name_text = (TextView) converView.findViewById(R.id.name_text);
			content.time_text = (TextView) converView.findViewById(R.id.time_text);
			content.content_text = (TextView) converView.findViewById(R.id.content_text);
			content.imageView = (ImageView) converView.findViewById(R.id.imageview);
			converView.setTag(content);
		}else {
			content = (ViewContent) converView.getTag();
		}
		content.content_text.setText(map.get("content"));
		content.name_text.setText(map.get("name"));
		content.time_text.setText(map.get("publishdate"));
		String url = map.get("url");
		content.imageView.setTag(url);
		// The placeholder stays until a bitmap for the current tag arrives, so a recycled row
		// never shows the previous commenter's avatar.
		content.imageView.setImageResource(R.drawable.login_username);
		asyImage.loadImage(url,new QLAsyncImage.ImageCallback() {	 
		 @Override 
		 public void imageLoaded(Bitmap bmp,String imageUrl) { 
		  // Both a non-null tag and a match with the callback's URL are required; the bitmap is
		  // then scaled to the pixel size dip2px gives for 64 on each side.
		  if(bmp!=null&&content.imageView.getTag()!=null&&(content.imageView.getTag().equals(imageUrl))){ 
			  content.imageView.setImageBitmap(BitmapUtil.zoomImg(bmp, BitmapUtil.dip2px(context, 64), 
						BitmapUtil.dip2px(context, 64)));
		  }
		 }
		});

		return converView;
	}
	 class ViewContent{
		TextView name_text,time_text,content_text;
		ImageView imageView;
	}

}
