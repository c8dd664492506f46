/*
 * Tracks whether external storage write permission is held, and can ask the system for a fixed set
 * of five permissions. The constructor runs checkPermissions once, so isGranted reflects the state
 * at construction until checkPermissions is called again, for example after the request result
 * arrives.
 */
package com.master.djsona;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionHelper
{
	Context context;
	private String requiredPermissions[];
	private boolean granted = false;
	private boolean storageGranted = false;

	public PermissionHelper(Context c)
	{
		context = c;
		requiredPermissions = new String[5];
		requiredPermissions[0] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
		requiredPermissions[1] = Manifest.permission.VIBRATE;
		requiredPermissions[2] = Manifest.permission.WAKE_LOCK;
		requiredPermissions[3] = Manifest.permission.MODIFY_AUDIO_SETTINGS;
		requiredPermissions[4] = Manifest.permission.INTERNET;

		checkPermissions();
	}

	public void checkPermissions()
	{
		boolean result = true;

		// Only SDK levels above 19 query the runtime grant; on older levels both flags come out
		// true.
		if (Build.VERSION.SDK_INT>19)
		{
			int hasStoragePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (hasStoragePermission != PackageManager.PERMISSION_GRANTED) result = false;
			storageGranted = result;
		}
		else
			storageGranted = true;

		granted = result;
	}

	public boolean isGranted()
	{
		return granted;
	}

	/**
	 * Sends the request for all five permissions with request code 1 only when forced or when the
	 * platform reports that a rationale should be shown. It returns whether a request was sent, so
	 * without the override a first request can be skipped.
	 */
	public boolean requestStoragePermission(Activity activity, boolean overridePermissionHide)
	{
		boolean result = false;

		if (overridePermissionHide || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE))
		{
			ActivityCompat.requestPermissions(activity, requiredPermissions,1);
			result = true;
		}

		return result;
	}
}
