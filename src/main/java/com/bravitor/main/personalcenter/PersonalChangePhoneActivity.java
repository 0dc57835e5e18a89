/*
 * Changes the account's phone number in two steps, shown as two layouts. First the password is
 * checked: the salt for the current phone is fetched with UserLoginController.getSalt, appended to
 * the typed password and sent to PersonalCenterController.turnPhoneCheckpw. On success, layout 1
 * is hidden and layout 2 shown. There the user asks for a verification code for the new number,
 * which starts the button's timer on success, and then confirms. Confirming fetches the salt again
 * and sends password plus salt, the new number and the code to changePhone. On success the new
 * number goes back to the caller under result code 200, the success screen opens and this activity
 * finishes.
 */
package com.bravitor.main.personalcenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.bravitor.controller.PersonalCenterController;
import com.bravitor.controller.UserLoginController;
import com.bravitor.http.Listener;
import com.bravitor.main.R;

import org.canson.view.VerificationButton.Verificationbutton;

/*
 * 更改电话号码
 */

public class PersonalChangePhoneActivity extends Activity {
    
    private EditText changePhone2_checknum;
    /**
     * phone is the current number from the intent and is the key for both salt requests.
     */
    private String token, phone;
    /**
     * Copied from the inputs at the start of every click handled by onClick, and the next button
     * also sets password, so they hold the values from the latest click.
     */
    private String checkNum, password;
    private EditText changPhone_password, changPhone2_phone;
    /**
     * Given to setResult, so the caller receives 200 rather than RESULT_OK.
     */
    private final int CHANGEPHONE_REQUEST_OK = 200;
    /**
     * The new number typed in layout 2, as opposed to phone, the current one.
     */
    private String phoneNum;
    private Verificationbutton button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_change_phone);
        // initView reads the extras and binds the inputs and buttons that the handlers below rely
        // on.
        initView();

        findViewById(R.id.changPhone_next).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // An empty password only shows a toast and sends no request.
                        if (!changPhone_password.getText().toString()
                                .equals("")) {
                            // The nested callbacks read this field when they run, so they use its
                            // value at that moment, not at the time of the click.
                            password = changPhone_password.getText().toString();

                            // 调用接口检查原密码是否正确，成功则打开第二个layout
                            UserLoginController.getSalt(
                                    PersonalChangePhoneActivity.this, phone,
                                    new Listener<Integer, String>() {

                                        @Override
                                        public void onCallBack(Integer status,
                                                String reply) {
                                            // If the salt request gets a status of zero or below,
                                            // nothing is shown and the screen stays on layout 1.
                                            if (status > 0) {
                                            	// The server's salt is appended to the typed
                                            	// password; for example, password abc with salt xyz
                                            	// gives abcxyz, and that string is what the check
                                            	// receives.
                                            	String  passwordsalt = password + reply;
                                                PersonalCenterController.turnPhoneCheckpw(
                                                        PersonalChangePhoneActivity.this,
                                                        passwordsalt,
                                                        new Listener<Integer, String>() {

                                                            @Override
                                                            public void onCallBack(
                                                                    Integer status,
                                                                    String reply) {
                                                                // On a positive status layout 2 replaces layout 1;
                                                                // the password stays in changPhone_password and is
                                                                // read again by the confirm step.
                                                                if (status > 0) {
                                                                    Toast.makeText(
                                                                            PersonalChangePhoneActivity.this,
                                                                            reply,
                                                                            Toast.LENGTH_SHORT)
                                                                            .show();
                                                                    findViewById(
                                                                            R.id.changePhone_layou1)
                                                                            .setVisibility(
                                                                                    View.GONE);
                                                                    findViewById(
                                                                            R.id.changePhone_layou2)
                                                                            .setVisibility(
                                                                                    View.VISIBLE);                                                                    
                                                                } else {
                                                                    Toast.makeText(
                                                                            PersonalChangePhoneActivity.this,
                                                                            reply,
                                                                            Toast.LENGTH_SHORT)
                                                                            .show();
                                                                }
                                                            }
                                                        });
                                            }

                                        }

                                    });

                        } else {
                            Toast.makeText(PersonalChangePhoneActivity.this,
                                    "密码不能为空", Toast.LENGTH_SHORT).show();
                        }

                    }
                });

    }

    /**
     * Binds the views of both layouts at once, so moving between steps only changes visibility.
     */
    private void initView() {
        token = getIntent().getStringExtra("token");
        phone = getIntent().getStringExtra("phone");
        changPhone_password = (EditText) findViewById(R.id.changPhone_password);
        changPhone_password.setFocusable(true);
        findViewById(R.id.header).findViewById(R.id.head_back)
                .setOnClickListener(new onClick());

        // 获取验证码按钮
        button = (Verificationbutton) findViewById(R.id.changePhone_getcheckNum);
        // The verification, back and confirm buttons share one onClick instance type, while the
        // next button has its own handler in onCreate.
        button.setOnClickListener(new onClick());
        findViewById(R.id.changPhone2_ok).setOnClickListener(new onClick());

        changPhone2_phone = (EditText) findViewById(R.id.changPhone2_phone);
        changePhone2_checknum = (EditText) findViewById(R.id.changePhone2_checknum);

    }

    /**
     * Before switching on the view id, this snapshots password, new number and code from the three
     * inputs, so every branch, back included, refreshes those fields.
     */
    class onClick implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            password = changPhone_password.getText().toString();

            phoneNum = changPhone2_phone.getText().toString();
            checkNum = changePhone2_checknum.getText().toString();
            switch (view.getId()) {
            case R.id.head_back:
                finish();
                break;

            // 获取验证码
            case R.id.changePhone_getcheckNum:
                // Only an empty number is rejected here; no format check is made before sending.
                if (!phoneNum.equals("")) {
                    UserLoginController.sendMobilevalidateCode(
                            PersonalChangePhoneActivity.this, phoneNum, 1,
                            new Listener<Integer, String>() {

                                @Override
                                public void onCallBack(Integer status,
                                        String reply) {
                                    // Status 1 starts the countdown and shows the reply, -1 shows
                                    // the reply, -2 shows a fixed network-or-server error text,
                                    // and any other status does nothing.
                                    if (status == 1) {
                                        button.startTimer();
                                        Toast.makeText(
                                                PersonalChangePhoneActivity.this,
                                                reply, Toast.LENGTH_SHORT)
                                                .show();
                                    } else if (status == -1) {
                                        Toast.makeText(
                                                PersonalChangePhoneActivity.this,
                                                reply, Toast.LENGTH_SHORT)
                                                .show();
                                    } else if (status == -2) {
                                        Toast.makeText(
                                                PersonalChangePhoneActivity.this,
                                                "网络连接失败或服务器异常",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                } else {
                    Toast.makeText(PersonalChangePhoneActivity.this, "请输入有效的手机号码",
                            Toast.LENGTH_SHORT).show();
                }

                break;

            // 确定
            case R.id.changPhone2_ok:
                // No inputs are checked before these requests; an empty number or code is sent as
                // it is, and the salt is fetched again instead of reusing the first one.
                UserLoginController.getSalt(PersonalChangePhoneActivity.this,
                        phone, new Listener<Integer, String>() {

                            @Override
                            public void onCallBack(Integer status, String reply) {
                                // A salt status of zero or below is reported to the user as a
                                // username that does not exist.
                                if (status > 0) {
                                	Log.v("hhhh", "reply---->" +reply);
                                	// Same joining as in the password check: typed password
                                	// followed by the salt.
                                	String  passwordsalt = password + reply;
                                    PersonalCenterController.changePhone(
                                            PersonalChangePhoneActivity.this,
                                            passwordsalt, phoneNum, checkNum,
                                            new Listener<Integer, String>() {

                                                @Override
                                                public void onCallBack(
                                                        Integer status,
                                                        String reply) {
                                                    // On success the result intent carries the new
                                                    // number under the key phone with code 200, set
                                                    // before finish so the caller receives it.
                                                    if (status > 0) {
                                                    	Intent intent = new Intent();
                                                    	intent.putExtra("phone", phoneNum);
                                                    	setResult(CHANGEPHONE_REQUEST_OK, intent);
                                                        Toast
                                                                .makeText(
                                                                        PersonalChangePhoneActivity.this,
                                                                        reply,
                                                                        Toast.LENGTH_SHORT)
                                                                .show();
                                                        // The success screen starts and this activity
                                                        // finishes, so leaving the success screen returns to
                                                        // the screen that opened this one.
                                                        startActivity(new Intent(
                                                                PersonalChangePhoneActivity.this,
                                                                PersonalChangePhoneOkActivity.class));
                                                        finish();
                                                    } else {
                                                        // On failure only the reply is shown, and the user
                                                        // can fix the number or code and confirm again.
                                                        Toast
                                                                .makeText(
                                                                        PersonalChangePhoneActivity.this,
                                                                        reply,
                                                                        Toast.LENGTH_SHORT)
                                                                .show();
                                                    }
                                                }
                                            });
                                } else {
                                    Toast.makeText(
                                            PersonalChangePhoneActivity.this,
                                            "用户名不存在", Toast.LENGTH_SHORT)
                                            .show();
                                }
                            }
                        });

                break;
            }
        }

    }

}
