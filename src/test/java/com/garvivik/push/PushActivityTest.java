/*
 * Robolectric tests of PushActivity's timing. at sets the wall clock. tick lets one minute of
 * main-looper time pass and collects the notification with id 0. start builds the service and
 * starts it. The tests read and write the garvivikData preferences, where startPushService stores
 * LOGINTIME. This lets a test plant a past login time or a WARMPUSHTIPSTYPE value before starting
 * the service. Clock times are set just before a due minute, so the next tick lands just after it.
 */
package com.garvivik.push;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import air.android.nuzhanxy88494.R;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import com.android.hjsanguo.hjsanguo;
import com.android.hjsanguo.hjsgwelcom;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class PushActivityTest
{
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences("garvivikData", Context.MODE_PRIVATE);
	private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	// Sets the clock (local time); it only moves forward.
	private static long at(String time) {
		// The argument is the day and time: "16T10:00:00" becomes 10:00 on day 16 in the default
		// time zone.
		long millis = LocalDateTime.parse("2026-12-" + time).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
		SystemClock.setCurrentTimeMillis(millis);
		return millis;
	}

	// One minute passes: the service ticks. Returns the notification posted, or null, and clears it.
	private Notification tick() {
		shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(1));
		Notification posted = shadowOf(manager).getNotification(0);
		// Clearing means a null from the next tick shows that nothing new was posted.
		manager.cancelAll();
		return posted;
	}

	private String title(Notification posted) {
		return shadowOf(posted).getContentTitle().toString();
	}

	private ServiceController<PushActivity> start() {
		// Starts with flags 0 and start id 1; the later login uses start id 2.
		return Robolectric.buildService(PushActivity.class).create().startCommand(0, 1);
	}

	@Test
	public void startPushServiceStoresTheLoginTimeAndStartsTheService() {
		long now = at("16T10:00:00");
		PushActivity.startPushService(app);
		assertEquals(now, prefs.getLong("LOGINTIME", 0));
		assertEquals(PushActivity.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void warmRemindersPostOncePerSlotHourWhileTheGameIsAway() {
		String title = app.getString(R.string.push_text_Warmtitle);
		at("16T08:59:30");
		ServiceController<PushActivity> push = start();
		// A later login starts it again: still one tick a minute.
		push.startCommand(0, 2);
		StringBuilder queue = new StringBuilder();
		getMainLooper().dump(queue::append, "");
		// Splitting on the name of the tick runnable gives 2 parts only when that name occurs
		// exactly once in the queue.
		assertEquals(2, queue.toString().split(PushActivity.class.getName() + "\\$1").length);
		// Starting at 08:59:30, the tick runs at 09:00:30, the first minute of the 9 o'clock hour.
		Notification posted = tick();
		assertEquals(title, title(posted));
		assertEquals(R.drawable.icon_push, posted.icon);
		assertEquals(hjsgwelcom.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
		at("16T09:00:45");
		// At 09:01:45 it is still the 9 o'clock hour, so no second reminder is posted.
		assertNull(tick());
		push.destroy();
		start();
		// A new service instance also posts nothing in that hour.
		assertNull(tick());
		ActivityController<hjsanguo> game = Robolectric.buildActivity(hjsanguo.class).setup();
		at("16T11:59:45");
		// hjsanguo is resumed, so appIsRunning is 1 and the 12:00:45 tick posts nothing.
		assertNull(tick());
		game.pause();
		at("16T17:59:45");
		// After the pause appIsRunning is 0, and the reminder posts at 18:00:45.
		assertEquals(title, title(tick()));
		prefs.edit().putInt("WARMPUSHTIPSTYPE", 2).commit();
		at("16T21:59:45");
		// With WARMPUSHTIPSTYPE at 2, the 22:00:45 tick posts nothing, but the next day's 12:00:45
		// tick does.
		assertNull(tick());
		at("17T11:59:45");
		assertEquals(title, title(tick()));
	}

	@Test
	public void longAbsenceTipsPostFromHalfPastTwelveThenTheServiceStops() {
		String title = app.getString(R.string.push_text_Daylogintitle);
		long now = at("16T12:28:30");
		// The last login falls at 09:00:30 on day 13. By 12:30:30 on day 16, the player has been
		// away 3 days, 3 hours and 30 minutes.
		prefs.edit().putLong("LOGINTIME", now - Duration.ofDays(3).plusMinutes(28).toMillis()).putInt("WARMPUSHTIPSTYPE", 0).commit();
		ServiceController<PushActivity> push = start();
		// 12:29:30 is before half past twelve, so nothing posts.
		assertNull(tick());
		// At 12:30:30 the tip posts.
		assertEquals(title, title(tick()));
		// The next tip needs a fourth day.
		assertNull(tick());
		// Four days on, the absence is long enough for several tips, but one posts a day.
		for(String day : new String[]{"20", "21", "22"}){
			at(day + "T12:29:30");
			assertEquals(title, title(tick()));
			assertNull(tick());
		}
		// The 12:31:30 tick posted nothing and has not yet stopped the service; the test expects
		// the 12:32:30 tick to stop it.
		assertFalse(shadowOf(push.get()).isStoppedBySelf());
		tick();
		assertTrue(shadowOf(push.get()).isStoppedBySelf());
	}
}
