/*
 * Runs a withdrawal from the wallet balance through the cash form against the backend after a
 * sign-in. openCash waits for the balance to load, taps the cash row, checks that the form was
 * started and builds it from that intent. The first test submits an incomplete and then a complete
 * form and checks the finished panel, the server's balance and its withdrawal record; the second
 * starts from a zero balance and expects the form to stay.
 */
package com.bravitor.main.Case;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bravitor.BackendTest;
import com.bravitor.main.Balance.BalanceActivity;
import com.bravitor.main.R;

import org.json.simple.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class WalletTest extends BackendTest {

	@Before
	public void setUp() {
		signIn();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private CashActivity openCash() {
		BalanceActivity b = Robolectric.buildActivity(BalanceActivity.class).setup().get();
		// Waits until the balance has been filled in from the server before tapping the cash row.
		waitFor(() -> text(b.getWindow().getDecorView(), R.id.balance_money).length() > 0);
		b.findViewById(R.id.balance_cash).performClick();
		Intent next = shadowOf(b).getNextStartedActivity();
		assertEquals(CashActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(CashActivity.class, next).setup().get();
	}

	/**
	 * Each form row is an included layout whose EditText has the same id, so the row is found
	 * first and then the field inside it.
	 */
	private static void fill(CashActivity c, String bank, String name, String num) {
		((EditText) c.findViewById(R.id.cash_bank).findViewById(R.id.cash_item_EditText)).setText(bank);
		((EditText) c.findViewById(R.id.cash_name).findViewById(R.id.cash_item_EditText)).setText(name);
		((EditText) c.findViewById(R.id.cash_num).findViewById(R.id.cash_item_EditText)).setText(num);
	}

	/** J7: the balance leads to the cash form; an incomplete form is refused; the whole balance is paid out. */
	@Test
	public void withdrawFromBalance() {
		CashActivity c = openCash();
		fill(c, "工商银行广州开发区支行", "王明", "");
		c.findViewById(R.id.submit).performClick();
		// An empty card number alone makes the form refuse.
		assertEquals("请正确填写", ShadowToast.getTextOfLatestToast());
		fill(c, "工商银行广州开发区支行", "王明", "6222020200112233");
		c.findViewById(R.id.submit).performClick();
		View done = c.findViewById(R.id.cashactivity_item_finish);
		waitFor(() -> done.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, c.findViewById(R.id.cashactivity_item_ready).getVisibility());
		// The finished panel shows only the card's last four digits, the whole balance 256.50 and
		// the bank.
		assertEquals("尾号2233", text(done, R.id.bank_code));
		assertEquals("256.50", text(done, R.id.money));
		assertEquals("工商银行广州开发区支行", text(done, R.id.bank));
		JSONObject user = backend.find("users", "id", 1);
		// The server keeps the balance as text, "0" once all of it is paid out; the withdrawal
		// record stores the card under the key acount.
		assertEquals("0", user.get("balance"));
		assertEquals("6222020200112233", ((JSONObject) backend.table("wallet", "withdrawals").get(0)).get("acount"));
		done.findViewById(R.id.finish).performClick();
		assertTrue(c.isFinishing());
	}

	/** J7: with nothing left to withdraw the form stays, and the balance shows 0. */
	@Test
	public void nothingToWithdraw() {
		// Set on the server before the screen opens, so the balance it loads is already zero.
		backend.find("users", "id", 1).put("balance", "0");
		CashActivity c = openCash();
		fill(c, "招商银行", "王明", "6225880011223344");
		c.findViewById(R.id.submit).performClick();
		waitFor(() -> c.findViewById(R.id.loadingView).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, c.findViewById(R.id.cashactivity_item_ready).getVisibility());
		assertTrue(backend.table("wallet", "withdrawals").isEmpty());
	}
}
