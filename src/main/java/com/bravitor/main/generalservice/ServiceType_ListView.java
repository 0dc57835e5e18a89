package com.bravitor.main.generalservice;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The two category lists of GeneralServiceLableActivity (listView and subListView in its layout).
 */
public class ServiceType_ListView extends ListView {

	/**
	 * Layout inflation calls this two-argument constructor.
	 */
	public ServiceType_ListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
