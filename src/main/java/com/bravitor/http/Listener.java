package com.bravitor.http;

/**
 * 请求回调: the controllers hand the result to onCallBack unless the listener is cancelled.
 */
public abstract class Listener<A, B> {
	/**
	 * Read only through isCancel; subclasses set it, and nothing here resets it.
	 */
	protected boolean cancel;

	public abstract void onCallBack(A status, B reply);

	public boolean isCancel() {
		return cancel;
	}
}
