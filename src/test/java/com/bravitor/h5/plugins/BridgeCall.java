package com.bravitor.h5.plugins;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.robolectric.Robolectric;

/** One call of the page's script to the plugin, made as Cordova makes it; records what comes back. */
public class BridgeCall extends CallbackContext {
	/** The results the page would receive (Cordova drops any result after the final one). */
	public final List<PluginResult> results = new ArrayList<PluginResult>();
	/**
	 * What the plugin's execute returned for this call.
	 */
	public boolean handled;

	private BridgeCall(CordovaWebView webView) {
		// A fixed callback id; the tests tell calls apart by instance, not by id.
		super("JhtCordovaPluginBridge1", webView);
	}

	@Override
	public synchronized void sendPluginResult(PluginResult result) {
		// Checked before super, because super marks the call finished when the result is final.
		if (!isFinished())
			results.add(result);
		super.sendPluginResult(result);
	}

	/** The first result's text (a string result) or JSON (an object result). */
	public String text() {
		// Throws IndexOutOfBoundsException when nothing has been sent yet.
		return results.get(0).getMessageType() == PluginResult.MESSAGE_TYPE_STRING ? results.get(0).getStrMessage()
				: results.get(0).getMessage();
	}

	/**
	 * Starts the web screen and tells Cordova its page has loaded: Robolectric's WebView never
	 * reports it, and Cordova would show its load-error dialog 20 s later, in whichever test runs then.
	 */
	public static <T extends CordovaActivity> T open(Class<T> type, Intent intent) throws Exception {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		WebView view = (WebView) appView(activity).getView();
		String url = shadowOf(view).getLastLoadedUrl();
		// Reported as started, then finished, in the order a real load does.
		shadowOf(view).getWebViewClient().onPageStarted(view, url, null);
		shadowOf(view).getWebViewClient().onPageFinished(view, url);
		return activity;
	}

	public static CordovaWebView appView(CordovaActivity activity) throws Exception {
		// appView is private in CordovaActivity, so it is reached by reflection.
		Field f = CordovaActivity.class.getDeclaredField("appView");
		f.setAccessible(true);
		return (CordovaWebView) f.get(activity);
	}

	/**
	 * Runs the action the way Cordova's exec does: the plugin found under its feature name in the
	 * activity's plugin manager, the page's arguments as JSON text, on a thread of its own (the
	 * WebView's JavaBridge thread); then lets the main looper run what was posted to it.
	 */
	public static BridgeCall exec(CordovaActivity activity, final String action, final String args) throws Exception {
		CordovaWebView webView = appView(activity);
		// The plugin is looked up under its feature name; a wrong name gives null and the call
		// throws.
		final CordovaPlugin plugin = webView.getPluginManager().getPlugin("JhtCordovaPluginBridge");
		final BridgeCall call = new BridgeCall(webView);
		// An array so the thread can hand its exception back to the test.
		final Exception[] thrown = new Exception[1];
		Thread bridge = new Thread(new Runnable() {
			public void run() {
				try {
					call.handled = plugin.execute(action, args, call);
				} catch (Exception e) {
					thrown[0] = e;
				}
			}
		}, "JavaBridge");
		bridge.start();
		// join makes the call synchronous. Idling afterwards runs only what the plugin posted to
		// the main thread.
		bridge.join();
		// Rethrown on the test thread so the test fails with the plugin's own exception.
		if (thrown[0] != null)
			throw thrown[0];
		shadowOf(Looper.getMainLooper()).idle();
		return call;
	}
}
