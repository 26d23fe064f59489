/*
 * Unity player activity adding a restart hook for game code; the relaunch depends on the alarm
 * service, which lives outside this process and so survives the kill.
 */
package com.example.getandroidinfo;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;
import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
    }

    // Schedules a relaunch of the app after Ntime milliseconds, then kills the current process
    public void doRestart(int Ntime)
    {
        PendingIntent intent = PendingIntent.getActivity(this, 0, getPackageManager().getLaunchIntentForPackage(this.getPackageName()), 0);

        AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // RTC counts wall-clock milliseconds, so Ntime 2000 fires the launch intent about two
        // seconds from now.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + Ntime, intent);

        this.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
