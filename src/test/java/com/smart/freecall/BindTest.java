/*
 * Robolectric tests for binding the local number from the More tab. One test runs the full flow
 * with the code the test server issued, then checks the local Constant cell, the flipper page and
 * the server's user record. The other walks the input checks in order, then submits a wrong code
 * and checks that nothing was bound locally or on the server.
 */
package com.smart.freecall;

import static com.smart.freecall.MoreTest.open;
import static com.smart.freecall.MoreTest.text;
import static com.smart.freecall.MoreTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.CompoundButton;
import android.widget.ViewFlipper;

import com.smart.freecall.activity.MainActivity;
import com.smart.freecall.util.Constant;
import com.smart.freecall.util.RequestManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Binding the local number, opened from the More tab. */
@RunWith(RobolectricTestRunner.class)
public class BindTest {

	static final String CELL = "13912345678";

	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static void toast(String text) throws Exception {
		// Requests finish off the main thread, so the test idles until the latest toast matches
		// rather than reading it at once.
		Host.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void bindWithServersCode() throws Exception {
		MainActivity main = Host.startMain();
		// Setup leaves no number bound, so the later cell value can only come from this bind.
		assertNull(Constant.getCell());
		Activity bind = open(main, R.id.gengduo_local_cellnum);
		type(bind, R.id.bind_phone_number, CELL);
		click(bind, R.id.bind_get_checkcode);
		toast("验证码已发送, 请注意查收短信");
		// Uses the code the test server recorded for this cell, so the bind succeeds without
		// reading an SMS.
		type(bind, R.id.bind_checkcode, Host.server.lastCode(CELL));
		click(bind, R.id.bind_submit);
		toast("绑定成功!");
		assertEquals(CELL, Constant.getCell());
		assertEquals(CELL, text(bind, R.id.bind_phone_number2));
		assertEquals(1, ((ViewFlipper) bind.findViewById(R.id.bind_viewflipper)).getDisplayedChild());
		assertEquals(CELL, RequestManager.getUserInfo().getPuser().getPhone_num());
	}

	@Test
	public void badInputAndWrongCodeRefused() throws Exception {
		MainActivity main = Host.startMain();
		Activity bind = open(main, R.id.gengduo_local_cellnum);
		click(bind, R.id.bind_get_checkcode);
		assertEquals("请输入手机号码!", ShadowToast.getTextOfLatestToast());
		type(bind, R.id.bind_phone_number, "2391234567");
		click(bind, R.id.bind_get_checkcode);
		assertEquals("请输入正确的手机号码!", ShadowToast.getTextOfLatestToast());
		type(bind, R.id.bind_checkcode, "123456");
		click(bind, R.id.bind_submit);
		// With a bad number, submit reports the number first, even though a code is filled in.
		assertEquals("请输入正确的手机号码!", ShadowToast.getTextOfLatestToast());
		type(bind, R.id.bind_phone_number, CELL);
		type(bind, R.id.bind_checkcode, "");
		click(bind, R.id.bind_submit);
		assertEquals("请输入验证码!", ShadowToast.getTextOfLatestToast());
		click(bind, R.id.bind_get_checkcode);
		toast("验证码已发送, 请注意查收短信");
		String code = Host.server.lastCode(CELL);
		// Picks a code that differs from the one the server issued, whichever it was.
		type(bind, R.id.bind_checkcode, code.equals("000000") ? "111111" : "000000");
		((CompoundButton) bind.findViewById(R.id.bind_check)).setChecked(false);
		click(bind, R.id.bind_submit);
		// An unchecked terms box stops the submit before any request, so the next toast still
		// comes from the server.
		assertEquals("请先同意服务条款!", ShadowToast.getTextOfLatestToast());
		((CompoundButton) bind.findViewById(R.id.bind_check)).setChecked(true);
		click(bind, R.id.bind_submit);
		toast("验证码错误");
		assertNull(Constant.getCell());
		assertNull(RequestManager.getUserInfo().getPuser().getPhone_num());
		// A wrong code leaves the issued code outstanding on the server.
		assertNotNull(Host.server.lastCode(CELL));
		assertEquals(0, ((ViewFlipper) bind.findViewById(R.id.bind_viewflipper)).getDisplayedChild());
	}
}
