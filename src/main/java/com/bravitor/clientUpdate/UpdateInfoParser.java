/*
 * Reads an update descriptor as UTF-8 XML with a pull parser and copies the text of the version,
 * description, apkurl and forceUpdate elements into a new UpdateInfo. Other tags are ignored, and
 * any missing element leaves its field unset.
 */
package com.bravitor.clientUpdate;

import android.util.Xml;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class UpdateInfoParser {

	public static UpdateInfo getUpdateInfo(InputStream is) throws Exception {
		UpdateInfo info = new UpdateInfo();
		XmlPullParser xmlPullParser = Xml.newPullParser();
		xmlPullParser.setInput(is, "utf-8");
		int type = xmlPullParser.getEventType();
		// nextText leaves the parser on the matching end tag, so next() moves past it. If a tag
		// repeats, its last value wins.
		while (type != XmlPullParser.END_DOCUMENT) {
			switch (type) {
			case XmlPullParser.START_TAG:
				if (xmlPullParser.getName().equals("version")) {
					info.setVersion(xmlPullParser.nextText());
				} else if (xmlPullParser.getName().equals("description")) {
					info.setDescription(xmlPullParser.nextText());
				} else if (xmlPullParser.getName().equals("apkurl")) {
					info.setUrl(xmlPullParser.nextText());
				} else if (xmlPullParser.getName().equals("forceUpdate")) {
					info.setForceUpdate(xmlPullParser.nextText());
				}
				break;
			}
			type = xmlPullParser.next();
		}
		return info;
	}
}
