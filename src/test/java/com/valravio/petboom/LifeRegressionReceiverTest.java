/*
 * Tests LifeRegressionReceiver under Robolectric by writing lives and push state into the
 * Cocos2d-x preferences file, forcing the local hour through the default time zone, and firing the
 * alarm that launching PetBoom schedules. fireAlarm needs launch() to have run first, because it
 * reads that scheduled alarm. The tests cover what the posted notification holds, the
 * once-per-window rule, and the arithmetic by which lives refill over time.
 */
package com.valravio.petboom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LifeRegressionReceiverTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * The receiver sees whatever is written through this object, so the tests stage its state
	 * here.
	 */
	private final SharedPreferences prefs = context.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
	private final NotificationManager notifications = context.getSystemService(NotificationManager.class);
	private final LifeRegressionReceiver receiver = new LifeRegressionReceiver();
	/**
	 * In seconds, the same unit as the stored RAW_LAST_USE_LIVES_TIME and LAST_PUSH_TIME strings.
	 */
	private final long now = System.currentTimeMillis() / 1000;

	/** Pins the local hour with a time zone chosen from the current UTC hour. */
	private static void atHour(int hour) {
		// For example, at 09:xx UTC, atHour(12) picks "GMT+3", and at 20:xx UTC, atHour(5) picks
		// "GMT-15"; %+d always writes the sign.
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", hour - utcHour)));
	}

	private void lives(int count, long lastUse) {
		// The counts are stored as strings, not ints, and commit() writes them before the receiver
		// reads them.
		prefs.edit().putString("RAW_USER_LIVES", "" + count).putString("RAW_LAST_USE_LIVES_TIME", "" + lastUse).commit();
	}

	/** Delivers a fresh copy of the alarm's Intent, as each delivery on a device is. */
	private Notification fireAlarm() {
		// Clearing first means a null result shows that this delivery posted nothing, not that an
		// earlier notification is still there.
		notifications.cancelAll();
		// Peeking leaves the alarm scheduled, so one test can fire it several times.
		PendingIntent alarm = shadowOf(context.getSystemService(AlarmManager.class)).peekNextScheduledAlarm().operation;
		context.sendBroadcast(new Intent(shadowOf(alarm).getSavedIntent()));
		// Running the main looper lets onReceive finish before the notification is read back.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(notifications).getNotification(LifeRegressionReceiver.NOTIFICATION_ID);
	}

	@Before
	public void launch() {
		// Launching the activity schedules the alarm that fireAlarm looks up.
		Robolectric.buildActivity(PetBoom.class).setup();
	}

	@Test
	public void fullLivesPostOneNotificationPerWindow() {
		atHour(12);
		// Five lives count as full, and a zero last-use time counts as now.
		lives(5, 0);
		Notification posted = fireAlarm();
		assertEquals(context.getString(R.string.regression_title_1), posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(context.getString(R.string.regression_1), posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(R.drawable.icon, posted.icon);
		assertEquals(Notification.DEFAULT_SOUND, posted.defaults);
		assertEquals(Notification.FLAG_AUTO_CANCEL, posted.flags);
		assertTrue(shadowOf(posted.contentIntent).isActivityIntent());
		assertEquals(PetBoom.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());

		// A second delivery in the same window posts nothing.
		assertNull(fireAlarm());
		// This moves the last push one second past 24 hours back, so the window counts as over and
		// the next delivery posts again.
		prefs.edit().putString("LAST_PUSH_TIME", Long.toString(now - 24 * 60 * 60 - 1)).commit();
		assertNotNull(fireAlarm());
	}

	@Test
	public void isLifeFullRegeneratesOneLifePerRecoverTime() {
		// Two lives is three short of the five counted as full here. An hour does not refill them
		// but ninety minutes does, which puts the recover time above 1200 and at most 1800
		// seconds.
		lives(2, now - 3600);
		assertFalse(receiver.isLifeFull(prefs));
		lives(2, now - 5400);
		assertTrue(receiver.isLifeFull(prefs));
		// A stored zero counts as now, not as 1970.
		lives(4, 0);
		// No time has passed, so four stays four.
		assertFalse(receiver.isLifeFull(prefs));
		// A clock behind the stored time compares the stored count only.
		lives(5, now + 3600);
		assertTrue(receiver.isLifeFull(prefs));
	}

	@Test
	public void isPushMsgOnlyFrom6To22AndOncePerWindow() {
		// With full lives, only the hour and the flag decide the result.
		lives(5, 0);
		atHour(5);
		assertFalse(receiver.isPushMsg(prefs));
		// 22:00 already lies outside the window.
		atHour(22);
		assertFalse(receiver.isPushMsg(prefs));
		atHour(12);
		assertTrue(receiver.isPushMsg(prefs));
		// Once the flag is set, pushing stops even inside the allowed hours.
		prefs.edit().putBoolean("HAS_PUSH_LIFE_RECOVER_MSG", true).commit();
		assertFalse(receiver.isPushMsg(prefs));
	}
}
