/*
 * Posts a once-a-day reminder notification when the player's lives have refilled. onReceive runs
 * on each alarm broadcast and reads the "Cocos2dxPrefsFile" preferences. If more than 24 hours
 * have passed since the last push, it clears the "already pushed" flag. It then asks isPushMsg,
 * which checks the hour window and calls isLifeFull to estimate the current lives from the stored
 * count, last-use time and recovery period. All of these values are stored as strings, with times
 * in seconds.
 */
package com.valravio.petboom;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.Calendar;

public class LifeRegressionReceiver extends BroadcastReceiver {
	public static final int NOTIFICATION_ID = 1;
	
	public boolean isLifeFull(SharedPreferences user)
	{
		// Whole seconds, matching the units of the stored timestamps.
		long currTime = System.currentTimeMillis()/1000;
		final int userLives = Integer.valueOf(user.getString("RAW_USER_LIVES", "0"));
		long lastLivesTime  = Long.valueOf(user.getString("RAW_LAST_USE_LIVES_TIME", "0"));
		// A missing timestamp counts as "just used", so no elapsed time is credited.
		if(lastLivesTime == 0)
			lastLivesTime = currTime;
		final int recoverTime = Integer.valueOf(user.getString("RAW_RECOVER_TIME_2", "1800"));
		final int maxLives = Integer.valueOf(user.getString("RAW_MAX_LIVES", "5"));
		// A stored time in the future credits no recovered lives and compares only the stored
		// count.
		if(currTime - lastLivesTime < 0)
			return userLives >= maxLives;
		int offCount = (int)(currTime - lastLivesTime);
		// Each full recoverTime period adds one life. For example, 2 lives, a 1800 s period and
		// 5400 s elapsed give 2 + 3 = 5, which meets a maximum of 5.
		return (userLives + offCount / recoverTime) >= maxLives; 
	}
	
	public boolean isPushMsg(SharedPreferences user)
	{
		Calendar cal = Calendar.getInstance();
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		// Only push between 6:00 and 22:00
		if(hour < 6 || hour >= 22)
			return false;
		boolean bLifeFull = isLifeFull(user);
		boolean bHasPushMsg = user.getBoolean("HAS_PUSH_LIFE_RECOVER_MSG", false);
		// True only when lives are full and no push has been recorded since the flag was last
		// cleared.
		if(bHasPushMsg == false && bLifeFull)
		{
			return true;
		}
		return false;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences user = context.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = user.edit();
		final long lastPushTime = Long.valueOf(user.getString("LAST_PUSH_TIME", "0"));
		final long currTime = System.currentTimeMillis()/1000;
		// Once more than 86400 seconds have passed since the last push, the flag is cleared and
		// the time restamped, allowing one more notification.
		if(currTime - lastPushTime > 24*60*60)
		{
			editor.putString("LAST_PUSH_TIME", Long.toString(currTime));
			editor.putBoolean("HAS_PUSH_LIFE_RECOVER_MSG", false);
			editor.commit();
		}
		if(isPushMsg(user))
		{
			// The flag and time are committed before notifying, so later alarms on the same day
			// stay silent.
			editor.putBoolean("HAS_PUSH_LIFE_RECOVER_MSG", true);
			editor.putString("LAST_PUSH_TIME", Long.toString(currTime));
			editor.commit();
			NotificationManager mngr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Bundle b = intent.getExtras();
			// The activity class name comes from the extras that PetBoom attached when scheduling
			// the alarm.
			String activityName = b.getString("avtivityName");
			String contentText = "";
			//推送通知类型
			int regressionNotificationNum = 1;
			// The incoming broadcast intent is retargeted at that activity, so tapping the
			// notification opens the game.
			ComponentName componentName = new ComponentName(context.getPackageName(), activityName);
			intent.setComponent(componentName);
			intent.setAction(Intent.ACTION_VIEW);

			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
			String strTitle = "";

			// Picks one of seven title and text string pairs by number.
			if(regressionNotificationNum == 1)
			{
				contentText = context.getString(R.string.regression_1);
				strTitle = context.getString(R.string.regression_title_1);
			}
			else if(regressionNotificationNum == 2)
			{
				contentText = context.getString(R.string.regression_2);
				strTitle = context.getString(R.string.regression_title_2);
			}
			else if(regressionNotificationNum == 3)
			{
				contentText = context.getString(R.string.regression_3);
				strTitle = context.getString(R.string.regression_title_3);
			}
			else if(regressionNotificationNum == 4)
			{
				contentText = context.getString(R.string.regression_4);
				strTitle = context.getString(R.string.regression_title_4);
			}
			else if(regressionNotificationNum == 5)
			{
				contentText = context.getString(R.string.regression_5);
				strTitle = context.getString(R.string.regression_title_5);
			}
			else if(regressionNotificationNum == 6)
			{
				contentText = context.getString(R.string.regression_6);
				strTitle = context.getString(R.string.regression_title_6);
			}
			else if(regressionNotificationNum == 7)
			{
				contentText =context.getString(R.string.regression_7);
				strTitle = context.getString(R.string.regression_title_7);
			}
			
			// Using the fixed NOTIFICATION_ID replaces any earlier reminder still shown, and
			// FLAG_AUTO_CANCEL removes it when tapped.
			Notification notification = new Notification(R.drawable.icon, strTitle, System.currentTimeMillis());
			notification.setLatestEventInfo(context, strTitle, contentText, pendingIntent);
			notification.defaults = Notification.DEFAULT_SOUND;
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			mngr.notify(NOTIFICATION_ID, notification);
		}
	}
}
