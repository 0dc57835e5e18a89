/*
 * Stand-in for the maker's org.canson library, which no registry serves: the "get code" button.
 * startTimer disables it and counts down 60 seconds on the main looper ("60秒后重发" ...), then
 * enables it again with its own text; onDestroy stops the countdown.
 */
package org.canson.view.VerificationButton;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.Button;

public class Verificationbutton extends Button {
	private static final int SECONDS = 60;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private CharSequence text;
	private int left;
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (left == 0) {
				setText(text);
				setEnabled(true);
				return;
			}
			setText(left + "秒后重发");
			left--;
			handler.postDelayed(this, 1000);
		}
	};

	public Verificationbutton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Verificationbutton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void startTimer() {
		handler.removeCallbacks(tick);
		if (left == 0)
			text = getText();
		left = SECONDS;
		setEnabled(false);
		tick.run();
	}

	public void onDestroy() {
		handler.removeCallbacks(tick);
	}
}
