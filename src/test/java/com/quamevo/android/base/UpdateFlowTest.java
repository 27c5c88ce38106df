/*
 * Robolectric tests for the update flow that HJSG starts on launch, driven by a loopback
 * TestServer that answers the version and resource checks and serves the package, patch and
 * resource files. Each test routes an answer, launches the game, clicks the dialog whose message
 * contains a given text, then checks the result: the file the installer intent opens, the Range
 * requests made, toasts, saved rows or preferences. setUp mounts external storage with registered
 * StatFs figures before every test.
 */
package com.quamevo.android.base;

import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;

import com.quamevo.android.TestServer;
import com.quamevo.android.db.DBOpenHelper;
import com.quamevo.android.hjsg.HJSGTest;
import com.quamevo.android.utils.AsyncHttpUtil;

import io.sigpipe.jbsdiff.Diff;

import java.io.*;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.attribute.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.*;
import java.util.zip.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

/** Issue 3: the update flow that HJSG starts at launch. */
@RunWith(RobolectricTestRunner.class)
public class UpdateFlowTest {
	private TestServer server;
	private Intent started;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers 100000 total, free and available blocks for external storage.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		server = new TestServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void fullPackageIsDownloadedAndInstalled() throws Exception {
		byte[] apk = bytes(100000);
		// Type 2 with force 1 offers the complete package as a forced update.
		Activity a = launch(answer(2, 1, ""), "/a.apk", apk);
		// The forced offer's dialog must not be cancelable.
		assertFalse(shadowOf(click(dialog("新版本"), BUTTON_NEGATIVE)).isCancelable());
		assertArrayEquals(apk, installed(a));
		// The complete package is expected to arrive in three ranged requests.
		assertEquals(3, ranges(server.requests).size());
	}

	@Test
	public void packageSavedWithoutSdCardIsReadableByTheInstaller() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		byte[] apk = bytes(20000);
		// Storage is removed, so the package is expected in the app's private "temp" folder.
		Activity a = launch(answer(2, 0, ""), "/a.apk", apk);
		// as the app's umask leaves a file that it creates
		File saved = new File(a.getDir("temp", 0), "hjsg2.apk");
		// The file is pre-created as owner-only, as the app would create it, so the later check
		// shows the flow opened it for others to read.
		Files.createFile(saved.toPath(), PosixFilePermissions.asFileAttribute(PosixFilePermissions.fromString("rw-------")));
		click(dialog("新版本"), BUTTON_NEGATIVE);
		assertArrayEquals(apk, installed(a));
		// The installer runs outside the app, so the saved package must be readable by others.
		assertTrue(Files.getPosixFilePermissions(saved.toPath()).contains(PosixFilePermission.OTHERS_READ));
	}

	@Test
	public void backLeavesANonCancelableTaskRunning() throws Exception {
		Activity a = Robolectric.setupActivity(Activity.class);
		CountDownLatch go = new CountDownLatch(1);
		List<Object> got = new ArrayList<>();
		// The Callable waits on the latch, so the task is still running when Back is pressed; it
		// then returns true, which the result callback adds to got.
		AsyncHttpUtil.doWeakAsync(a, "正在处理安装补丁...", false, false, true, () -> go.await(5, TimeUnit.SECONDS), got::add, got::add, null);
		shadowOf(Looper.getMainLooper()).idle();
		Dialog loading = ShadowDialog.getLatestDialog();
		// Back on a non-cancelable loading dialog must leave it showing.
		loading.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(loading.isShowing());
		go.countDown();
		TestServer.await(() -> !got.isEmpty());
		assertEquals(List.of(true), got);
	}

	@Test
	public void cancelPausesTheDownloadAndUpdateResumesFromTheSavedRows() throws Exception {
		byte[] apk = bytes(90000);
		// 30 ms per KiB slows the 90000-byte file, about 88 KiB or 2.6 s over one stream, so the
		// test can cancel partway through.
		server.delayPerKb = 30;
		launch(answer(2, 0, ""), "/a.apk", apk);
		click(dialog("新版本"), BUTTON_NEGATIVE);
		// Waits until every thread has a saved length above 0.
		TestServer.await(() -> saved() > 0);
		// Cancelling the progress dialog is expected to pause the download and show the pause
		// toast.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		TestServer.await(() -> ShadowToast.showedToast("下载已暂停"));
		server.delayPerKb = 0;
		// Marks where the resumed run's requests begin in the log.
		int paused = server.requests.size();
		// the next launch
		Activity b = HJSGTest.launch();
		click(dialog("新版本"), BUTTON_NEGATIVE);
		assertArrayEquals(apk, installed(b));
		List<String> resumed = ranges(server.requests.subList(paused, server.requests.size()));
		// No resumed range may start at byte 0, which shows each thread continued from its saved
		// row.
		assertTrue(resumed.toString(), !resumed.isEmpty() && resumed.stream().noneMatch(r -> r.contains("bytes=0-")));
	}

	@Test
	public void patchIsAppliedToTheInstalledApk() throws Exception {
		byte[] old = bytes(50000), neu = old.clone();
		// The new APK differs from the old one by a single bit at byte 100.
		neu[100] ^= 1;
		ByteArrayOutputStream patch = new ByteArrayOutputStream();
		Diff.diff(old, neu, patch);
		// Type 1 offers the patch, and its MD5 matches the served bytes.
		Activity a = launch(answer(1, 0, md5(patch.toByteArray())), "/p", patch.toByteArray());
		File apk = new File(a.getFilesDir(), "old.apk");
		Files.write(apk.toPath(), old);
		// Points the app's source path at the old bytes, so the patch is applied to them.
		a.getApplicationInfo().sourceDir = apk.getPath();
		click(dialog("补丁"), BUTTON_NEGATIVE);
		assertArrayEquals(neu, installed(a));
		// The patch arrives in a single ranged request.
		assertEquals(1, ranges(server.requests).size());
	}

	@Test
	public void badPatchOffersTheCompletePackage() throws Exception {
		byte[] garbage = bytes(3000);
		// Checksum "0" can't match, so the flow should warn and offer the complete package.
		Activity a = launch(answer(1, 0, "0"), "/p", garbage);
		click(dialog("补丁"), BUTTON_NEGATIVE);
		TestServer.await(() -> ShadowToast.showedToast("文件校验失败，建议下载完整包"));
		dialog("新版本");

		// Now the checksum matches, but the bytes are not a valid patch, so applying it should
		// fail and the package should be offered again.
		server.route("/update?m=new_version", answer(1, 0, md5(garbage)));
		BaseActivity.checkUpdate(a, server.url("/update?"), "1", "official", null, false, "hjsg");
		click(dialog("补丁"), BUTTON_NEGATIVE);
		TestServer.await(() -> ShadowToast.showedToast("补丁文件无法读取"));
		dialog("新版本");
	}

	@Test
	public void resourcePackIsDownloadedAndUnpackedOnce() throws Exception {
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			out.putNextEntry(new ZipEntry("img/a.png"));
			out.write(bytes(5000));
		}
		// Lenient JSON with single quotes: resource status 1, the message "新资源" and the zip's
		// address.
		server.route("/update?m=check_resource", "{status:1,message:'新资源',addr:'" + server.url("/r.zip") + "'}");
		// The version check answers 0, so the only offer is the resource pack.
		Activity a = launch("{status:0}", "/r.zip", zip.toByteArray());
		click(dialog("新资源"), BUTTON_NEGATIVE);
		TestServer.await(() -> ShadowToast.showedToast("资源加载完成"));
		// The entry is unpacked under "hjsg" on external storage with its bytes intact;
		// bytes(5000) is seeded, so it repeats exactly.
		assertArrayEquals(bytes(5000), Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "hjsg/img/a.png").toPath()));
		// The zip is expected in two ranged requests.
		assertEquals(2, ranges(server.requests).size());
		assertTrue(a.getSharedPreferences("setting", 0).getBoolean("resource_downloaded", false));
		// stored: the next check opens no dialog
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		// A second check sends check_resource again but must not open a new dialog.
		BaseActivity.checkUpdate(a, server.url("/update?"), "1", "official", null, true, "hjsg");
		TestServer.await(() -> server.requests.stream().filter(r -> r.contains("check_resource")).count() == 2);
		// Gives the second answer time to arrive before the looper runs.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void serversThatDoNotAnswerGiveToastsAndForcedCancelClosesTheGame() throws Exception {
		Activity a = launch(answer(2, 1, ""), "/other", new byte[1]);
		// A second check goes to port 1 on loopback, where no server is expected to listen.
		BaseActivity.checkUpdate(a, "http://127.0.0.1:1/update?", "1", "official", null, true, "hjsg");
		// The launch offered "/a.apk", which has no route, so the download gets a 404 and the
		// bad-address toast.
		AlertDialog d = click(dialog("新版本"), BUTTON_NEGATIVE);
		assertTrue(ShadowToast.showedToast("服务器返回的下载地址有误"));
		// The positive button on the forced dialog is expected to close the game.
		click(d, BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
	}

	private Activity launch(String answer, String file, byte[] body) throws Exception {
		// Sets the version answer and the one file the test serves.
		server.route("/update?m=new_version", answer).route(file, body);
		return HJSGTest.launch();
	}

	/** type 1 offers the patch, type 2 the package (/a.apk). */
	private String answer(int type, int force, String md5) {
		// Every answer names both packages, the patch at "/p" and the package at "/a.apk"; type
		// picks which one is offered, and force applies to the package only.
		return "{status:1,type:" + type + ",patch:{version:2,message:'补丁',md5:'" + md5 + "',addr:'" + server.url("/p")
				+ "'},package:{version:2,message:'新版本',force:" + force + ",addr:'" + server.url("/a.apk") + "'}}";
	}

	private static AlertDialog dialog(String message) throws Exception {
		TestServer.await(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// Matches on message text, so the wait ignores any older dialog still returned as the
			// latest.
			return d != null && d.isShowing() && String.valueOf(shadowOf(d).getMessage()).contains(message);
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static AlertDialog click(AlertDialog d, int button) {
		d.getButton(button).performClick();
		// Runs the work the click posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		return d;
	}

	/** The file that the installer intent opens. */
	private byte[] installed(Activity a) throws Exception {
		// Polls until an activity is started, keeping its intent in the started field.
		TestServer.await(() -> (started = shadowOf(a).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("application/vnd.android.package-archive", started.getType());
		// Reads the file that the installer intent's data URI points at.
		return Files.readAllBytes(new File(started.getData().getPath()).toPath());
	}

	private static List<String> ranges(List<String> requests) {
		// Keeps only log entries that carry a Range header.
		return requests.stream().filter(r -> r.contains("Range")).toList();
	}

	/** The least length saved for a download thread in the filedownlog table. */
	private static long saved() {
		try (DBOpenHelper db = new DBOpenHelper(RuntimeEnvironment.getApplication());
				Cursor c = db.getReadableDatabase().rawQuery("SELECT min(downlength) FROM filedownlog", null)) {
			c.moveToFirst();
			return c.getLong(0);
		}
	}

	private static byte[] bytes(int n) {
		byte[] b = new byte[n];
		// Seeded with n, so equal sizes always produce the same bytes.
		new Random(n).nextBytes(b);
		return b;
	}

	private static String md5(byte[] b) throws Exception {
		// Formats the digest as 32 lowercase hex digits, zero-padded.
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(b)));
	}
}
