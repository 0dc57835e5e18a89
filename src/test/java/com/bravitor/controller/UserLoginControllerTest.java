package com.bravitor.controller;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.bravitor.BackendTest;
import com.bravitor.http.Listener;

import java.util.List;

import org.canson.utils.QLStringUtils;
import org.junit.Test;

public class UserLoginControllerTest extends BackendTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	private Integer status;
	private Object reply;

	private <T> Listener<Integer, T> capture() {
		status = null;
		return new Listener<Integer, T>() {
			@Override
			public void onCallBack(Integer s, T r) {
				status = s;
				reply = r;
			}
		};
	}

	@Test
	public void unknownLoginNameHasNoSalt() {
		UserLoginController.getSalt(ctx, "13999999999", capture());
		waitFor(() -> status != null);
		assertEquals(-1, (int) status);
	}

	@Test
	public void wrongPasswordIsRefused() {
		UserLoginController.getSalt(ctx, "13800000001", this.<String>capture());
		waitFor(() -> status != null);
		assertEquals(1, (int) status);
		String salt = (String) reply;
		UserLoginController.userLogin(ctx, "13800000001", "654321" + salt, this.<List<String>>capture());
		waitFor(() -> status != null);
		assertEquals(-1, (int) status);
		assertEquals("密码错误", ((List<?>) reply).get(0));
		assertEquals("416a903d7521048c970c8388821b30c6", QLStringUtils.getMD5Str("123456" + salt));
	}

	@Test
	public void wrongSmsCodeIsRefused() {
		UserLoginController.sendMobilevalidateCode(ctx, "13700000007", 1, this.<String>capture());
		waitFor(() -> status != null);
		assertEquals(1, (int) status);
		String wrong = backend.smsCode("13700000007", "1").equals("000000") ? "111111" : "000000";
		UserLoginController.checkMobilevalidateCode(ctx, "13700000007", 1, wrong, this.<String>capture());
		waitFor(() -> status != null);
		assertEquals(-1, (int) status);
		assertEquals("验证码错误", reply);
	}

	@Test
	public void noServerGivesNetworkFailure() {
		backend.stop();
		UserLoginController.getSalt(ctx, "13800000001", capture());
		waitFor(() -> status != null);
		assertEquals(-2, (int) status);
	}
}
