/*
 * Robolectric tests that reach AlipayActivity the way the game does, through
 * ZCJniHelper.startAlipay from a launched game, with a loopback TestServer as the game server.
 * setUp gives the two update requests an answer, and each test adds the pay routes it needs. The
 * start helper checks that the started intent names AlipayActivity, then builds that activity from
 * it.
 */
package com.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.quamevo.android.TestServer;
import com.quamevo.android.hjsg.HJSGTest;
import com.quamevo.android.jni.ZCJniHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The engine's startAlipay: the product list of the game server, then the Alipay pay call. */
@RunWith(RobolectricTestRunner.class)
public class AlipayActivityTest {
	private TestServer server;

	@Before
	public void setUp() throws Exception {
		// Both update requests sent at launch get a status-0 answer.
		server = new TestServer().route("/update?m=new_version", "{\"status\":0}")
				.route("/update?m=check_resource", "{\"status\":0}");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Opens the screen that startAlipay(url) starts from the launched game. */
	private AlipayActivity start(String path) throws Exception {
		Activity game = HJSGTest.launch();
		ZCJniHelper.startAlipay(server.url(path));
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(AlipayActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(AlipayActivity.class, intent).setup().get();
	}

	@Test
	public void tapOnAProductPaysTheSignedOrderAndToastsUnpaid() throws Exception {
		// One product with id 7, shown as "60元宝" over "送10 ￥6.0"; the sign route returns order "o"
		// with sign "s".
		server.route("/pay?m=get_product_list", "{\"list\":[{\"id\":7,\"subject\":\"60元宝\",\"subject_ext\":\"\","
				+ "\"info\":\"送10\",\"amount\":6,\"type\":1}]}")
				.route("/pay?m=get_pay_info", "{\"orderinfo\":\"o\",\"sign\":\"s\"}");
		AlipayActivity activity = start("/pay?x=1");
		ListView list = (ListView) shadowOf(activity).getContentView();
		// Runs the main looper until the async list request has filled the adapter.
		TestServer.await(() -> list.getCount() == 1);
		shadowOf(list).performItemClick(0);
		// The test expects the failure toast, meaning the pay call returned something other than
		// PayTask.PAID.
		TestServer.await(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		// The request for the signed order is the startAlipay path plus c=pay, m=get_pay_info and
		// the tapped product's id.
		assertTrue(server.requests.contains("/pay?x=1&c=pay&m=get_pay_info&id=7"));
	}

	@Test
	public void emptyUrlToastsAndOpensNothing() throws Exception {
		Activity game = HJSGTest.launch();
		// An empty address shows the re-login toast and starts no screen.
		ZCJniHelper.startAlipay("");
		assertEquals("获取充值地址错误，请重新登录游戏。", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void emptyListOrNetworkErrorToastsAndCloses() throws Exception {
		// The test expects an empty list to give the no-products toast and close the screen.
		server.route("/pay?m=get_product_list", "{\"list\":[]}");
		AlipayActivity activity = start("/pay?x=1");
		TestServer.await(activity::isFinishing);
		assertEquals("暂时没有可以购买的商品", ShadowToast.getTextOfLatestToast());

		// no such page: the server answers 404
		AlipayActivity offline = start("/none?x=1");
		// "/none" has no route, so TestServer answers 404 and the error callback's toast appears.
		TestServer.await(offline::isFinishing);
		assertEquals("网络错误，获取商品列表失败", ShadowToast.getTextOfLatestToast());
	}
}
