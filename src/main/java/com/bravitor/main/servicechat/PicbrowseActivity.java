/*
 * Previews the paths passed as "selectdata" in a ViewPager, each page loaded at full size through
 * NativeImageLoader. The send button starts the chat activity chosen by comeFrom and passes it the
 * same list under the same key. Back only finishes this screen.
 */
package com.bravitor.main.servicechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bravitor.main.R;
import com.bravitor.main.familydoctor.FamilyChatActivity;

import java.util.ArrayList;

/**
 * 预览选中的图片: swipes through the pictures chosen in ShowImageActivity; 发送 sends them to the
 * chat that asked (COMEFROM 1 the family chat, otherwise the consultation chat).
 */
public class PicbrowseActivity extends Activity {
	private ArrayList<String> selectList;
	private int comeFrom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picbrowse);
		// A missing extra becomes an empty list: the pager shows no page, and send passes the
		// empty list on.
		selectList = getIntent().getStringArrayListExtra("selectdata");
		if (selectList == null)
			selectList = new ArrayList<String>();
		// With no COMEFROM the default 0 applies, which leads to ServiceChat_chatActivity.
		comeFrom = getIntent().getIntExtra("COMEFROM", 0);
		findViewById(R.id.header).findViewById(R.id.head_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.picbrowse_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the value 1 picks FamilyChatActivity; 0, 2 or any other value picks
				// ServiceChat_chatActivity.
				Intent intent = new Intent(PicbrowseActivity.this,
						comeFrom == 1 ? FamilyChatActivity.class : ServiceChat_chatActivity.class);
				intent.putStringArrayListExtra("selectdata", selectList);
				// With both flags, an instance of the target already in the task has the
				// activities above it cleared, this one included. It then receives the list in
				// onNewIntent instead of being created again.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		});
		((ViewPager) findViewById(R.id.picbrowse_pager)).setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return selectList.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				final ImageView image = new ImageView(PicbrowseActivity.this);
				// The loader returns a cached bitmap, or null, and then sets the picture from the
				// callback once decoding ends.
				image.setImageBitmap(NativeImageLoader.getInstance().loadNativeImage(selectList.get(position), null,
						new NativeImageLoader.NativeImageCallBack() {
							@Override
							public void onImageLoader(android.graphics.Bitmap bitmap, String path) {
								image.setImageBitmap(bitmap);
							}
						}));
				// The view added here is also the page's key; destroyItem removes the same object.
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}
}
