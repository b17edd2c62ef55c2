/*
 * Provides a GL wallpaper service that makes a new WallpaperEngine for each engine request and
 * cancels notification id 1 on destroy, the same id CubeSettings cancels when "noti" is turned
 * off.
 */
package com.talbevo.supercube_trippy;

import android.app.NotificationManager;
import android.content.Context;
import android.service.wallpaper.WallpaperService;

import net.rbgrn.android.glwallpaperservice.GLWallpaperService;

public class CubeWallpaperService extends GLWallpaperService {

	public final void cancelNotification() {
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(1);
	}	
	
	@Override
	public WallpaperService.Engine onCreateEngine() {
		return new WallpaperEngine(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		cancelNotification();
	}

}
