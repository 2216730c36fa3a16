/*
 * Configures the background service that runs the app's network requests: it sets up caching of
 * results, limits concurrent requests to two and builds the ongoing notification shown while the
 * service runs. Bitmap results are cached in memory with a file-backed store, and other results
 * are persisted as JSON through Jackson.
 */
package com.weldania.fi.service;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.weldania.fi.MopsiApplication;
import com.weldania.fi.common.util.Utils;
import com.weldania.fi.lib.R;
import com.octo.android.robospice.GoogleHttpClientSpiceService;
import com.octo.android.robospice.persistence.CacheManager;
import com.octo.android.robospice.persistence.binary.InFileBitmapObjectPersister;
import com.octo.android.robospice.persistence.exception.CacheCreationException;
import com.octo.android.robospice.persistence.memory.LruCacheBitmapObjectPersister;
import com.octo.android.robospice.persistence.springandroid.json.jackson.JacksonObjectPersisterFactory;

public class MopsiSpiceService extends GoogleHttpClientSpiceService {
	
	@Override
	public CacheManager createCacheManager(Application application) throws CacheCreationException {
		CacheManager cacheManager = new CacheManager();
		
		final JacksonObjectPersisterFactory jacksonObjectPersisterFactory = new JacksonObjectPersisterFactory(application);
		//adding bitmap persister
		InFileBitmapObjectPersister inFileBitmapObjectPersister = new InFileBitmapObjectPersister(this.getApplication());
	
		// The memory cache holds up to 3*1024*1024 = 3,145,728 bytes and is backed by files on
		// disk through the persister above.
		final LruCacheBitmapObjectPersister cacheBitmapPersister = new LruCacheBitmapObjectPersister(inFileBitmapObjectPersister, 3*1024*1024);
		cacheManager.addPersister(cacheBitmapPersister);
		cacheManager.addPersister(jacksonObjectPersisterFactory);

		return cacheManager;
		
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int getThreadCount() {
		// Two requests run in parallel; further requests wait for a free thread.
		return 2;
	}
	
	@Override
	public Notification createDefaultNotification() {
		// The launcher activity is looked up by class name, choosing the Mopsi variant or the
		// other one by Utils.isMopsi(); if the class is not found, clazz stays null.
		Class<?> clazz = null;
		try {
			if(Utils.isMopsi())
				clazz = Class.forName("com.weldania.fi.activity.MainActivity");
			else
				clazz = Class.forName("com.weldania.fi.omopsi.activity.MainActivity");
		} catch (ClassNotFoundException e1) {
		}
		PendingIntent pend = null;
		// With no activity class the notification gets no content intent, so tapping it opens
		// nothing.
		if(clazz!=null){
			Intent notificationIntent = new Intent(getApplicationContext(), clazz);
			notificationIntent.setAction(Intent.ACTION_MAIN);
			notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			 pend = PendingIntent.getActivity(this, 0, notificationIntent, 0);
		}
		
		

		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		int icon = Utils.getAppIcon(MopsiApplication.getContext());
		builder.setSmallIcon(icon);
		Bitmap largeIcon ;
		// The large icon follows the same Mopsi or non-Mopsi choice as the activity.
		if(Utils.isMopsi()){
			largeIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.launcher_notification);
		}else{
			largeIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.games_notification);
		}
		builder.setLargeIcon(largeIcon);
		builder.setTicker(null);
		builder.setContentTitle(Utils.getAppLable(this));
		builder.setContentText(getText(R.string.app_is_running));
		builder.setWhen(System.currentTimeMillis());
		builder.setContentIntent(pend);

		Notification note = builder.getNotification();
		// FLAG_NO_CLEAR keeps the notification from being removed by the clear-all action.
		note.flags |= Notification.FLAG_NO_CLEAR;
		return note;
	}


}
