/*
 * Runs as a started service that syncs data usage, calls and texts into the database on a
 * background thread. The "usage" extra selects which kinds to sync through bit flags. After the
 * sync steps it recomputes month, week and day totals, stores them in preferences, posts
 * limit-exceeded notifications, asks the widget to refresh and stops itself. The call and text
 * sync read from the last fully successful run, kept in the "lastSync" preference.
 * updateUsageTotals is public and static, so it can run without a service instance.
 */
package com.veltavo.phoneusage.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.veltavo.phoneusage.AppUsage;
import com.veltavo.phoneusage.PhoneCall;
import com.veltavo.phoneusage.ChartStrings;
import com.veltavo.phoneusage.Preferences;
import com.veltavo.phoneusage.R;
import com.veltavo.phoneusage.SmsSync;
import com.veltavo.phoneusage.SyncListener;
import com.veltavo.phoneusage.TrafficRecord;
import com.veltavo.phoneusage.UsageSettings;
import com.veltavo.phoneusage.chart.VolumeChart;
import com.veltavo.phoneusage.database.DataUsageDao;
import com.veltavo.phoneusage.database.DatabaseManager;
import com.veltavo.phoneusage.database.ErrorLogDao;
import com.veltavo.phoneusage.database.PhoneCallDao;
import com.veltavo.phoneusage.database.TextMessageDao;
import com.veltavo.phoneusage.database.UsageQuery;
import com.veltavo.phoneusage.ui.UsageWidgetProvider;

import java.util.Date;

public class PhoneUsageService extends Service implements SyncListener {
	
	/**
	 * Created once per service instance and returned by every onBind call.
	 */
	private final IBinder binder = new ServiceBinder(this);

	/**
	 * The sync listener callbacks are empty, so the progress reported when the service passes
	 * itself to the call and text sync is ignored.
	 */
	@Override
	public void onSyncStarted(int syncType) {
	}

	@Override
	public void onSyncFinished(int syncType) {
	}

	@Override
	public void setStep(int numSteps) {
	}

	@Override
	public void notifyStep(int step) {
	}

    @Override
    public void onCreate() {
        Log.i("PhoneUsageService", "onCreate");
    }

    
    /**
     * onStartCommand is overridden without calling super, so the platform does not also route
     * through this method there, and each start request syncs once.
     */
    @Override
    public void onStart(Intent intent, int startId) {
    	startSync(intent);
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	// A sticky restart delivers a null intent, which startSync treats as a request to sync
    	// everything.
    	startSync(intent);
    	
    	// We want this service to continue running until it is explicitly
        // stopped, so return sticky.
        return START_STICKY;
    }
    
    /**
     * Example: usage 5 (1 + 4) syncs data and calls but not texts; a missing intent or extra gives
     * 7, which syncs all three.
     */
    private void startSync(Intent intent) {
    	// usage flags: 1 = data, 2 = texts, 4 = calls; default syncs all of them
    	final int usageType = 
			intent != null ? intent.getIntExtra("usage", 7) : 
							 7;
			
		final DatabaseManager database = DatabaseManager.getInstance(this);

		// Each start request gets its own worker thread so database and content reads stay off the
		// main thread.
		new Thread() {
			@Override
			public void run() {
				runSync(database, usageType);
			}
		}.start();
    }
    
    private void runSync(DatabaseManager database, int usageType) {
    	
		// The call and text syncs start where the last run that synced them all without a failure
		// started, so what a skipped or failed step left out is read the next time.
		long lastUpdate = Preferences.getLong(this, "lastSync");
		// Captured before any step runs, so records that arrive during this sync fall inside the
		// next run's window.
		long syncStart = System.currentTimeMillis();
		// 6 is the text and call bits together, so a run that leaves either out never advances
		// lastSync; for example, usage 1 gives false.
		boolean synced = (usageType & 6) == 6;
		
		long startTime = SystemClock.elapsedRealtime();
		// The long cast on the first factor makes the product long; in int arithmetic even one
		// 31-day month, 2,678,400,000 ms, would overflow. The default is 93 days, 8,035,200,000
		// ms.
		long pruneBefore = 
			System.currentTimeMillis() - (long)60*60*24*3*31*1000;
		
		// Any value other than the three known ones keeps the 93-day default set above.
		String keepData = Preferences.getString(this, "keepData", "3months");
	
		if ("3months".equals(keepData)) pruneBefore = System.currentTimeMillis() - (long)60*60*24*3*31*1000;
		else if ("2months".equals(keepData)) pruneBefore = System.currentTimeMillis() - (long)60*60*24*2*31*1000;
		else if ("1months".equals(keepData)) pruneBefore = System.currentTimeMillis() - (long)60*60*24*31*1000;
		
		// data
		if ((usageType & 1) != 0) {
			try {
				// A data failure is logged but leaves synced unchanged, because the data step does
				// not read from lastUpdate.
				TrafficRecord.loadUsage(this, database, pruneBefore);
				if (TrafficRecord.hasPerUidStats())
					AppUsage.recordAppUsage(database, this, pruneBefore);
			} catch (Exception e) {
				Log.e("DataUsage", "Sync failed", e);				
				new ErrorLogDao(database).insert(new Date() + " " + e.toString());
			}
	
			// Times are measured from the single startTime, so each log shows the total elapsed
			// time so far, not that step's own time.
			Log.i("PhoneUsage", "data took " + (SystemClock.elapsedRealtime() - startTime) + "ms");
		}
		
		// calls
		if ((usageType & 4) != 0) {
			try {
				// A failure here clears synced, so the next run reads calls again from the same
				// lastUpdate.
				PhoneCall.syncCalls(lastUpdate, this, database, this, pruneBefore);
			} catch (Exception e) {
				Log.e("PhoneCall", "Sync failed", e);				
				synced = false;
				new ErrorLogDao(database).insert(new Date() + " " + e.toString());
			}
	
			Log.i("PhoneUsage", "phone calls took " + (SystemClock.elapsedRealtime() - startTime) + "ms");
		}
		
		// texts
		if ((usageType & 2) != 0) {
			try {
				// received texts
				SmsSync.sync(lastUpdate, this, 1, database, this, pruneBefore);
			} catch (Exception e) {
				Log.e("TextMessage", "Sync failed", e);				
				synced = false;
				new ErrorLogDao(database).insert(new Date() + " " + e.toString());
			}
	
			Log.i("PhoneUsage", "received texts took " + (SystemClock.elapsedRealtime() - startTime) + "ms");
			
			try {
				// sent texts
				SmsSync.sync(lastUpdate, this, 0, database, this, 0L);
			} catch (Exception e) {
				Log.e("TextMessage", "Sync failed", e);				
				synced = false;
				new ErrorLogDao(database).insert(new Date() + " " + e.toString());
			}
			
			Log.i("PhoneUsage", "sent texts took " + (SystemClock.elapsedRealtime() - startTime) + "ms");
		}
		
		// Totals are recomputed even when steps failed or were skipped, using whatever the
		// database now holds.
		updateUsageTotals(this, database);
		if (synced) Preferences.putLong(this, "lastSync", syncStart);
		
        // The service stops after a single pass; a new start request is needed for the next sync.
        stopSelf();
    }
    
	/**
	 * Reads the bill day, week start and limit settings once, builds the text and call filter
	 * clauses, and hands them all to checkLimits for each period. Writing "lastUpdate" and
	 * broadcasting the widget action come only after all three periods are stored.
	 */
	public static void updateUsageTotals(Context context, DatabaseManager database) {
		int billDay = Preferences.getInt(context, "billDay");
		int startWeek = Preferences.getWeekStartDay(context);
		UsageSettings settings = UsageSettings.loadSettings(context);
		
		String textClause = UsageQuery.filterClause(database, 1);
		String callClause = UsageQuery.filterClause(database, 0);
		
		// period index: 2 = month, 1 = week, 0 = day
		checkLimits(context, database, 2, billDay, startWeek, "month", settings, textClause, callClause);
		checkLimits(context, database, 1, billDay, startWeek, "week", settings, textClause, callClause);
		checkLimits(context, database, 0, billDay, startWeek, "day", settings, textClause, callClause);
		
		// Stored only after the totals are written, so the screens reload when it changes.
		Preferences.putLong(context, "lastUpdate", System.currentTimeMillis());
		
		context.sendBroadcast(new Intent(UsageWidgetProvider.forceUpdateAction));
	}
	
	/**
	 * Sums call seconds, counts texts and sums data bytes for one period, stores the totals under
	 * keys such as "callsmonth", and compares each against its limit. A notification is posted
	 * only when the matching alert flag is on and the throttle allows it.
	 */
	private static void checkLimits(Context context, DatabaseManager database, int index, int billDay, int startWeek, String period,
			UsageSettings settings, String textClause, String callClause) {
		
		long seconds = new PhoneCallDao(database).sumColumn(settings.durationType, settings.limitTypeCalls, index, billDay, startWeek, 
				settings.excludeEveningsFromCalls, settings.excludeEveningsToCalls, settings.excludeEveningsCalls, settings.excludeWeekendsCalls,
				callClause);
		
		int texts = new TextMessageDao(database).countRecords(settings.limitTypeTexts, index, billDay, startWeek, 
				settings.excludeEveningsFromTexts, settings.excludeEveningsToTexts, settings.excludeEveningsTexts, settings.excludeWeekendsTexts,
				textClause);
		
		long bytes = new DataUsageDao(database).sumColumn("bytes", settings.limitTypeData, index, billDay, startWeek, 
				settings.excludeEveningsFromData, settings.excludeEveningsToData, settings.excludeEveningsData, settings.excludeWeekendsData, 
				null);
			
		// Integer division truncates: with a 10-minute limit, 659 s gives 10 (not over) and 660 s
		// gives 11 (over).
		long mins = seconds / 60;
		// Also truncated, so 1.9 MB counts as 1 against the megabyte limit.
		long mbs = bytes / (1024 * 1024);
		
		// Keys join the kind and the period, for example "callsweeklimit" or "dataday" + "limit".
		int callLimit = Preferences.getInt(context, "calls" + period + "limit");
		int textLimit = Preferences.getInt(context, "texts" + period + "limit");
		int dataLimit = Preferences.getInt(context, "data" + period + "limit");
		
		boolean callLimitAlert = Preferences.getBoolean(context, "calls" + period + "limitalert");
		boolean textLimitAlert = Preferences.getBoolean(context, "texts" + period + "limitalert");
		boolean dataLimitAlert = Preferences.getBoolean(context, "data" + period + "limitalert");
	
		String callSummary = mins + " / " + callLimit + " min";
		String textSummary = texts + " / " + textLimit; 
		String dataSummary = VolumeChart.formatBytes(bytes) + " / " + dataLimit + "MB";
		
		// Seconds are narrowed to int for storage; bytes stay long.
		Preferences.putInt(context, "calls" + period, (int)seconds);
		Preferences.putInt(context, "texts" + period, texts);
		Preferences.putLong(context, "data" + period, bytes);
		
		// index runs from 0 to 2 and selects the title for day, week or month.
		String periodString = context.getResources().getString(ChartStrings.periodTitles[index]);
		
		// calls
		if (mins > callLimit) {
			if (callLimitAlert) {
				String message = context.getResources().getString(R.string.call_limit_exceeded);
		
				long lastReported = Preferences.getLong(context, "lastCallWarning1021" + period);
				
				// no spamming -> report if user has spent 20% more time
				if (seconds > lastReported * 1.2) {
					// Notification ids are 300+index for calls, 200+index for texts and 1+index
					// for data, so each kind and period replaces only its own alert.
					showNotification(context, 300 + index, periodString + ": " + message + " " + callSummary);
					Preferences.putLong(context, "lastCallWarning1021" + period, seconds);
					
					Log.i("PhoneUsage", "MADE notification " + period + " call limit");
				} else {
					Log.i("PhoneUsage", "DID NOT make notification " + period + " call limit - lastCallWarning " + lastReported);
				}
			}
			
			Log.i("PhoneUsage", "exceeded " + period + " call limit");
		} else {
			Preferences.putLong(context, "lastCallWarning1021" + period, 0L);	// reset if still under limit
		}
		
		Log.i("PhoneUsage", "call limit " + mins + " / " + callLimit + " min");
		
		// texts
		if (texts > textLimit) {
			if (textLimitAlert) {
				String message = context.getResources().getString(R.string.text_limit_exceeded);
		
				long lastReported = Preferences.getLong(context, "lastTextWarning1021" + period);
				
				// no spamming -> report if user has sent 20% more texts
				if (texts > lastReported * 1.2) {
					showNotification(context, 200 + index, periodString + ": " + message + " " + textSummary);
					Preferences.putLong(context, "lastTextWarning1021" + period, texts);
					
					Log.i("PhoneUsage", "MADE notification " + period + " text limit");
				} else {
					Log.i("PhoneUsage", "DID NOT make notification " + period + " text limit - lastTextWarning " + lastReported);
				}
			}
			
			Log.i("PhoneUsage", "exceeded " + period + " text limit");
		} else {
			Preferences.putLong(context, "lastTextWarning1021" + period, 0L);	// reset if still under limit
		}
		
		Log.i("PhoneUsage", "text limit " + texts + " / " + textLimit);
		
		// data
		if (mbs > dataLimit) {
			if (dataLimitAlert) {
				String message = context.getResources().getString(R.string.data_limit_exceeded);
		
				long lastReported = Preferences.getLong(context, "lastDataWarning1021" + period);
				
				// no spamming -> report if user has used 20% more data
				if (bytes > lastReported * 1.2) {
					showNotification(context, 1 + index, periodString + ": " + message + " " + dataSummary);
					Preferences.putLong(context, "lastDataWarning1021" + period, bytes);
					
					Log.i("PhoneUsage", "MADE notification " + period + " data limit");
				} else {
					Log.i("PhoneUsage", "DID NOT make notification " + period + " data limit - lastDataWarning " + lastReported);
				}
			}
			
			Log.i("PhoneUsage", "exceeded " + period + " data limit");
		} else {
			Preferences.putLong(context, "lastDataWarning1021" + period, 0L);	// reset if still under limit
		}
		
		Log.i("PhoneUsage", "data limit " + mbs + " / " + dataLimit);
	}

	@Override
	public void onDestroy() {
		Log.i("PhoneUsage", "service stopped");
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.i("AppService", "received bind request");
		
		return binder;
	}
	
	/**
	 * Cancels any notification with the same id before posting, so a repeat alert replaces the old
	 * one and plays sound, vibration and the green light again. Tapping it opens
	 * PhoneUsageActivity and auto-cancel dismisses it.
	 */
	protected static void showNotification(Context context, int notificationType, String message) {
		String appName = context.getResources().getString(R.string.app_name);
		
		NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

		manager.cancel(notificationType);

		String msg = appName + " " + message;
		long when = System.currentTimeMillis();

		Notification notification = new Notification(R.drawable.alert, msg, when);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;

		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.ledARGB = Color.GREEN;
		notification.ledOffMS = 400;
		notification.ledOnMS = 300;

		// vibrate
		notification.defaults |= Notification.DEFAULT_VIBRATE;

		Intent i = new Intent(context, PhoneUsageActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, i, 0) ;

		notification.setLatestEventInfo(context, appName, message, pendingIntent);

		manager.notify(notificationType, notification);
	}
}
