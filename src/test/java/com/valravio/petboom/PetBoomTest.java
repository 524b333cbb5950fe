/*
 * Tests the PetBoom activity under Robolectric against the stub SDK classes. Because the OpMain
 * stub logs every call under "OpMain", opMainCalls turns that log into the ordered list of calls
 * the activity made. The tests check the launch intent, the fullscreen window with the GL view as
 * content, and the hourly RTC_WAKEUP alarm aimed at LifeRegressionReceiver. They also check how
 * lifecycle, back and activity-result callbacks are forwarded, and what MobclickAgent receives.
 * Each test builds its own activity.
 */
package com.valravio.petboom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mockStatic;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PetBoomTest {
	private static List<String> opMainCalls() {
		// Keeps only the message text, in the order it was logged.
		return ShadowLog.getLogsForTag("OpMain").stream().map(log -> log.msg).collect(Collectors.toList());
	}

	@Test
	public void launchShowsFullscreenGameViewAndSchedulesHourlyAlarm() {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(PetBoom.class.getName(), launch.getComponent().getClassName());
		PetBoom activity = Robolectric.buildActivity(PetBoom.class, launch).setup().get();

		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
		// Only the first three entries are compared, because setup() goes on to log onStart and
		// onResume after the constructor, banner and interstitial calls.
		assertEquals(List.of("OpMain com.mix.pet.coins1,com.mix.pet.coins2,com.mix.pet.coins3,com.mix.pet.coins4,com.mix.pet.coins5",
				"setBannerPos 12,13", "initInterstitialCall"), opMainCalls().subList(0, 3));

		ScheduledAlarm alarm = shadowOf(context.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(60 * 60 * 1000, alarm.getIntervalMs());
		// The one-minute tolerance covers the time between scheduling and this check.
		assertEquals(System.currentTimeMillis() + 60 * 60 * 1000, alarm.getTriggerAtMs(), 60 * 1000);
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(LifeRegressionReceiver.class.getName(), intent.getComponent().getClassName());
		// The receiver gets the activity's class name through this extra.
		assertEquals(PetBoom.class.getName(), intent.getStringExtra("avtivityName"));
	}

	@Test
	public void lifecycleAndFinishReachOpMain() {
		ActivityController<PetBoom> controller = Robolectric.buildActivity(PetBoom.class).create();
		// create() has already logged the constructor and setup calls, so clearing leaves only the
		// calls made after it.
		ShadowLog.clear();
		controller.start().resume().pause().stop();
		// Calling finish() before destroy() checks that finish is forwarded separately and in that
		// order.
		controller.get().finish();
		controller.destroy();
		assertEquals(List.of("onStart", "onResume", "onPause", "onStop", "finish", "onDestroy"), opMainCalls());
	}

	@Test
	public void backRunsDefaultHandlingWhenOpMainDoesNotTakeIt() {
		PetBoom activity = Robolectric.buildActivity(PetBoom.class).setup().get();
		ShadowLog.clear();
		// The stub returns false, so the activity falls back to default back handling and
		// finishes.
		activity.onBackPressed();
		assertEquals(List.of("onBackPressed"), opMainCalls());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void unhandledResultReconnectsUnlessCancelled() {
		PetBoom activity = Robolectric.buildActivity(PetBoom.class).setup().get();
		ShadowLog.clear();
		// The billing stub takes no result, so RESULT_CANCELED leads to no call while RESULT_OK
		// leads to googleConnet.
		activity.onActivityResult(1, Activity.RESULT_CANCELED, null);
		assertEquals(List.of(), opMainCalls());
		activity.onActivityResult(1, Activity.RESULT_OK, new Intent());
		assertEquals(List.of("googleConnet"), opMainCalls());
	}

	@Test
	public void onEventHandsMobclickAgentTheActivityAndValues() {
		PetBoom activity = Robolectric.buildActivity(PetBoom.class).setup().get();
		// The static mock only applies inside this try block.
		try (MockedStatic<MobclickAgent> agent = mockStatic(MobclickAgent.class)) {
			PetBoom.onEvent("level_win", "level", 7);
			// The int 7 arrives as the string "7", with an extra "__ct__" entry of "1", and the
			// activity passed is the launched one.
			Map<String, String> values = Map.of("level", "7", "__ct__", "1");
			agent.verify(() -> MobclickAgent.onEvent(activity, "level_win", values));
		}
	}
}
