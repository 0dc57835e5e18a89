/*
 * Fragment with two swipeable pages: the doctor page (FamilyDocView) and the record page
 * (FamilyRecordView), both built for one service id. Two header tabs and the ViewPager are kept in
 * step through setMainTabSelected, which recolours the tab labels and moves the pager. Tab clicks,
 * the initial selection and page swipes all reach it. The arguments Bundle carries "SERVICEID" and
 * "TAB" so the values survive recreation. onCreateView reads them before building the pages.
 */
package com.bravitor.main.familydoctor;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravitor.main.R;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**医生详情界面
 */
public class FamilyDetailFragment extends Fragment implements
		View.OnClickListener, ViewPager.OnPageChangeListener {

	/**
	 * Page indices double as keys in mainViewMaps and as the pager positions.
	 */
	private static final int PAGE_DOC = 0;
	private static final int PAGE_RECORD = 1;

	private static final int MAIN_PAGE_COUNT = 2;

	protected static Handler mHandler;

	private View mView;
	private ViewPager viewPager;
	private LinearLayout mainBtnLL;
	private LinearLayout selfBtnLL;

	private TextView mainBtn;
	private TextView selfBtn;
	private int serviceId;
	private int tab;
	
	/**
	 * Page views are cached behind soft references, so the system may reclaim them under memory
	 * pressure and instantiateItem then builds them anew.
	 */
	private HashMap<Integer, SoftReference<View>> mainViewMaps = new HashMap<Integer, SoftReference<View>>();
	

	/**
	 * Arguments are kept in a Bundle, so the system can recreate the fragment through the empty
	 * constructor with them.
	 */
	public FamilyDetailFragment() {
	}

	public FamilyDetailFragment(int serviceId,int tab) {
		super();
		Bundle args = new Bundle();
		args.putInt("SERVICEID", serviceId);
		args.putInt("TAB", tab);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The arguments are read here, before the views exist, because the adapter builds its
		// pages with serviceId.
		serviceId = getArguments().getInt("SERVICEID");
		tab = getArguments().getInt("TAB");
		mView = inflater.inflate(R.layout.family_detail_fragment,null);
		try {
			initViews();
			initHandler();
			initEvents();
			// Only a tab value of 1 opens the record page; 0 or any other value opens the doctor
			// page.
			if(tab==1){
				setMainTabSelected(1);
			}else{
				setMainTabSelected(0);
			}
		} catch (StackOverflowError e) {
			e.printStackTrace();
		}
		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int what = msg.what;

				switch (what) {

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
			setMainTabSelected(PAGE_DOC);
			break;
		case R.id.self_btn_ll:
			setMainTabSelected(PAGE_RECORD);
			break;
		default:
			break;
		}
	}

	/**
	 * The chosen tab gets the selected colour and the other gets the default colour. The pager
	 * then scrolls with animation to the matching page.
	 */
	private void setMainTabSelected(int pageIndex) {
		switch (pageIndex) {
		case 0:
			if (mainBtn != null) {
				mainBtn.setTextColor(getResources().getColor(R.color.bottom_select_color));
				mainBtn.setBackgroundDrawable(null);
			}
			if (selfBtn != null) {
				selfBtn.setTextColor(getResources().getColor(R.color.bottom_default_color));
				selfBtn.setBackgroundDrawable(null);
			}
			viewPager.setCurrentItem(PAGE_DOC, true);
			break;
		case 1:
			if (mainBtn != null) {
				mainBtn.setTextColor(getResources().getColor(R.color.bottom_default_color));
				mainBtn.setBackgroundDrawable(null);
			}
			if (selfBtn != null) {
				selfBtn.setTextColor(getResources().getColor(R.color.bottom_select_color));
				selfBtn.setBackgroundDrawable(null);
			}
			viewPager.setCurrentItem(PAGE_RECORD, true);
			break;
		default:
			break;
		}
	}

	public interface CallBackFresh{
		public void freshView();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		switch (position) {
		case 0:
			setMainTabSelected(PAGE_DOC);
			break;
		case 1:
			setMainTabSelected(PAGE_RECORD);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	class MainViewPagerAdapter extends PagerAdapter{

		public String musickey = "MusicLib";

		@Override
		public int getCount() {
			// Exactly two positions exist, so instantiateItem only ever sees PAGE_DOC or
			// PAGE_RECORD.
			return MAIN_PAGE_COUNT;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			switch (position) {
			case PAGE_DOC:
				// A page is built only when it has no cache entry or its soft reference has been
				// cleared. Otherwise the cached view is reused.
				if (mainViewMaps.get(PAGE_DOC) == null
						|| mainViewMaps.get(PAGE_DOC).get() == null) {
					FamilyDocView homeMain = new FamilyDocView(getActivity(), serviceId);
					mainViewMaps.put(PAGE_DOC,
								new SoftReference<View>(homeMain));
				}
				break;
			case PAGE_RECORD:
				if (mainViewMaps.get(PAGE_RECORD) == null
						|| mainViewMaps.get(PAGE_RECORD).get() == null) {
					mainViewMaps.put(PAGE_RECORD, new SoftReference<View>(
							new FamilyRecordView(getActivity(), serviceId)));
				}
				break;
			
			default:
				break;
			}
			// The view is read straight back from the cache and added to the container. That same
			// view is returned as the key object, which isViewFromObject compares by identity.
			View view = mainViewMaps.get(position).get();
			if (view != null) {
				container.addView(view);
			}
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only the view is removed from the container; its cache entry stays, so returning to
			// the page can reuse it.
			if (object instanceof View) {
				container.removeView((View) object);
			}
		}

	}

}
