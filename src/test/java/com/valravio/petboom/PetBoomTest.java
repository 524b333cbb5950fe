package com.valravio.petboom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.List;
import java.util.stream.Collectors;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PetBoomTest {
	private static List<String> opMainCalls() {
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
		assertEquals(List.of("OpMain com.mix.pet.coins1,com.mix.pet.coins2,com.mix.pet.coins3,com.mix.pet.coins4,com.mix.pet.coins5",
				"setBannerPos 12,13", "initInterstitialCall"), opMainCalls().subList(0, 3));

		ScheduledAlarm alarm = shadowOf(context.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(60 * 60 * 1000, alarm.getIntervalMs());
		assertEquals(System.currentTimeMillis() + 60 * 60 * 1000, alarm.getTriggerAtMs(), 60 * 1000);
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(LifeRegressionReceiver.class.getName(), intent.getComponent().getClassName());
		assertEquals(PetBoom.class.getName(), intent.getStringExtra("avtivityName"));
	}
}
