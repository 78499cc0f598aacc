/*
 * Robolectric tests that launch the manifest's launcher activity and drive GameHandler's entry
 * points, checking what reaches native code through a shadow that records each native call. Each
 * test starts with an empty record and a local GameServer that knows one gift code, GIFT200 worth
 * 200 coins. Payments go through the EgamePay stub, so the record, the log and the latest dialog
 * show the outcome. Calls handled on the main looper are checked after idling it; server-backed
 * calls are awaited, since their answers can come after the looper is idle.
 */
package com.lordarex.RoomEscape4.mi.egame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;

import cn.egame.terminal.paysdk.EgamePay;
import gameserver.GameServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The game, started from the launcher activity that the manifest names. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HollyWorldTest.ShadowGameHandler.class)
public class HollyWorldTest {

	/** What the Java side hands the native library; a call belongs in an event queued on the GL view. */
	@Implements(GameHandler.class)
	public static class ShadowGameHandler {
		/**
		 * Synchronized because server-backed callbacks can add to it while the test thread reads;
		 * calls() copies it under the same lock.
		 */
		static final List<String> calls = Collections.synchronizedList(new ArrayList<>());

		private static void record(String call) {
			// Searches the current stack for a queueEvent frame, so an expected entry without the
			// suffix also asserts that the call was queued. Example: nativeBuySuccess(10) called
			// directly is recorded as "nativeBuySuccess(10) off the GL thread".
			boolean queued = Arrays.stream(new Throwable().getStackTrace())
					.anyMatch(frame -> frame.getMethodName().equals("queueEvent"));
			calls.add(queued ? call : call + " off the GL thread");
		}

		@Implementation
		public static void nativeBuySuccess(String productId) {
			record("nativeBuySuccess(" + productId + ")");
		}

		@Implementation
		public static void nativeBuyFail(String productId) {
			record("nativeBuyFail(" + productId + ")");
		}

		@Implementation
		public static void onBackLbdh(String productId, int count) {
			// count is the coin amount from the server's answer, 200 for GIFT200.
			record("onBackLbdh(" + productId + "," + count + ")");
		}
	}

	private HollyWorld activity;
	private GameServer server;

	@Before
	public void launch() throws Exception {
		// The record is static and would otherwise carry calls over from the previous test.
		ShadowGameHandler.calls.clear();
		Context app = RuntimeEnvironment.getApplication();
		// Uses the launcher the manifest names rather than naming HollyWorld; the cast fails if
		// another class is launched.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		activity = (HollyWorld) Robolectric.buildActivity(
				Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
		// Port 0 lets the server take any free port.
		server = new GameServer(0, "GIFT200=200");
		// Every request in the test now goes to this server.
		HttpURLConnectionTool.serverUrl = "http://127.0.0.1:" + server.port() + "/";
	}

	@After
	public void stopServer() {
		// A new server per test means a code redeemed in one test is unused again in the next.
		server.stop();
	}

	private static List<String> idle() {
		// Runs everything posted to the main looper, so calls made there are recorded before this
		// returns.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowGameHandler.calls;
	}

	/** Idles the main looper, then waits for the server requests' answers. */
	private static List<String> awaitCalls(int count) throws InterruptedException {
		idle();
		// Polls every 10 ms until count calls are recorded or 10 seconds pass; on timeout it
		// returns what is there, so the assertion that follows shows the difference.
		for (long end = System.currentTimeMillis() + 10000; calls().size() < count && System.currentTimeMillis() < end;) {
			Thread.sleep(10);
		}
		return calls();
	}

	private static List<String> calls() {
		synchronized (ShadowGameHandler.calls) {
			// Copying under the lock gives a snapshot that later additions cannot change while it
			// is compared.
			return new ArrayList<>(ShadowGameHandler.calls);
		}
	}

	private static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** The mobile network, the only connected one, goes down. */
	private void disconnect() {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The arguments are detailed state, type, subtype 0, available true and state
		// DISCONNECTED.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, State.DISCONNECTED));
	}

	private static boolean logged(String message) {
		return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.equals(message));
	}

	@Test
	public void launchPutsTheGameViewOnScreen() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof CmgameApplication);
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof MyGLSurfaceView);
		assertSame(content.getChildAt(0), GameHandler.mGLView);
		assertNotNull(GameHandler.mHandler);
		assertSame(activity, PayHandler.mActivity);
		assertSame(activity, HollyWorld.mActivity);
	}

	@Test
	public void unpaidItemFails() {
		// Type 1 with id 41 is a purchase; with no answerNextPay the stub fails it with NOT_PAID.
		GameHandler.handleMessage(1, "41");
		assertEquals(Arrays.asList("nativeBuyFail(41)"), idle());
		assertTrue(logged("code=TOOL7"));
		assertEquals("首充大礼包5元支付失败 错误代码:" + EgamePay.NOT_PAID, dialogMessage());
	}

	@Test
	public void paidOrCancelledItem() {
		// answerNextPay covers one pay call only, after which the stub goes back to NOT_PAID, so
		// each case sets its own answer.
		EgamePay.answerNextPay(EgamePay.PAID);
		GameHandler.handleMessage(1, "10");
		assertEquals(Arrays.asList("nativeBuySuccess(10)"), idle());
		assertTrue(logged("code=TOOL1"));
		assertEquals("购买200金币1元支付成功", dialogMessage());

		// A cancelled payment reaches native code as nativeBuyFail, like an unpaid one, though its
		// dialog says cancelled.
		EgamePay.answerNextPay(EgamePay.CANCELLED);
		GameHandler.handleMessage(1, "45");
		// The first purchase is still listed because the record is cleared only in launch.
		assertEquals(Arrays.asList("nativeBuySuccess(10)", "nativeBuyFail(45)"), idle());
		assertTrue(logged("code=TOOL10"));
		assertEquals("提示补给站10元支付取消", dialogMessage());
	}

	@Test
	public void eachPaidIdHasItsOwnItem() {
		// Each row is product id, expected pay code and the item name that starts the dialog text.
		String[][] items = {{"14", "TOOL5", "购买6500金币20元"}, {"40", "TOOL6", "新手大礼包1元"},
				{"42", "TOOL9", "限时优惠大礼包10元"}, {"43", "TOOL8", "超值大礼包5元"}, {"44", "TOOL11", "体力能量站10元"}};
		for (String[] item : items) {
			GameHandler.handleMessage(1, item[0]);
			// Idling between items makes the dialog checked the one the current id opened.
			idle();
			assertTrue(item[1], logged("code=" + item[1]));
			assertEquals(item[2] + "支付失败 错误代码:" + EgamePay.NOT_PAID, dialogMessage());
		}
	}

	@Test
	public void freeItemsNeedNoPayment() {
		// These ids reach native code as successes without any payment, so no dialog is created.
		for (String id : new String[] {"9", "15", "39", "46"}) {
			GameHandler.handleMessage(1, id);
		}
		assertEquals(Arrays.asList("nativeBuySuccess(9)", "nativeBuySuccess(15)", "nativeBuySuccess(39)",
				"nativeBuySuccess(46)"), idle());
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void giftCodeGivesCoinsOnce() throws Exception {
		// Type 3 is a gift-code redemption; id 30 redeems GIFT200 and gets its 200 coins.
		GameHandler.getLBDHMsg(3, "30", "GIFT200");
		// Waiting for each answer keeps the requests in order, so the second one finds the code
		// already used.
		awaitCalls(1);
		GameHandler.getLBDHMsg(3, "31", "GIFT200");
		awaitCalls(2);
		// An empty code also ends in nativeBuyFail.
		GameHandler.getLBDHMsg(3, "32", "");
		assertEquals(Arrays.asList("onBackLbdh(30,200)", "nativeBuyFail(31)", "nativeBuyFail(32)"), awaitCalls(3));
	}

	@Test
	public void giftCodeFailsWithoutNetworkOrServer() throws Exception {
		// With no connection the request ends in nativeBuyFail.
		disconnect();
		GameHandler.getLBDHMsg(3, "30", "GIFT200");
		assertEquals(Arrays.asList("nativeBuyFail(30)"), awaitCalls(1));

		// reset restores the connected network, so the second failure comes from the stopped
		// server refusing the request.
		ShadowConnectivityManager.reset();
		server.stop();
		GameHandler.getLBDHMsg(3, "32", "GIFT200");
		assertEquals(Arrays.asList("nativeBuyFail(30)", "nativeBuyFail(32)"), awaitCalls(2));
	}

	@Test
	public void slowServerLeavesTheGameRunning() throws Exception {
		// A bare socket that accepts the request but answers only when the test gets to it, acting
		// as a server that is slow to reply.
		try (ServerSocket slow = new ServerSocket(0)) {
			HttpURLConnectionTool.serverUrl = "http://127.0.0.1:" + slow.getLocalPort() + "/";
			GameHandler.getLBDHMsg(3, "30", "GIFT200");
			// The request is still unanswered, yet the main looper runs to idle, showing the
			// request does not block it.
			assertTrue(idle().isEmpty());
			try (Socket request = slow.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(request.getInputStream(), StandardCharsets.UTF_8));
				// Reads the request's headers up to the blank line before answering.
				while (!in.readLine().isEmpty()) {
				}
				// HTTP/1.0 with no Content-Length: the body ends when the socket closes at the end
				// of this try block, which lets the client's read loop finish.
				request.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\n{\"result\":\"true\",\"coins\":\"200\"}"
						.getBytes(StandardCharsets.UTF_8));
			}
			assertEquals(Arrays.asList("onBackLbdh(30,200)"), awaitCalls(1));
		}
	}

	@Test
	public void compensationRequest() throws Exception {
		// Type 4 is a compensation request carrying QQ number, content and exchange id; id 50 has
		// all three and succeeds.
		GameHandler.getCompMsg(4, "50", "12345", "物品丢失", "7");
		awaitCalls(1);
		// An empty exchange id makes the request fail, so id 51 gets nativeBuyFail.
		GameHandler.getCompMsg(4, "51", "12345", "物品丢失", "");
		assertEquals(Arrays.asList("nativeBuySuccess(50)", "nativeBuyFail(51)"), awaitCalls(2));
	}

	@Test
	public void moreGamesOpensTheStore() {
		// Type 5 opens the store page, which the stub shows as a dialog; nothing reaches native
		// code.
		GameHandler.handleMessage(5, "");
		idle();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertTrue(ShadowGameHandler.calls.isEmpty());
	}

	@Test
	public void nativeEventIsLogged() {
		// Type 2 carries an event name from native code; only the log line it writes is checked.
		GameHandler.handleMessage(2, "begin");
		idle();
		assertTrue(logged("build=0   product=0"));
	}

	@Test
	public void networkCheck() {
		// Robolectric's ConnectivityManager starts connected, so both checks pass before
		// disconnect.
		assertTrue(GameHandler.isNetwork());
		assertTrue(HollyWorld.isNetwork());
		disconnect();
		assertFalse(GameHandler.isNetwork());
		assertFalse(HollyWorld.isNetwork());
	}

	@Test
	public void backKeyAsksBeforeExit() {
		MyGLSurfaceView view = (MyGLSurfaceView) GameHandler.mGLView;
		// Keys other than back are not consumed and open no dialog.
		assertFalse(view.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

		// Back is consumed and opens the exit dialog that EgamePay.exit shows.
		assertTrue(view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(exit.isShowing());
		// The negative button is cancel, so the dialog closes and the activity keeps running.
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(exit.isShowing());
		assertFalse(activity.isFinishing());
	}
}
