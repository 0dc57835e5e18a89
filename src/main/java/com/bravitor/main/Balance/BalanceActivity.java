/*
 * Shows the wallet balance, taking the text from the intent's "balance" extra when the caller has
 * one and otherwise fetching the personal-center data; the header back button closes it and the
 * cash button opens CashActivity.
 */
package com.bravitor.main.Balance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bravitor.controller.PersonalCenterController;
import com.bravitor.http.Listener;
import com.bravitor.main.Case.CashActivity;
import com.bravitor.main.R;

import java.util.Map;

/**
 * 钱包余额: shows the balance it is given (extra "balance"); opened without one, it asks the
 * server. 提现 opens CashActivity.
 */
public class BalanceActivity extends Activity implements View.OnClickListener {
	private TextView balance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_balance);
		balance = (TextView) findViewById(R.id.balance_money);
		findViewById(R.id.header).findViewById(R.id.head_back).setOnClickListener(this);
		findViewById(R.id.balance_cash).setOnClickListener(this);
		// An empty string still counts as given, so only a missing extra triggers the network
		// request.
		String given = getIntent().getStringExtra("balance");
		if (given != null) {
			balance.setText(given);
		} else {
			PersonalCenterController.getPersonCenter(this, new Listener<Integer, Map<String, Object>>() {
				@Override
				public void onCallBack(Integer status, Map<String, Object> reply) {
					// Only a positive status updates the text, and the balance is printed with
					// ".0" removed, so 12.0 shows as 12.
					if (status > 0)
						balance.setText(reply.get("balance").toString().replace(".0", ""));
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			finish();
			break;
		case R.id.balance_cash:
			startActivity(new Intent(this, CashActivity.class));
			break;
		default:
			break;
		}
	}
}
