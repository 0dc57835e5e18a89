/*
 * Lets the user report an error in one book. The book's id, title, type and old-book flag come
 * from the launching intent, and LibraryController supplies a list of position labels, which are
 * laid out as toggle chips three to a row. Each chip's selected state is stored in boolList under
 * its index in that list, so one index ties a chip, its flag and its label together. Pressing ok
 * joins the selected labels and sends them with the free text through reportError. On success a
 * dialog is shown and then the screen closes; nothing is sent until at least one position is
 * picked.
 */
package com.bravitor.main.library;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravitor.controller.LibraryController;
import com.bravitor.http.Listener;
import com.bravitor.main.R;
import com.bravitor.pojo.ResultInfo;

import java.util.HashMap;
import java.util.List;

import org.canson.utils.QLToastUtils;

public class LibraryFixActivity extends Activity implements OnClickListener{
	private EditText fixEdit;
	private TextView titleText;
	private String bookTitle = "";
	private View loadingView;
	private int bookId;
	private LinearLayout layout;
	/**
	 * Labels from the last non-empty getPosition reply; it stays null until then, and while it is
	 * null ok only shows the choose-a-position toast.
	 */
	private List<String> list;
	private String bookType = "";
	/**
	 * Selection flag per label index, rebuilt by initPositionView; true means the chip is
	 * selected.
	 */
	private HashMap<Integer, Boolean> boolList;
	private boolean isOldBook = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fix_activity);
		// BookId falls back to 0 when the extra is absent; the type and title extras are read as
		// given.
		bookId = getIntent().getIntExtra("BookId", 0);
		bookTitle = getIntent().getStringExtra("BookTitle");
		isOldBook = getIntent().getBooleanExtra("isOldBook", false);
		bookType = getIntent().getStringExtra("BookType");
		// initView must run before initData, because the data callback uses loadingView and
		// layout, which are looked up there.
		initView();
		initData();
	}

	private void initView() {
		((TextView)findViewById(R.id.menu_title)).setText("报错通道");
		ImageView back = (ImageView)findViewById(R.id.menu_left);
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);
		back.setImageDrawable(getResources().getDrawable(R.drawable.library_detail_back));

		titleText = (TextView)findViewById(R.id.titleText);
		titleText.setText(bookTitle);
		fixEdit = (EditText)findViewById(R.id.fixEdit);
		layout = (LinearLayout)findViewById(R.id.position_view);
		findViewById(R.id.ok).setOnClickListener(this);
		loadingView = findViewById(R.id.loadingView);
	}
	
	private void initData() {
		loadingView.setVisibility(View.VISIBLE);
		// The callback hides the spinner whatever the status is; an empty reply leaves both the
		// chip area and list as they were.
		LibraryController.getPosition(this, bookType, isOldBook, new Listener<Integer, List<String>>() {
			@Override
			public void onCallBack(Integer status, List<String> reply) {
				loadingView.setVisibility(View.GONE);
				if (reply.size()>0) {
					initPositionView(reply);
					list = reply;
				}
			}
		});
	}
	/**
	 * The row count is the label count divided by three, rounded up: 7 labels give 7 / 3 = 2 with
	 * a remainder, so 3 rows, and the last row fills only its first chip.
	 */
	private void initPositionView(List<String> position) {
		boolList = new HashMap<>();
		// Removes rows from any earlier call so the chips are not added twice.
		layout.removeAllViews();
		int rowSize = 0;
		if (position.size()%3==0) {
			rowSize = position.size() / 3;
		} else	 {
			rowSize = position.size() / 3 + 1;
		}
		for (int i = 0; i < rowSize; i++) {
			// Each row layout holds three chip slots; the second and third are only made visible
			// below when a label exists for them.
			View contentView = LayoutInflater.from(this).inflate(R.layout.search_hot_item, null);
			layout.addView(contentView);
			
			final TextView text = (TextView) contentView.findViewById(R.id.search_hot1);
			text.setText(position.get(i*3).toString());
			// The index i*3 is both the map key and the view tag, so the click handler can find
			// its own flag.
			boolList.put(i*3, false);
			text.setTag(Integer.valueOf(i*3));
			text.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the old flag through the tag, stores its inverse, and paints from the
					// old value: a chip that was false becomes selected and gets titlebar_bg, one
					// that was true gets title_color again.
					Boolean select = boolList.get(Integer.parseInt(v.getTag().toString()));
					boolList.put(Integer.parseInt(v.getTag().toString()), !select);
					if (select) {
						text.setBackgroundResource(R.color.title_color);
					} else {
						text.setBackgroundResource(R.color.titlebar_bg);
					}
				}
			});
			
			// The third slot is only checked inside this block, so a row never shows a third chip
			// without a second.
			if (i*3+1<position.size()) {
				final TextView text1 = (TextView) contentView.findViewById(R.id.search_hot2);
				text1.setVisibility(View.VISIBLE);
				text1.setText(position.get(i*3+1).toString());
				boolList.put(i*3+1, false);
				text1.setTag(Integer.valueOf(i*3+1));
				text1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Boolean select = boolList.get(Integer.parseInt(v.getTag().toString()));
						boolList.put(Integer.parseInt(v.getTag().toString()), !select);
						if (select) {
							text1.setBackgroundResource(R.color.title_color);
						} else {
							text1.setBackgroundResource(R.color.titlebar_bg);
						}
					}
				});
				
				if (i*3+2<position.size()) {
					final TextView text2 = (TextView) contentView.findViewById(R.id.search_hot3);
					text2.setVisibility(View.VISIBLE);
					text2.setText(position.get(i*3+2).toString());
					boolList.put(i*3+2, false);
					text2.setTag(Integer.valueOf(i*3+2));
					text2.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Boolean select = boolList.get(Integer.parseInt(v.getTag().toString()));
							boolList.put(Integer.parseInt(v.getTag().toString()), !select);
							if (select) {
								text2.setBackgroundResource(R.color.title_color);
							} else {
								text2.setBackgroundResource(R.color.titlebar_bg);
							}
						}
					});
				}
			}
			
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_left:
			finish();
			break;
		case R.id.ok:
			// Selected labels are joined in list order with a trailing comma kept, e.g. indices 0
			// and 2 of A, B, C give "A,C,".
			String errorWhere = "";
			if (list!=null) {
				for (int i = 0; i < list.size(); i++) {
					if (boolList.get(i)) {
						errorWhere+=list.get(i)+",";
					}
				}
			}
			// An empty string means nothing was selected or no labels were loaded, and the request
			// is skipped.
			if (!errorWhere.equals("")) {
				loadingView.setVisibility(View.VISIBLE);
				// The free text from fixEdit may be empty; only a position is required.
				LibraryController.reportError(this, bookId, errorWhere, fixEdit.getText().toString(), new Listener<ResultInfo, Void>() {
					@Override
					public void onCallBack(ResultInfo status, Void reply) {
						loadingView.setVisibility(View.GONE);
						if (status.isSuccess()) {
							final ReportErrorSucDialog dialog = new ReportErrorSucDialog(LibraryFixActivity.this, null);
							dialog.show();
							// The success dialog is left on screen for 1000 ms, then it is dismissed
							// and the activity closes.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									dialog.dismiss();
									finish();
								}
							}, 1000);
						} else {
							// On failure only a toast is shown and the screen stays open, so the
							// user can submit again.
							QLToastUtils.showToast(LibraryFixActivity.this, "提交失败，请稍后再试");
						}
					}
				});
			} else {
				Toast.makeText(LibraryFixActivity.this, "请选择报错的位置!", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
}
