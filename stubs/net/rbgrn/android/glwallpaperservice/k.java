package net.rbgrn.android.glwallpaperservice;

/** Stand-in for the GL wallpaper library: the EGL config chooser. There is no EGL here. */
public class k {
}
