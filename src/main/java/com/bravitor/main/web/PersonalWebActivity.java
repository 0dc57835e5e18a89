/*
 * Cordova activity whose onCreate sets up Cordova and then loads the configured launch URL into
 * its web view.
 */
package com.bravitor.main.web;

import android.content.Intent;
import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

public class PersonalWebActivity extends CordovaActivity
{

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String data = intent.getStringExtra("data");
    	
        PersonalWebActivity.this.loadUrl(launchUrl);
    }
}
