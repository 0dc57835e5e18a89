/*
 * Shows the success screen after a phone change. Both the header back button and the screen's own
 * back button just finish the activity, returning to whatever sits beneath it in the task.
 */
package com.bravitor.main.personalcenter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.bravitor.main.R;

/**
 * 手机变更成功
 * 
 * 
 * 
 */
public class PersonalChangePhoneOkActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_change_phone_ok);

        findViewById(R.id.header).findViewById(R.id.head_back)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        // This button does the same as the header back button above.
        findViewById(R.id.changPhoneOk_back).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

    }

}
