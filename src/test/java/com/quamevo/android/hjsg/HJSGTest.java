/*
 * Starts the game the way the launcher would and checks what launch does: GameInfo is filled from
 * the package, and the update server is asked for a new version first and then for resources. A
 * local TestServer is made before each test and stopped after it, and it records each request path
 * in order. The static launch() is also used by the other test classes, so they all start from the
 * same running game. A second test clears the active network before launch and expects the
 * no-network dialog instead.
 */
package com.quamevo.android.hjsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.content.Context;

import com.quamevo.android.TestServer;
import com.quamevo.android.bean.GameInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The launch, as Android starts the game from the launcher; README's start command runs it. */
@RunWith(RobolectricTestRunner.class)
public class HJSGTest {
	private TestServer server;

	@Before
	public void setUp() throws Exception {
		// Both update checks answer with status 0. The route keys name only the m parameter, while
		// the recorded requests also carry the c, version and channel parameters.
		server = new TestServer().route("/update?m=new_version", "{\"status\":0}")
				.route("/update?m=check_resource", "{\"status\":0,\"message\":\"没有新资源\"}");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Starts the activity that the launcher intent resolves to. */
	public static Activity launch() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The launcher intent is resolved through the package manager rather than by naming HJSG.
		// The test therefore starts whichever activity the manifest marks as the launcher.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
		Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		// setup() runs create, start, post-create, resume and visible, so whatever the activity
		// begins on start is already under way when this returns.
		return Robolectric.buildActivity(launcher, intent).setup().get();
	}

	@Test
	public void launchFillsGameInfoAndChecksForUpdates() throws Exception {
		Activity activity = launch();
		// The update requests arrive asynchronously. Waiting for exactly two makes sure both
		// indexes read below exist.
		TestServer.await(() -> server.requests.size() == 2);

		GameInfo info = GameInfo.getInstance();
		// This output is for the run's log only, and no assertion depends on it.
		System.out.println("HJSG started: versionCode=" + info.getVersionCode() + " versionName=" + info.getVersionName()
				+ " channel=" + info.getGameChannel() + " packagePath=" + info.getPackagePath() + " gameName=" + info.getGameName());
		for (String request : server.requests) {
			System.out.println("update server got: " + request);
		}
		assertTrue(activity instanceof HJSG);
		assertEquals("1", info.getVersionCode());
		assertEquals("1.0", info.getVersionName());
		assertEquals("official", info.getGameChannel());
		assertEquals(activity.getPackageCodePath(), info.getPackagePath());
		assertEquals("游戏", info.getGameName());
		assertEquals("/update?c=android&m=new_version&version=1&channel=official", server.requests.get(0));
		// no update: the resource pack is asked for next
		assertEquals("/update?c=android&m=check_resource&version=1&channel=official", server.requests.get(1));
	}

	@Test
	public void launchWithoutNetworkShowsTheNetworkDialog() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info, the launch is expected to show the no-network dialog as the
		// first dialog.
		shadowOf(cm).setActiveNetworkInfo(null);
		launch();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
		assertEquals("没有网络", shadowOf(dialog).getTitle().toString());
	}
}
