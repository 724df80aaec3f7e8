/*
 * Robolectric tests of the login path from start to finish. launch goes from hjsgwelcom to
 * hjsanguo, whose onCreate shows the SDK login dialog. Each test then clicks dialog buttons or
 * calls EeFn directly. Login checks go over real HTTP to a JDK server on the loopback port taken
 * from login_check_url_a. The tests read the results from toasts, dialogs, started services and
 * ChanelConfig's open id.
 */
package com.garvivik.sdk.eefn;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import air.android.nuzhanxy88494.R;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import com.android.hjsanguo.hjsanguo;
import com.android.hjsanguo.hjsgwelcom;
import com.garvivik.pay.ChanelConfig;
import com.garvivik.push.PushActivity;
import com.garvivik.stub.LoginCheckServer;
import com.sun.net.httpserver.HttpServer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EeFnTest
{
	private ActivityController<hjsanguo> game;

	// The login check runs its AsyncTask at once, so idling the main looper delivers its result.
	@Before
	public void launch() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The open id is static and outlives each test, so it is reset here.
		ChanelConfig.setOpenID("");
		// The game is built from the intent hjsgwelcom actually started, so the launch path is
		// checked as well.
		Intent next = shadowOf(Robolectric.setupActivity(hjsgwelcom.class)).getNextStartedActivity();
		assertEquals(hjsanguo.class.getName(), next.getComponent().getClassName());
		game = Robolectric.buildActivity(hjsanguo.class, next).setup();
	}

	@After
	public void close() {
		// Destroying clears hjsanguo's static activity, so the next test's activity replaces it.
		game.pause().stop().destroy();
	}

	private static int port() {
		// Only the port is taken, and the servers bind to loopback, so the tests reach them only
		// if that address points at this machine.
		return URI.create(RuntimeEnvironment.getApplication().getString(R.string.login_check_url_a)).getPort();
	}

	private static void click(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		// Runs what the click posted before the test reads toasts or dialogs.
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void startOpensTheGameWhichShowsTheSdkLogin() {
		assertSame(game.get(), hjsanguo.context);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void loginIsCheckedByTheServerThenThePushServiceStarts() throws Exception {
		HttpServer server = LoginCheckServer.start(port());
		// The request finishes inside the click, because the task runs on the calling thread, so
		// stopping the server in finally cannot cut it off.
		try{
			click(DialogInterface.BUTTON_POSITIVE);
		}finally{
			server.stop(0);
		}
		// A non-empty open id and a started PushActivity show that the server's answer was
		// accepted.
		assertFalse(ChanelConfig.getOpenID().isEmpty());
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(PushActivity.class.getName(), service.getComponent().getClassName());
	}

	@Test
	public void aFailedLoginCheckToastsAndShowsTheLoginAgain() throws Exception {
		// body, toast, requests: the one address gets 3 tries until a body has retCode 0
		String[][] cases = {
			{"not json", "loginCallback JSONException", "3"},
			{"{\"retCode\":7,\"retMsg\":\"bad token\"}", "loginCallback retCode = 7 retMsg =bad token", "3"},
			{"{\"retCode\":0,\"retMsg\":\"ok\",\"userId\":\"\"}", "loginCallback data valid", "1"},
			{null, "loginCallback onResponse==null", "0"}};
		// A one-element array and an AtomicInteger, because the handler runs on the server's
		// thread and must see the current case's body and count its requests.
		final String[] body = new String[1];
		final AtomicInteger requests = new AtomicInteger();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port()), 0);
		server.createContext("/", exchange -> {
			requests.incrementAndGet();
			byte[] bytes = body[0].getBytes();
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		for(String[] c : cases){
			body[0] = c[0];
			requests.set(0);
			// Stopping the server first makes every try fail to connect. No request is counted,
			// and the handler never reads the null body.
			if(c[0] == null)
				server.stop(0);
			// Called directly, with a fixed token and appid, instead of through the login dialog.
			EeFn.loginCheckGetUid("token", "appid");
			shadowOf(getMainLooper()).idle();
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
			// One request means the retCode 0 body ended the tries, even though its empty userId
			// still fails the login, as the toast shows.
			assertEquals(Integer.parseInt(c[2]), requests.get());
			// The loading view is dismissed, so a showing dialog is the SDK login shown again.
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
		}
		server.stop(0);
	}

	@Test
	public void aRefusedSdkLoginAsksWhetherToQuit() {
		// Cancelling the SDK login should bring up the quit question, whose positive button
		// finishes the activity.
		click(DialogInterface.BUTTON_NEGATIVE);
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(game.get().isFinishing());
	}

	@Test
	public void payShowsTheBillingAnswer() {
		EeFn.EeFnpayMent();
		// The test expects a toast carrying the billing failure message.
		assertTrue(ShadowToast.getTextOfLatestToast().contains("not paid"));
	}

	@Test
	public void logoutEndsTheSdkSession() {
		EeFn.EeFnLogout();
		// No login was clicked in this test, so the logout is the first line the SDK logs under
		// its tag.
		assertTrue(ShadowLog.getLogsForTag("EEFN stand-in").get(0).msg.startsWith("logout"));
	}
}
