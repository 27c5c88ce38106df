/*
 * Checks the Umeng update flows against a local server. It covers the dialog's wording of sizes
 * and the log, the download to the external cache, the no-update and malformed-answer cases, and
 * the static ZCJniTools polling API that the engine reads. Each test serves a 300 KB APK at /apk,
 * launches the game, and sets the /umeng answer through answer(), which builds the JSON with an
 * optional size member. Update dialogs are picked out from all shown dialogs by their content
 * view. Waits go through TestServer.await because the check and the download finish
 * asynchronously.
 */
package com.quamevo.android.umupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.dortano.android.R;
import com.quamevo.android.TestServer;
import com.quamevo.android.dialog.ZCUmengDialog;
import com.quamevo.android.hjsg.HJSGTest;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The Umeng update as the engine drives it: the dialog, and the polling through ZCJniTools. */
@RunWith(RobolectricTestRunner.class)
public class UmengUpdateTest {
	private final byte[] apk = new byte[300 * 1024];
	private TestServer server;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		server = new TestServer().route("/apk", apk);
		activity = HJSGTest.launch();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void answer(String patchSize) {
		// patchSize is either empty or a whole "size" member with its trailing comma, so the JSON
		// is valid both ways. The update log carries HTML tags, and the dialogs show it without
		// them.
		server.route("/umeng", "{\"update\":\"Yes\",\"version\":\"2.0\"," + patchSize + "\"target_size\":\"5242880\",\"path\":\""
				+ server.url("/apk") + "\",\"update_log\":\"修复<b>问题</b>\",\"new_md5\":\"abc\"}");
	}

	/** The update dialogs shown so far (another flow's dialog may come in between). */
	private static List<Dialog> updateDialogs() {
		// distinct() drops a dialog listed more than once, and the filter keeps only dialogs with
		// the update content view, so indexes count update dialogs only.
		return ShadowDialog.getShownDialogs().stream().distinct()
				.filter(d -> d.findViewById(R.id.umeng_update_content) != null).collect(Collectors.toList());
	}

	private static Dialog nextDialog(int shown) throws InterruptedException {
		// Waits until the update dialog at index shown exists, then returns it.
		TestServer.await(() -> updateDialogs().size() > shown);
		return updateDialogs().get(shown);
	}

	private static String text(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.umeng_update_content)).getText().toString();
	}

	@Test
	public void dialogShowsTheUpdateAndDownloadsIt() throws Exception {
		answer("\"size\":\"800\",");
		ZCUmengDialog.show(activity);
		Dialog dialog = nextDialog(0);
		// 5242880 bytes is 5120 KB and 5 MB. The 800-byte patch, under one KB, is shown as 1 kb.
		assertEquals("新包总大小：5120kb(5MB)\n仅需下载：1 kb\n版本号：2.0\n修复问题", text(dialog));
		dialog.findViewById(R.id.umeng_update_id_cancel).performClick();
		assertFalse(dialog.isShowing());

		answer("");
		ZCUmengDialog.show(activity);
		dialog = nextDialog(1);
		// Without a size member, the download-only line is left out.
		assertEquals("新包总大小：5120kb(5MB)\n版本号：2.0\n修复问题", text(dialog));
		dialog.findViewById(R.id.umeng_update_id_ok).performClick();
		assertFalse(dialog.isShowing());
		TestServer.await(() -> "更新包下载完成".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(ShadowToast.showedToast("下载已经开始(通知栏可查看进度)"));
		// The file is named after the version and must hold the whole served APK.
		assertEquals(apk.length, new File(activity.getExternalCacheDir(), "update_2.0.apk").length());
	}

	@Test
	public void upDateWordsTheSizesItsOwnWay() throws Exception {
		answer("\"size\":\"800\",");
		ZCUmengUpDate.show(activity);
		// ZCUmengUpDate words the same answer differently, with a space before kb and a lower-case
		// mb.
		assertEquals("新包总大小：5120 kb/5mb\n仅需下载：1 kb\n版本号：2.0\n修复问题", text(nextDialog(0)));
	}

	@Test
	public void noUpdateOrNoAnswerOpensNothing() throws Exception {
		server.route("/umeng", "{\"update\":\"No\"}");
		ZCUmengDialog.show(activity);
		// Each check logs once under the tag bike, so the log count shows when each check has
		// finished.
		TestServer.await(() -> ShadowLog.getLogsForTag("bike").size() == 1);
		server.route("/umeng", "<html>");
		ZCUmengDialog.show(activity);
		TestServer.await(() -> ShadowLog.getLogsForTag("bike").size() == 2);
		// An answer that is not JSON logs status 3.
		assertEquals("updateStatus--->3", ShadowLog.getLogsForTag("bike").get(1).msg);
		assertTrue(updateDialogs().isEmpty());
	}

	@Test
	public void engineReadsTheAnswerAndFollowsTheDownload() throws Exception {
		answer("\"size\":\"800\",");
		ZCJniTools.ZCUmengForceUpdate();
		// Right after the forced check, the answer has not arrived yet: the check reports false
		// and the version still holds its initial value, bike.
		assertFalse(ZCJniTools.ZCUmengCheckUpdate());
		assertEquals("bike", ZCJniTools.getVersion());
		TestServer.await(ZCJniTools::ZCUmengCheckUpdate);
		assertEquals("2.0", ZCJniTools.getVersion());
		assertEquals("800", ZCJniTools.getSize());
		assertEquals("5242880", ZCJniTools.getTarget_size());
		assertEquals(server.url("/apk"), ZCJniTools.getPath());
		assertEquals("abc", ZCJniTools.getNew_md5());
		assertEquals("修复<b>问题</b>", ZCJniTools.getUpdateLog());

		// A nonzero delayPerKb slows the download enough for the test to catch it in progress,
		// with progress above 0 and below 100 before the end flag is set.
		server.delayPerKb = 5;
		ZCJniTools.startDownload();
		TestServer.await(() -> ZCJniTools.getDownStatus() && ZCJniTools.getProgressNum() > 0);
		assertTrue(ZCJniTools.getProgressNum() < 100);
		assertFalse(ZCJniTools.getDownEndStatus());
		TestServer.await(ZCJniTools::getDownEndStatus);
		// Once the download ends, the in-progress flag is cleared and progress reads 100.
		assertFalse(ZCJniTools.getDownStatus());
		assertEquals(100, ZCJniTools.getProgressNum());
	}
}
