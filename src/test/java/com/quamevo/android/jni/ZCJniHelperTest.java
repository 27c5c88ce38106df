/*
 * Exercises the static calls that the engine makes into ZCJniHelper while the game runs. Each call
 * is checked by the activity intent it starts or by the state it leaves: pay pages and screens,
 * the SMS composer, the GM chat, the APK install and restart, and the getters and setters backed
 * by GameInfo. Before each test the update server answers both checks with status 0 and the game
 * is launched, so ZCJniHelper works against a live HJSG. Started intents are read one at a time
 * from the game's shadow.
 */
package com.quamevo.android.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.dortano.android.bzws.R;
import com.dortano.android.bzws.wxapi.WXPayEntryActivity;
import com.quamevo.android.TestServer;
import com.quamevo.android.bean.GameInfo;
import com.quamevo.android.hjsg.GmChat;
import com.quamevo.android.hjsg.HJSG;
import com.quamevo.android.hjsg.HJSGTest;

import java.io.File;
import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** The engine's calls into ZCJniHelper, made while the game runs. */
@RunWith(RobolectricTestRunner.class)
public class ZCJniHelperTest {
	private TestServer server;
	private HJSG game;

	@Before
	public void setUp() throws Exception {
		server = new TestServer().route("/update?m=new_version", "{\"status\":0}")
				.route("/update?m=check_resource", "{\"status\":0}");
		game = (HJSG) HJSGTest.launch();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Returns and removes the next intent that the game started, or null when none are left.
	 * Consecutive calls therefore walk through the started activities in order.
	 */
	private Intent next() {
		return shadowOf(game).getNextStartedActivity();
	}

	/**
	 * Also asserts that the intent targets the given activity class.
	 */
	private Intent next(Class<?> opened) {
		Intent intent = next();
		assertEquals(opened.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void h5PayPageLoadsTheUrlClosesOnHjbackAndOpensOtherLinks() throws Exception {
		ZCJniHelper.startNowPay("http://pay.test/a", 2);
		// The pay type given to startNowPay reaches the page as the __PayType extra.
		assertEquals(2, next(NowPay_H5.class).getIntExtra("__PayType", 0));
		ZCJniHelper.startAiPay("http://pay.test/h5");
		// This intent is read from the application's shadow rather than the game's.
		Intent intent = shadowOf(game.getApplication()).getNextStartedActivity();
		assertEquals(NowPay_H5.class.getName(), intent.getComponent().getClassName());
		NowPay_H5 page = Robolectric.buildActivity(NowPay_H5.class, intent).setup().get();
		WebView view = page.findViewById(R.id.webView_bg);
		assertEquals("http://pay.test/h5", shadowOf(view).getLastLoadedUrl());

		// the WebView of Android 7 and later asks with a request
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, request("weixin://pay?id=1")));
		// A link with a non-http scheme is handed on as an intent with that URI as its data.
		// Returning true keeps the WebView from loading it itself.
		assertEquals(Uri.parse("weixin://pay?id=1"), shadowOf(page).getNextStartedActivity().getData());
		// Exactly one activity is started for the link.
		assertNull(shadowOf(page).getNextStartedActivity());
		// The hjback scheme finishes the page instead of opening anything.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, request("hjback://"));
		assertTrue(page.isFinishing());
	}

	private static WebResourceRequest request(String url) {
		// WebResourceRequest is an interface, so a proxy implements it. Every call on the proxy
		// returns the parsed URI, which makes it fit only for getUrl.
		return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
				new Class<?>[] { WebResourceRequest.class }, (proxy, method, args) -> Uri.parse(url));
	}

	@Test
	public void weipayHandsTheUnpaidAnswerToTheWeChatScreen() throws Exception {
		ZCJniHelper.startWeipay("not json");
		// Input that is not JSON starts no activity.
		assertNull(next());
		ZCJniHelper.startWeipay("{\"money\":\"6.00\",\"token_id\":\"t1\"}");
		Intent intent = next(WXPayEntryActivity.class);
		// PayPlugin's default error code of -2 reaches this screen, so it shows the
		// cancelled-payment toast and finishes.
		Activity wx = Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get();
		assertEquals("支付失败：用户取消", ShadowToast.getTextOfLatestToast());
		assertTrue(wx.isFinishing());
	}

	@Test
	public void smsPayOpensTheSmsComposer() {
		// The number becomes the smsto URI and the text goes into sms_body.
		ZCJniHelper.shengfengPay("10086", "order 1");
		Intent intent = next();
		assertEquals(Intent.ACTION_SENDTO, intent.getAction());
		assertEquals(Uri.parse("smsto:10086"), intent.getData());
		assertEquals("order 1", intent.getStringExtra("sms_body"));
	}

	@Test
	public void gmChatLoadsTheGamesLibrary() {
		ZCJniHelper.startGmChat();
		Intent intent = next(GmChat.class);
		assertEquals("game", intent.getStringExtra("__LibName"));
		// Building GmChat with this intent checks only that it starts with the "game" library name
		// without throwing.
		Robolectric.buildActivity(GmChat.class, intent).setup();
	}

	@Test
	public void installRestartAndFlagFile() throws Exception {
		// one shared storage, as on a phone (Robolectric gives Download a folder of its own)
		ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
		// Two APKs are put in the download path, and 1.10 is the one expected. A plain string
		// ordering of the names would put 1.9 last, and 1.10 is also created second.
		File dir = new File(ZCJniHelper.getObbDownloadPath());
		dir.mkdirs();
		new File(dir, "BZWS-1.9.apk").createNewFile();
		new File(dir, "BZWS-1.10.apk").createNewFile();
		ZCJniHelper.InstallApp();
		Intent install = next();
		// The APK is offered through the app's FileProvider content URI, with read permission
		// granted.
		assertEquals(Uri.parse("content://com.dortano.android.bzws.fileprovider/download/BZWS-1.10.apk"), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// ShadowProcess records the kill of the app's own process instead of ending the test.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));

		Intent launch = game.getPackageManager().getLaunchIntentForPackage(game.getPackageName());
		// The first call creates one.two in the files directory and restarts through the launch
		// intent. The second call finds the file already there and starts nothing.
		ZCJniHelper.addFlagFile();
		assertTrue(new File(game.getFilesDir(), "one.two").exists());
		assertEquals(launch.getComponent(), next().getComponent());
		ZCJniHelper.addFlagFile();
		assertNull(next());
	}

	@Test
	public void infoUserLinksAndToast() throws Exception {
		GameInfo info = GameInfo.getInstance();
		assertEquals("official", ZCJniHelper.getGameChannel());
		assertEquals("1", ZCJniHelper.getGameVersionCode());
		assertEquals("1.0", ZCJniHelper.getGameVersionName());
		assertEquals("游戏", ZCJniHelper.getGameName());
		assertEquals(game.getPackageCodePath(), ZCJniHelper.getPackagePath());
		assertEquals(info.getGameExternalStorageDirectory(), ZCJniHelper.getGameExternalStorageDirectory());
		assertEquals(info.getIMEI(), ZCJniHelper.getIMEI());
		assertEquals(game.getFilesDir().getAbsolutePath(), ZCJniHelper.getStoragePath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "Android/data/com.dortano.android.bzws").getPath(),
				ZCJniHelper.getExternalAssertPath());
		ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		// This should match the type of the active network as ConnectivityManager reports it.
		assertEquals(cm.getActiveNetworkInfo().getType(), ZCJniHelper.getConnectedType());

		ZCJniHelper.setUserUid("u1");
		ZCJniHelper.setUserToken("tk");
		// The setters write through to the GameInfo singleton.
		assertEquals("u1", info.getUid());
		assertEquals("tk", info.getToken());

		ZCJniHelper.gotoGooglePlay();
		assertEquals(Uri.parse("market://details?id=com.dortano.android.bzws"), next().getData());
		ZCJniHelper.openUrl("http://game.test/news");
		assertEquals(Uri.parse("http://game.test/news"), next().getData());
		ZCJniHelper.ShowToast("你好");
		// The toast appears asynchronously, so the test waits for it instead of asserting at once.
		TestServer.await(() -> "你好".equals(ShadowToast.getTextOfLatestToast()));
	}
}
