package com.bravitor.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bravitor.main.R;
import com.bravitor.main.fragment.ImusicMainFragment;
import com.bravitor.main.information.DetailsActivity;

/**
 * 主界面: hosts the two tabs of ImusicMainFragment; the extra TO_USER_CENTER opens the "me" tab.
 */
public class MainActivity extends Activity {
	/** The live main screen, so that the home list can open a post from a static call. */
	private static MainActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The newest MainActivity replaces any older one here.
		instance = this;
		boolean toUserCenter = getIntent().getBooleanExtra("TO_USER_CENTER", false);
		getFragmentManager().beginTransaction()
				.replace(R.id.main_content, new ImusicMainFragment(toUserCenter)).commit();
	}

	@Override
	protected void onDestroy() {
		// Clear the slot only if it still points here; a newer instance may already hold it.
		if (instance == this)
			instance = null;
		super.onDestroy();
	}

	/** 打开帖子详情 */
	public static void startDetails(String bbsId) {
		// With no live main screen the call does nothing.
		if (instance == null)
			return;
		Intent intent = new Intent(instance, DetailsActivity.class);
		intent.putExtra("bbsId", bbsId);
		instance.startActivity(intent);
	}
}
