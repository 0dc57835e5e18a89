/*
 * Hosts a two-page ViewPager under a two-tab bar, one tab for the home page and one for the user
 * page. Tab clicks and page swipes both end in setMainTabSelected, which recolours the tab texts,
 * swaps the icons and moves the pager. The static mHandler lets other code switch to the user tab
 * with TO_USER_CENTER. The pages are MainFragment and SelfFragment views kept under soft
 * references and rebuilt when collected. Each onCreateView also starts an update check through
 * UpdateInfoService, and each onResume asks MainFragment's handler to refresh doctor info.
 */
package com.bravitor.main.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravitor.clientUpdate.UpdateInfoService;
import com.bravitor.main.R;

import java.lang.ref.SoftReference;
import java.util.HashMap;

import org.canson.QLConstant;

@SuppressLint("ValidFragment")
public class ImusicMainFragment extends Fragment implements View.OnClickListener,
		ViewPager.OnPageChangeListener {

	private static final int MAIN_PAGE_COUNT = 2;
	private View mView;
	private boolean toCenter = false;// 跳转到用户中心
	/**
	 * This is a message code for mHandler, kept apart from the page indexes even though it shares
	 * the value 0 with PAGE_MAIN.
	 */
	public static final int TO_USER_CENTER = 0;
	public static final int PAGE_MAIN = 0;
	public static final int PAGE_SELF = 1;
	/**
	 * The field is static, so it refers to the handler of the most recently created view. A
	 * message arriving after that fragment is detached is dropped by the isAdded check.
	 */
	public static Handler mHandler;

	/**
	 * The tab texts of this fragment's own view.
	 */
	private TextView mainBtn;
	private TextView selfBtn;

	private ImageView mainImage;
	private ImageView selfImage;

	private LinearLayout mainBtnLL;
	private LinearLayout selfBtnLL;

	private ViewPager viewPager;

	/**
	 * Once a page is removed from the pager, only this soft reference keeps it. The memory manager
	 * may then clear it, and instantiateItem builds a new page.
	 */
	private HashMap<Integer, SoftReference<View>> mainViewMaps = new HashMap<Integer, SoftReference<View>>();

	/**
	 * The system recreates a fragment with the empty constructor, so after recreation toCenter is
	 * false and the home tab shows.
	 */
	public ImusicMainFragment(boolean toUserCenter) {
		toCenter = toUserCenter;
	}

	public ImusicMainFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.imusicmain_fragment, null);

		try {
			initViews();
			initHandler();
			initEvents();
			if (toCenter) {
				setMainTabSelected(PAGE_SELF);
			} else {
				setMainTabSelected(PAGE_MAIN);
			}
		} catch (StackOverflowError e) {
			e.printStackTrace();
		}

		// This runs on every view creation, so returning to this fragment checks for a client
		// update again.
		UpdateInfoService us = new UpdateInfoService(getActivity(),
				QLConstant.client_version);
		us.getUpdateInfo(R.string.serverUrl);

		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// The message is skipped while MainFragment.mHandler is unset.
		if (MainFragment.mHandler != null)
			MainFragment.mHandler.sendEmptyMessage(MainFragment.UPDATE_DOCTOR_INFO);
	}

	private void initHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case TO_USER_CENTER:
					// performClick goes through onClick, so the tab colours and pager move
					// together; a fragment no longer attached (its screen gone) ignores it.
					if (isAdded())
						selfBtnLL.performClick();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	private void initViews() {
		mainBtn = (TextView) mView.findViewById(R.id.main_btn);
		selfBtn = (TextView) mView.findViewById(R.id.self_btn);

		mainImage = (ImageView) mView.findViewById(R.id.main_image);
		selfImage = (ImageView) mView.findViewById(R.id.self_image);

		mainBtnLL = (LinearLayout) mView.findViewById(R.id.main_btn_ll);
		selfBtnLL = (LinearLayout) mView.findViewById(R.id.self_btn_ll);

		viewPager = (ViewPager) mView.findViewById(R.id.main_viewpager);
	}

	private void initEvents() {
		mainBtnLL.setOnClickListener(this);
		selfBtnLL.setOnClickListener(this);
		viewPager.setAdapter(new MainViewPagerAdapter());
		viewPager.setOnPageChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_btn_ll:
			setMainTabSelected(PAGE_MAIN);
			break;
		case R.id.self_btn_ll:
			setMainTabSelected(PAGE_SELF);
			break;
		}
	}

	/**
	 * This runs twice per change. setCurrentItem fires onPageSelected, which calls this again with
	 * the same index; that second setCurrentItem targets the current item, so no further callback
	 * follows.
	 */
	public void setMainTabSelected(int pageIndex) {
		switch (pageIndex) {
		case PAGE_MAIN:
			if (mainBtn != null) {
				mainBtn.setTextColor(getResources().getColor(
						R.color.bottom_select_color));
				mainBtn.setBackgroundDrawable(null);
				mainImage.setBackgroundResource(R.drawable.index_home);
			}
			if (selfBtn != null) {
				selfBtn.setTextColor(getResources().getColor(
						R.color.bottom_default_color));
				selfBtn.setBackgroundDrawable(null);
				selfImage.setBackgroundResource(R.drawable.index_center);
			}
			viewPager.setCurrentItem(PAGE_MAIN, true);
			break;
		case PAGE_SELF:
			if (mainBtn != null) {
				mainBtn.setTextColor(getResources().getColor(
						R.color.bottom_default_color));
				mainBtn.setBackgroundDrawable(null);
				mainImage.setBackgroundResource(R.drawable.index_home2);
			}
			if (selfBtn != null) {
				selfBtn.setTextColor(getResources().getColor(
						R.color.bottom_select_color));
				selfBtn.setBackgroundDrawable(null);
				selfImage.setBackgroundResource(R.drawable.index_center2);
			}
			viewPager.setCurrentItem(PAGE_SELF, true);
			break;
		default:
			break;
		}
	}

	class MainViewPagerAdapter extends PagerAdapter {
		public String musickey = "MusicLib";

		@Override
		public int getCount() {
			return MAIN_PAGE_COUNT;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			switch (position) {
			case PAGE_MAIN:
				if (mainViewMaps.get(PAGE_MAIN) == null
						|| mainViewMaps.get(PAGE_MAIN).get() == null) {
					MainFragment homeMain = new MainFragment(getActivity());
					mainViewMaps.put(PAGE_MAIN, new SoftReference<View>(
							homeMain));
				}
				break;
			case PAGE_SELF:
				if (mainViewMaps.get(PAGE_SELF) == null
						|| mainViewMaps.get(PAGE_SELF).get() == null) {
					SelfFragment selfMain = new SelfFragment(getActivity());
					mainViewMaps.put(PAGE_SELF, new SoftReference<View>(
							selfMain));
				}
				break;
			default:
				break;
			}

			// getCount keeps position to 0 or 1, so the map has an entry here. The view itself is
			// returned as the page key, which matches the identity test in isViewFromObject.
			View view = mainViewMaps.get(position).get();
			if (view != null) {
				container.addView(view);
			}
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only the view leaves the container; its soft reference stays in mainViewMaps, so the
			// page can be reused.
			if (object instanceof View) {
				container.removeView((View) object);
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		switch (position) {
		case PAGE_MAIN:
			setMainTabSelected(PAGE_MAIN);
			break;
		case PAGE_SELF:
			setMainTabSelected(PAGE_SELF);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	public interface CallBackFresh {
		public void freshView();
	}

}
