/*
 * Tests ZufflinNotification, which schedules named local notifications as AlarmManager alarms that
 * start the ScheduledAction service. ShadowAlarmManager exposes the scheduled alarms;
 * fireNextAlarm fires one, runs the service it started by hand, and reads the posted notification
 * by its ID. IDs follow creation order here: the first notification gets 0 and the second 1.
 */
package com.ralroren.zufflin.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.ralroren.zufflin.R;
import com.ralroren.zufflin.ZufflinActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ZufflinNotificationTest
{
	private ZufflinActivity		activity;
	private ShadowAlarmManager	alarms;
	private ZufflinNotification	notifications;
	
	@Before
	public void start()
	{
		activity = Robolectric.buildActivity(ZufflinActivity.class).setup().get();
		alarms = shadowOf((AlarmManager)activity.getSystemService(Context.ALARM_SERVICE));
		notifications = new ZufflinNotification();
	}
	
	@Test
	public void notificationsAreScheduledAndRemoved()
	{
		notifications.createNotification("Lives", 60, "Lives are full", false);
		notifications.createNotification("Chest", 30, "The chest opens", false);
		// The next alarm is the earliest: Chest's 30 beats Lives' 60, and delays are in seconds,
		// so it triggers at now + 30 × 1000 ms.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.getType());
		assertEquals(SystemClock.elapsedRealtime() + 30000, alarm.getTriggerAtMs());
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(ScheduledAction.class.getName(), intent.getComponent().getClassName());
		assertEquals("The chest opens", intent.getStringExtra("message"));
		// Chest was created second, so it carries ID 1.
		assertEquals(1, intent.getIntExtra("ID", -1));
		
		notifications.removeNotificationByName("Chest");
		// Removing a name that was never created changes nothing: one alarm, for Lives, remains.
		notifications.removeNotificationByName("Nothing");
		assertFalse(notifications.getNotificationByName("Chest"));
		assertEquals(1, alarms.getScheduledAlarms().size());
		// With the last argument true, the earlier notifications go: Lives is no longer known and
		// Bonus's is the only alarm.
		notifications.createNotification("Bonus", 10, "A bonus waits", true);
		assertFalse(notifications.getNotificationByName("Lives"));
		assertTrue(notifications.getNotificationByName("Bonus"));
		assertEquals(1, alarms.getScheduledAlarms().size());
	}
	
	private Notification fireNextAlarm(int aID)
	{
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		// Robolectric only records the service start, so the service is built from that intent and
		// sent a start command, then every looper is idled to run the work it posted.
		Intent fired = shadowOf(activity.getApplication()).getNextStartedService();
		Robolectric.buildService(ScheduledAction.class, fired).create().startCommand(0, 1);
		for(Looper looper : ShadowLooper.getAllLoopers()) shadowOf(looper).idle();
		return shadowOf((NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(aID);
	}
	
	@Test
	public void firedAlarmShowsTheNotification()
	{
		notifications.createNotification("Lives", 60, "Lives are full", false);
		Notification shown = fireNextAlarm(0);
		assertEquals("Lives", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Lives are full", shown.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(R.drawable.cobra, shown.icon);
		// Once its alarm has fired, the notification is no longer known by its name.
		assertFalse(notifications.getNotificationByName("Lives"));
		
		notifications.createNotification("Chest", 30, "The chest opens", false);
		// destroy leaves the scheduled alarm in place: Chest still fires, with ID 1 even though
		// Lives, ID 0, is gone.
		notifications.destroy();
		assertEquals("Chest", fireNextAlarm(1).extras.getString(Notification.EXTRA_TITLE));
	}
}
