/*
 * Shows bookings in five tabs, each a BookManagerFragment built from the token and a type code,
 * paged by a ViewPager under a row of title TextViews. initViewPager builds the fragments and
 * adapter, initLayout binds the titles, and then the tab named by the "page" extra is clicked.
 * Title clicks and page swipes run the same highlight steps, so the titles and the pager stay in
 * step. Both the header back button and the hardware back key finish this screen and start
 * MainActivity.
 */
package com.bravitor.main.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravitor.main.R;
import com.bravitor.main.fragment.BookManagerFragment;

import java.util.ArrayList;
import java.util.List;

import org.canson.QLConstant;

/**
 * 预约管理
 */
public class BookManagerActivity extends FragmentActivity {

	private List<Fragment> list = new ArrayList<Fragment>();
	private FragmentManager manager;
	/**
	 * Static so other classes can switch pages; it keeps a reference to this activity's view
	 * until the activity is destroyed.
	 */
	public static ViewPager viewpager;

	private LinearLayout title;
	/**
	 * Five slots are filled from the first five children of the title layout, so that layout needs
	 * at least five TextViews in the same order as the pager pages.
	 */
	private TextView[] array_title = new TextView[5];

	private String token;
	private int page;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookmanager);
		token = QLConstant.token;
		// The tab to open: "tomorrow" (1) for the push of tomorrow's bookings, else "all" (4).
		page = getIntent().getIntExtra("page", 4);
		initView();
	}

	@Override
	protected void onDestroy() {
		// The static field is cleared only if it still points at this activity's pager, so a newer
		// instance that has already replaced it keeps its own reference.
		if (viewpager == findViewById(R.id.bookmanager_viewpager))
			viewpager = null;
		super.onDestroy();
	}

	private void initView() {

		manager = getSupportFragmentManager();

		viewpager = (ViewPager) findViewById(R.id.bookmanager_viewpager);

		title = (LinearLayout) findViewById(R.id.bookmanager_title);

		onClick onclick = new onClick();
		findViewById(R.id.header).findViewById(R.id.head_back).setOnClickListener(onclick);

		initViewPager();

		initLayout();

		// Runs after initLayout has filled array_title. page must be from 0 to 4, and the click
		// both highlights the title and moves the pager to that page.
		array_title[page].performClick();
	}

	private void initLayout() {

		for (int i = 0; i < array_title.length; i++) {

			TextView textview = (TextView) title.getChildAt(i);

			// The index is kept as the tag so the one shared click logic knows which title and
			// page were chosen.
			textview.setTag(i);

			array_title[i] = textview;

			textview.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {

					// All titles are reset to the unselected colour and a white background first,
					// so that only the clicked one ends up highlighted.
					for (int y = 0; y < array_title.length; y++) {

						array_title[y].setTextColor(getResources().getColor(R.color.bookmanager_title_noselect));

						array_title[y].setBackgroundColor(Color.WHITE);

					}

					array_title[(Integer) v.getTag()].setTextColor(getResources()
							.getColor(R.color.bookmanager_title_select));

					array_title[(Integer) v.getTag()].setBackgroundResource(R.drawable.bookmanger_select);

					// If the page actually changes, setCurrentItem also fires onPageSelected,
					// which applies the same highlight again.
					viewpager.setCurrentItem((Integer) v.getTag());
				}
			});
		}
	}

	private void initViewPager() {

		list.clear();

		// Type codes are not the pager positions: positions 0 to 3 get codes 1 to 4, and position
		// 4 gets code 0.
		Fragment todayfragment = BookManagerFragment.newInstance(token, 1);
		Fragment tomorrowfragment = BookManagerFragment.newInstance(token, 2);
		Fragment oneweekfragment = BookManagerFragment.newInstance(token, 3);
		Fragment nextweekfragment = BookManagerFragment.newInstance(token, 4);
		Fragment allfragment = BookManagerFragment.newInstance(token, 0);

		list.add(todayfragment);
		list.add(tomorrowfragment);
		list.add(oneweekfragment);
		list.add(nextweekfragment);
		list.add(allfragment);

		Myadapter adapter = new Myadapter(manager);
		viewpager.setAdapter(adapter);
		// Starts on the last page; initView then moves to the requested tab with performClick.
		viewpager.setCurrentItem(4);
		adapter.notifyDataSetChanged();

		viewpager.setOnPageChangeListener(new OnPageChangeListener() {

			// Repeats the title-click highlight for pages reached by swiping, using the page
			// position as the title index.
			public void onPageSelected(int position) {
				for (int y = 0; y < array_title.length; y++) {

					array_title[y].setTextColor(getResources().getColor(R.color.bookmanager_title_noselect));

					array_title[y].setBackgroundColor(Color.WHITE);

				}

				array_title[position].setTextColor(getResources().getColor(R.color.bookmanager_title_select));

				array_title[position].setBackgroundResource(R.drawable.bookmanger_select);

			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			public void onPageScrollStateChanged(int arg0) {

			}
		});

	}

	/**
	 * Serves pages straight from list, so getCount and positions follow the order in which
	 * initViewPager added the fragments.
	 */
	class Myadapter extends FragmentPagerAdapter {

		public Myadapter(FragmentManager fm) {
			super(fm);
		}

		public int getCount() {
			return list.size();
		}

		public Fragment getItem(int position) {

			return list.get(position);
		}

	}

	// 返回
	class onClick implements OnClickListener {

		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.head_back:
				BookManagerActivity.this.finish();
				// Back does not return to an earlier screen; it finishes and starts a new
				// MainActivity.
				Intent intents = new Intent(BookManagerActivity.this,MainActivity.class);
				BookManagerActivity.this.startActivity(intents);
				break;

			default:
				break;
			}
		}

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 4 is KeyEvent.KEYCODE_BACK, and the key is consumed after the same finish-and-restart as
		// the header button.
		if (4 == keyCode) {
			this.finish();
			// 跳转
			Intent intents = new Intent(this,MainActivity.class);
			this.startActivity(intents);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
