package com.bravitor.clientUpdate;

import android.content.Context;

/**
 * 升级进度对话框: the framework's AlertDialog with a public constructor.
 */
public class AlertDialog extends android.app.AlertDialog {

	/**
	 * The framework's AlertDialog constructors are protected, so this subclass makes the
	 * context-only one public.
	 */
	public AlertDialog(Context context) {
		super(context);
	}
}
