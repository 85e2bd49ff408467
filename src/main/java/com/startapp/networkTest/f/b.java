/*
 * Keeps a corrected wall-clock time by tying a reference time, either a GPS fix held in the public
 * fields or an NTP reply, to SystemClock.elapsedRealtime, so each reading adds the time elapsed
 * since that point instead of trusting the device clock. The static a() builds a TimeInfo with the
 * chosen source, the drift and the date fields, while b() returns only the milliseconds, using the
 * same source order. Both start an NTP request through requestNtpSync when no sync exists or the
 * last one is stale. NtpRequest then writes the NTP fields from a pool thread while readers may
 * run on other threads. The GPS fields are never written in this class.
 */
package com.startapp.networkTest.f;

import android.os.AsyncTask;
import android.os.SystemClock;

import com.startapp.networkTest.c_2;
import com.startapp.networkTest.data.TimeInfo;
import com.startapp.networkTest.enums.TimeSources;
import com.startapp.networkTest.utils.c;

import java.util.TimeZone;

public class b
{
	private static final String TAG = b.class.getSimpleName();

	// NTP client
	private com.startapp.networkTest.f.a ntpClient;
	// an NTP request is running
	private boolean ntpRequestRunning = false;
	// NTP time has been synced
	private volatile boolean ntpSynced = false;
	// elapsed realtime of the last NTP sync
	private long lastNtpSync = -1;
	// NTP time at the last sync
	private long ntpTimeAtSync = -1;
	// elapsed realtime of the last failed NTP request
	private long lastNtpFailure;
	// GPS time has been synced
	public boolean a = false;
	// elapsed realtime of the last GPS fix
	public long b_3 = -1;
	// GPS time at the last fix
	public long c_3 = -1;

	/**
	 * Starts a first request straight away when sync is enabled, so a sync may already be under
	 * way before the first read; requestNtpSync's failure and running checks are skipped here.
	 */
	public b()
	{
		ntpClient = new com.startapp.networkTest.f.a();
		if (c_2.a.b.NTP_SYNC_ENABLED)
			new NtpRequest().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public static TimeInfo a()
	{
		b timeSync = c_2.b();
		final TimeInfo timeInfo = new TimeInfo();
		timeInfo.IsSynced = timeSync.ntpSynced || timeSync.a;

		long timestamp;
		// 1: GPS time, 2: NTP time, otherwise the device clock
		switch (timeSync.a && timeSync.b_3 > timeSync.lastNtpSync ? 1 : timeSync.ntpSynced ? 2 : 3)
		{
		case 1:
			// Moves the fix time forward: c_3 = 1,000,000, fix at elapsed 5,000 and now 65,000
			// gives 1,060,000.
			timestamp = timeSync.c_3 + (SystemClock.elapsedRealtime() - timeSync.b_3);
			// A positive drift means the device clock runs ahead of the corrected time.
			timeInfo.DeviceDriftMillis = System.currentTimeMillis() - timestamp;
			timeInfo.MillisSinceLastSync = (timestamp - timeSync.c_3);
			timeInfo.TimeSource = TimeSources.GPS;
			// resync when the last NTP sync is older than 8 hours
			if (SystemClock.elapsedRealtime() - timeSync.lastNtpSync > 28800000L)
				timeSync.requestNtpSync();
			break;
		case 2:
			if (SystemClock.elapsedRealtime() - timeSync.lastNtpSync > 28800000L)
				timeSync.requestNtpSync();
			timestamp = timeSync.ntpTimeAtSync + (SystemClock.elapsedRealtime() - timeSync.lastNtpSync);
			timeInfo.DeviceDriftMillis = System.currentTimeMillis() - timestamp;
			timeInfo.MillisSinceLastSync = (timestamp - timeSync.ntpTimeAtSync);
			timeInfo.TimeSource = TimeSources.NTP;
			break;
		default:
			// Device time is the fallback, and each such read asks for NTP again; requestNtpSync
			// limits how often a request really starts.
			timeSync.requestNtpSync();
			timestamp = System.currentTimeMillis();
			timeInfo.TimeSource = TimeSources.Device;
			break;
		}
		com.startapp.networkTest.utils.a.a dateFields = c.a(timestamp);

		timeInfo.TimestampTableau = c.a(timestamp, true);
		timeInfo.TimestampDateTime = c.a(timestamp, false);
		// Converts the zone offset at that instant, so daylight saving is applied, from
		// milliseconds to hours: 3,600,000 gives 1.0, and a half-hour zone gives a fraction such
		// as 5.5.
		timeInfo.TimestampOffset = (1.0F * TimeZone.getDefault().getOffset(timestamp) / 1000.0F / 60.0F / 60.0F);
		timeInfo.TimestampMillis = timestamp;

		timeInfo.year = dateFields.a;
		timeInfo.month = dateFields.b;
		timeInfo.day = dateFields.c;
		timeInfo.hour = dateFields.d;
		timeInfo.minute = dateFields.e;
		timeInfo.second = dateFields.f;
		timeInfo.millisecond = dateFields.g;

		return timeInfo;
	}

	public static long b()
	{
		b timeSync = c_2.b();

		if (timeSync.a && timeSync.b_3 > timeSync.lastNtpSync)
		{
			if (SystemClock.elapsedRealtime() - timeSync.lastNtpSync > 28800000L)
				timeSync.requestNtpSync();
			return timeSync.c_3 + (SystemClock.elapsedRealtime() - timeSync.b_3);
		}
		// With no NTP sync and no newer GPS fix, the device clock is returned and a sync is
		// requested.
		if (!timeSync.ntpSynced)
		{
			timeSync.requestNtpSync();
			return System.currentTimeMillis();
		}
		if (SystemClock.elapsedRealtime() - timeSync.lastNtpSync > 28800000L)
			timeSync.requestNtpSync();
		return timeSync.ntpTimeAtSync + (SystemClock.elapsedRealtime() - timeSync.lastNtpSync);
	}

	/**
	 * Starts at most one request at a time and none within 30000 ms of the last failure.
	 * lastNtpFailure starts at 0, so this check compares against boot time.
	 */
	private void requestNtpSync()
	{
		if (c_2.a.b.NTP_SYNC_ENABLED && !ntpRequestRunning && SystemClock.elapsedRealtime() - lastNtpFailure > 30000)
			new NtpRequest().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	final class NtpRequest extends AsyncTask
	{
		@Override
		protected final void onPreExecute()
		{
			ntpRequestRunning = true;
		}

		@Override
		protected final Object doInBackground(final Object[] params)
		{
			try
			{
				// Only a true result here is followed by reading ntpClient.a as the time.
				if (ntpClient.a("0.de.pool.ntp.org"))
				{
					long ntpTime = ntpClient.a;
					// accept only a plausible time range
					if (ntpTime > 1458564533202L && ntpTime < 3468524400000L)
					{
						// Elapsed stamp and time are stored together so that later reads can add
						// time since this point. A value outside the range keeps the old values
						// and does not set lastNtpFailure, so a new request may start at once.
						lastNtpSync = SystemClock.elapsedRealtime();
						ntpTimeAtSync = ntpTime;
						// Set after both values so a reader that sees true also has an anchor.
						ntpSynced = true;
					}
				}
				else
				{
					// This blocks requestNtpSync for the next 30 seconds.
					lastNtpFailure = SystemClock.elapsedRealtime();
				}
			}
			catch (final Exception e)
			{
				// on errors the device time stays in use
			}
			// An exception does not set lastNtpFailure, so the retry delay does not apply to it.
			return null;
		}

		@Override
		protected final void onPostExecute(final Object result)
		{
			// Clearing the flag here, after the task ends, lets requestNtpSync start the next
			// request.
			ntpRequestRunning = false;
		}
	}
}
