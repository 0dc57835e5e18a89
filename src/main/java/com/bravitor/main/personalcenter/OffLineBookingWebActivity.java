/*
 * Hosts a Cordova page for offline booking from the app's bundled assets. onCreate stores the
 * contact name and phone passed in the starting intent. postParams hands them back as a map. The
 * static schatActivity field gives other code a handle on the instance that onCreate last ran in.
 */
package com.bravitor.main.personalcenter;

import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CordovaActivity;

public class OffLineBookingWebActivity extends CordovaActivity {
    /**
     * Holds an empty string only until onCreate runs; after that it is null if the intent had no
     * contactName extra.
     */
    private String contactName = "";
    private String contactPhone = "";
    /**
     * Assigned in onCreate, so it stays null until the first instance is created and then points
     * at the newest one.
     */
    public static OffLineBookingWebActivity schatActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        schatActivity = this;
        Intent intent = getIntent();
        contactName = intent.getStringExtra("contactName");
        contactPhone = intent.getStringExtra("contactPhone");
        loadUrl("file:///android_asset/www/personalCenter/OffLineBooking/Off-Line-Booking.html");

    }

    /**
     * Builds a new map on each call with the keys contactName and contactPhone, holding whatever
     * onCreate read from the intent.
     */
    public Map<String, Object> postParams() {
        Map<String, Object>  map = new HashMap<String, Object>();
        map.put("contactName", contactName);
        map.put("contactPhone", contactPhone);
        return map;
    }
}
