/*
 * Shows the chat's pictures in a ViewPager, with a "position/total" counter kept in step through
 * onPageSelected. Pages are built on demand. An entry of digits only is parsed as an int, and its
 * bitmap arrives later through QLAsyncImage from the address
 * ServiceChatController.getImageOriginal gives. Any other entry goes through the shared
 * NativeImageLoader at full size.
 */
package com.bravitor.main.servicechat;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravitor.controller.ServiceChatController;
import com.bravitor.main.R;

import java.util.ArrayList;

import org.canson.view.image.QLAsyncImage;

/**
 * 聊天大图浏览: swipes through the chat's pictures starting at the one tapped. An entry is a
 * server picture id (its original is fetched) or the path of a picture on the device.
 */
public class Chat_PicbrowseActivity extends Activity {
	private ArrayList<String> pics;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_picbrowse);
		// A missing extra becomes an empty list, so getCount returns 0 and no page is built.
		pics = getIntent().getStringArrayListExtra("chat_picUrl");
		if (pics == null)
			pics = new ArrayList<String>();
		final TextView index = (TextView) findViewById(R.id.picbrowse_index);
		findViewById(R.id.header).findViewById(R.id.head_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		final QLAsyncImage asyncImage = new QLAsyncImage(this);
		ViewPager pager = (ViewPager) findViewById(R.id.picbrowse_pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pics.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				final ImageView image = new ImageView(Chat_PicbrowseActivity.this);
				String pic = pics.get(position);
				// The test is "digits only": "42" takes the server branch, while "/sdcard/42.jpg"
				// or "" take the device branch.
				if (pic.matches("\\d+")) {
					asyncImage.loadImage(ServiceChatController.getImageOriginal(Integer.parseInt(pic)),
							new QLAsyncImage.ImageCallback() {
								@Override
								public void imageLoaded(Bitmap bitmap, String imageUrl) {
									image.setImageBitmap(bitmap);
								}
							});
				} else {
					// The loader returns a cached bitmap at once, or null and sets the picture
					// later through the callback, so a page can be blank until decoding ends.
					image.setImageBitmap(NativeImageLoader.getInstance().loadNativeImage(pic, null,
							new NativeImageLoader.NativeImageCallBack() {
								@Override
								public void onImageLoader(Bitmap bitmap, String path) {
									image.setImageBitmap(bitmap);
								}
							}));
				}
				// The view is both added to the container and returned as the page's key;
				// isViewFromObject compares them by identity.
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				index.setText((position + 1) + "/" + pics.size());
			}
		});
		// indexOf gives -1 when the id is absent or the extra is null, and max turns that into the
		// first page. For example, ["7", "/sdcard/a.jpg"] with currentPicId "/sdcard/a.jpg" opens
		// page 1.
		int current = Math.max(pics.indexOf(getIntent().getStringExtra("currentPicId")), 0);
		pager.setCurrentItem(current);
		// Set directly here, because the counter otherwise changes only in onPageSelected. For the
		// example above it reads "2/2".
		index.setText((current + 1) + "/" + pics.size());
	}
}
