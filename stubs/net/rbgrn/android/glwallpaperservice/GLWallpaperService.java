package net.rbgrn.android.glwallpaperservice;

import android.service.wallpaper.WallpaperService;

/** Stand-in for the GL wallpaper library: the service whose engines are o. */
public abstract class GLWallpaperService extends WallpaperService {
}
