/*
 * Collects a bank name, account holder name and card number for a cash withdrawal and sends them
 * through PersonalCenterController.withdrawCash. If the returned status is positive, it swaps the
 * form for a result panel filled from the reply. onCreate wires the back button, then init_ready
 * finds the three inputs and hooks up submit, then initView sets the row labels and hints. Both
 * methods work on the same three rows, and each row reuses one item layout holding cash_item_text
 * and cash_item_EditText. After a successful withdrawal, the static Handlers of MainFragment and
 * SelfFragment, when set, are sent UPDATE_DOCTOR_INFO so those screens reload.
 */
package com.bravitor.main.Case;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bravitor.controller.PersonalCenterController;
import com.bravitor.http.Listener;
import com.bravitor.main.R;
import com.bravitor.main.fragment.MainFragment;
import com.bravitor.main.fragment.SelfFragment;

import java.util.List;

import org.canson.QLConstant;

public class CashActivity extends Activity implements OnClickListener{
	
	//准备提现
	EditText bank;
	EditText mname;
	EditText num;
	View submit;
	View view;
	View item_ready;
	
	//提现成功
	String bankCardno;	//银行卡后四位
	String money;	//提现余额
	String mbank;	//开户银行	
	View finish;
	View item_finish;	
	View back;
	
	String name;
	String bankName;
	String acount;
	String token = QLConstant.token;
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView, because Android rejects window
		// features once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cashactivity);		
		
		back = findViewById(R.id.back);
		back.setOnClickListener(this);
		
		init_ready();
		initView();
	}
	
	public void init_ready(){
		//准备提现
		item_ready = findViewById(R.id.cashactivity_item_ready);
		
		//开户银行
		bank = (EditText) item_ready.findViewById(R.id.cash_bank).findViewById(R.id.cash_item_EditText);
		
		//姓名
		mname = (EditText) item_ready.findViewById(R.id.cash_name).findViewById(R.id.cash_item_EditText);
		
		//卡号
		num = (EditText)item_ready.findViewById(R.id.cash_num).findViewById(R.id.cash_item_EditText);
		num.setInputType(InputType.TYPE_CLASS_NUMBER);
		
		
		
		//提交
		submit = item_ready.findViewById(R.id.submit);
		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only fully empty fields are rejected, so input made only of spaces is submitted.
				if (bank.getText().toString().equals("") 
						|| mname.getText().toString().equals("") 
						|| num.getText().toString().equals("")) {
					
					Toast.makeText(CashActivity.this, "请正确填写", 1000).show();
				}else {
					// The loading overlay stays up until the callback, which hides it whatever the
					// status is.
					findViewById(R.id.loadingView).setVisibility(View.VISIBLE);
					
					bankName=bank.getText().toString();
					acount=num.getText().toString();
					name=mname.getText().toString();
					PersonalCenterController.withdrawCash(CashActivity.this, bankName, acount, name, new Listener<Integer, List<String>>() {						
						@Override
						public void onCallBack(Integer status, List<String> reply) {
							findViewById(R.id.loadingView).setVisibility(View.GONE);
							// On success the reply is read by position: index 0 is the card's last
							// four digits, index 1 the amount and index 2 the bank, so it must
							// hold at least three strings. A status of zero or less leaves the
							// form visible and shows no message.
							if (status > 0) {
								
								bankCardno = reply.get(0);
								money = reply.get(1);
								mbank = reply.get(2);
								
								//隐藏填写box
								item_ready.setVisibility(View.GONE);
								
								//初始化提现成功box
								init_finish();
								
								//显示提现成功box
								item_finish.setVisibility(View.VISIBLE);
								
								//更新界面资料
								//更新主页
								if(MainFragment.mHandler!=null)
									MainFragment.mHandler.sendEmptyMessage(MainFragment.UPDATE_DOCTOR_INFO);
								
								//更新个人中心
								if(SelfFragment.mhandler!=null)
									SelfFragment.mhandler.sendEmptyMessage(SelfFragment.UPDATE_DOCTOR_INFO);
							}
							
						}
					});
				}
				
			}
		});
	}
	
	//提现成功
	public void init_finish(){
		
		// Has to run after the success callback has set bankCardno, money and mbank, because it
		// copies those fields into the result views.
		item_finish = findViewById(R.id.cashactivity_item_finish);
		
		TextView bank_code=(TextView) item_finish.findViewById(R.id.bank_code);
		// The card suffix gets a fixed prefix, so a reply of "1234" is shown as the prefix
		// followed by 1234.
		bank_code.setText("尾号"+bankCardno);
		
		TextView bank_money=(TextView) item_finish.findViewById(R.id.money);
		bank_money.setText(money);
		
		TextView bank=(TextView) item_finish.findViewById(R.id.bank);
		bank.setText(mbank);
		
		//完成
		finish = item_finish.findViewById(R.id.finish);
		finish.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Only sets the visible label and hint of each row; the card number row gets a label but no
	 * hint.
	 */
	private void initView() {
		//"开户银行"
		view=findViewById(R.id.cash_bank);
		TextView use = (TextView) view.findViewById(R.id.cash_item_text);
		use.setText("开户银行");	
		//提示语
		EditText content=(EditText) view.findViewById(R.id.cash_item_EditText);
		content.setHint("如：工商银行广州开发区支行");
		
	    //"姓名"
		view=findViewById(R.id.cash_name);
		TextView days = (TextView) view.findViewById(R.id.cash_item_text);
		days.setText("姓名");
		
		//提示语
		content=(EditText) view.findViewById(R.id.cash_item_EditText);
		content.setHint("请输入银行卡号对应卡主姓名");
				
		//"卡号"
		view=findViewById(R.id.cash_num);
		TextView number = (TextView) view.findViewById(R.id.cash_item_text);
		number.setText("卡号");

	}
	@Override
	public void onClick(View v) {
		// The activity registers itself only on the header back view, so any click here closes the
		// screen.
		finish();
	}
}
