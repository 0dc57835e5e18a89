/*
 * Stand-in for the WeChat SDK (the share service is not rebuilt): a text to share.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {
	public String text;
}
