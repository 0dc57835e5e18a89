/*
 * Stand-in for the WeChat SDK (the share service is not rebuilt): a request WeChat hands to the
 * app in a Bundle; only its transaction id is read (key "transaction" here).
 */
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

public class GetMessageFromWX {

	public static class Req {
		public String transaction;

		public Req(Bundle bundle) {
			if (bundle != null)
				transaction = bundle.getString("transaction");
		}
	}
}
