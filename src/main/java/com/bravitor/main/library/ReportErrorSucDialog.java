package com.bravitor.main.library;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;

import com.bravitor.main.R;

/**
 * Tells the user that an error report was sent. The listener (may be null) is told when the
 * dialog is dismissed.
 */
public class ReportErrorSucDialog extends Dialog {

	public ReportErrorSucDialog(Context context, DialogInterface.OnDismissListener dismissListener) {
		super(context);
		// Set in the constructor, so it fires however the dialog goes away: Back, an outside touch
		// or dismiss().
		setOnDismissListener(dismissListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the window feature request is rejected.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_report_error_suc);
	}
}
