/*
 * Shows the sync screen with a pulsing message, then starts SyncTask with the database, progress
 * bar and long-message view so the task can update them. It also schedules periodic updates based
 * on the "automaticUpdates" preference each time the screen is created.
 */
package com.veltavo.phoneusage.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veltavo.phoneusage.DataUsageUpdate;
import com.veltavo.phoneusage.Preferences;
import com.veltavo.phoneusage.R;
import com.veltavo.phoneusage.database.DatabaseManager;

/**
 * Shows a progress screen while the usage records are synchronized
 * into the database.
 */
public class SynchActivity extends Activity {	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.synch);
        
        TextView msg = (TextView) findViewById(R.id.syncText);
		
		// Alpha between 0.3 and 0.4, reversing every 250 ms forever, gives a faint pulse on the
		// message.
		Animation animation = new AlphaAnimation(0.3f, 0.4f);
		
		animation.setDuration(250);
		animation.setRepeatMode(Animation.REVERSE);
		animation.setRepeatCount(Animation.INFINITE);
		
		msg.startAnimation(animation);
        
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.syncProgressBar);
        progressBar.invalidate();
        TextView syncroLongMsg = (TextView) findViewById(R.id.syncroLongMsg);

        final DatabaseManager database = DatabaseManager.getInstance(this);
		new SyncTask(database, SynchActivity.this, progressBar, syncroLongMsg).execute();

        // Scheduling follows the preference each time this screen opens, so turning
        // automaticUpdates off takes effect on the next sync screen.
        DataUsageUpdate.scheduleUpdates(this, Preferences.getBoolean(this, "automaticUpdates"));
	}
}
