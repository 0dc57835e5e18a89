/*
 * Stand-in for the QQ SDK (the share service is not rebuilt): how a share's outcome is reported.
 */
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
