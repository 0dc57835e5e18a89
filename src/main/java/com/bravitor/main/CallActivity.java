/*
 * A dialog-styled screen that sets the call type. Each of the three options shows the loading view
 * and sends setCallType with code 30, 20 or 10. On the reply, it shows the server message, and
 * only for result code 0 stores call_type 2, 1 or 0 in QLConstant. It then asks MainFragment to
 * refresh and closes, whether or not the request succeeded.
 */
package com.bravitor.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bravitor.controller.MainFragmentController;
import com.bravitor.http.Listener;
import com.bravitor.main.fragment.MainFragment;
import com.bravitor.pojo.ResultInfo;

import org.canson.QLConstant;
import org.canson.utils.QLToastUtils;

public class CallActivity extends Activity implements OnClickListener{

    private TextView call1,call2,call3;
    private View loadingView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android rejects window feature requests once content
        // has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.call_dialog);

        //得到当前屏幕的尺寸
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();

        //获取对话框布局的参数设置对象，进行相应的修改
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // Only the width is changed, so a screen 1080 px wide gives a dialog 756 px wide.
        p.width = (int) (d.getWidth() * 0.7);    //宽度为屏幕的0.7倍
        // Changes to the params object take effect only when it is passed back to the window.
        getWindow().setAttributes(p);
        //居中显示
        getWindow().setGravity(Gravity.CENTER);

        initView();
    }

    private void initView(){
        call1 = (TextView)findViewById(R.id.call1);
        call2 = (TextView)findViewById(R.id.call2);
        call3 = (TextView)findViewById(R.id.call3);
        call1.setOnClickListener(this);
        call2.setOnClickListener(this);
        call3.setOnClickListener(this);
        // Stays hidden until a choice is made; every option shows it and hides it again in its
        // callback.
        loadingView = findViewById(R.id.loadingView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.call1:
                loadingView.setVisibility(View.VISIBLE);
                // Code 30 maps to call_type 2, code 20 to 1, and code 10 to 0.
                MainFragmentController.setCallType(this,30, new Listener<ResultInfo, Void>() {
                    @Override
                    public void onCallBack(ResultInfo status, Void reply) {
                        loadingView.setVisibility(View.GONE);
                        QLToastUtils.showToast(CallActivity.this,status.getMsg());
                        // Any nonzero code leaves call_type unchanged, but the message, the
                        // refresh and the close still happen.
                        if (status.getCode() == 0){
                            QLConstant.call_type = 2;
                        }


                        // mHandler is static and may be null, for example when no MainFragment has
                        // set it up, so the refresh is skipped.
                        if (MainFragment.mHandler != null){
                            MainFragment.mHandler.sendEmptyMessage(MainFragment.UPDATE_CALL_TYPE);
                        }
                        // The dialog closes only from the reply callback, so it stays open with
                        // the loading view until the server answers.
                        CallActivity.this.finish();
                    }
                });
                break;
            case R.id.call2:
                loadingView.setVisibility(View.VISIBLE);
                MainFragmentController.setCallType(this,20, new Listener<ResultInfo, Void>() {
                    @Override
                    public void onCallBack(ResultInfo status, Void reply) {
                        loadingView.setVisibility(View.GONE);
                        QLToastUtils.showToast(CallActivity.this,status.getMsg());
                        if (status.getCode() == 0){
                            QLConstant.call_type = 1;
                        }
                        if (MainFragment.mHandler != null){
                            MainFragment.mHandler.sendEmptyMessage(MainFragment.UPDATE_CALL_TYPE);
                        }
                        CallActivity.this.finish();
                    }
                });
                break;
            case R.id.call3:
                loadingView.setVisibility(View.VISIBLE);
                MainFragmentController.setCallType(this,10, new Listener<ResultInfo, Void>() {
                    @Override
                    public void onCallBack(ResultInfo status, Void reply) {
                        loadingView.setVisibility(View.GONE);
                        QLToastUtils.showToast(CallActivity.this,status.getMsg());
                        if (status.getCode() == 0){
                            QLConstant.call_type = 0;
                        }
                        if (MainFragment.mHandler != null){
                            MainFragment.mHandler.sendEmptyMessage(MainFragment.UPDATE_CALL_TYPE);
                        }
                        CallActivity.this.finish();
                    }
                });
                break;
        }
    }
}
