/*
 * Lists the picture folders on the device. scan runs once in onCreate, before the adapter is
 * attached, and groups image paths from the media store by folder. Each row shows the folder name
 * and its picture count. A tap opens ShowImageActivity with that folder's paths and the COMEFROM
 * value this screen was started with.
 */
package com.bravitor.main.servicechat;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bravitor.main.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册列表: the device's pictures grouped by folder; a folder opens ShowImageActivity with its
 * pictures, telling it which chat (COMEFROM) asked.
 */
public class AllPicActivity extends Activity {
	/**
	 * Keyed by folder path. folders holds the same keys in insertion order so rows can be found by
	 * position, and because the query is newest first, the folder with the newest picture comes
	 * first.
	 */
	private final Map<String, ArrayList<String>> groups = new LinkedHashMap<String, ArrayList<String>>();
	private final List<String> folders = new ArrayList<String>();
	private int comeFrom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_pic);
		// Without the extra, 0 is passed on to ShowImageActivity.
		comeFrom = getIntent().getIntExtra("COMEFROM", 0);
		findViewById(R.id.header).findViewById(R.id.head_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		scan();
		ListView listView = (ListView) findViewById(R.id.allpic_listview);
		// An empty scan, including one with a null cursor, shows the empty view instead.
		listView.setEmptyView(findViewById(R.id.allpic_empty));
		listView.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return folders.size();
			}

			@Override
			public Object getItem(int position) {
				return folders.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null)
					convertView = LayoutInflater.from(AllPicActivity.this).inflate(R.layout.item_pic_group, parent, false);
				String folder = folders.get(position);
				((TextView) convertView.findViewById(R.id.group_title)).setText(new File(folder).getName());
				((TextView) convertView.findViewById(R.id.group_count)).setText(groups.get(folder).size() + "张");
				return convertView;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(AllPicActivity.this, ShowImageActivity.class);
				intent.putStringArrayListExtra("data", groups.get(folders.get(position)));
				intent.putExtra("COMEFROM", comeFrom);
				startActivity(intent);
			}
		});
	}

	/** Reads the pictures that the media store knows, newest first, into their folders. */
	private void scan() {
		Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (c == null)
			return;
		try {
			while (c.moveToNext()) {
				String path = c.getString(0);
				// Entries whose file no longer exists are skipped, so the counts only include
				// files present at scan time.
				if (path == null || !new File(path).exists())
					continue;
				// For /sdcard/DCIM/Camera/a.jpg the folder is /sdcard/DCIM/Camera, and its row
				// title is Camera.
				String folder = new File(path).getParent();
				if (!groups.containsKey(folder)) {
					groups.put(folder, new ArrayList<String>());
					folders.add(folder);
				}
				groups.get(folder).add(path);
			}
		} finally {
			// The cursor is closed even if reading a row throws.
			c.close();
		}
	}
}
