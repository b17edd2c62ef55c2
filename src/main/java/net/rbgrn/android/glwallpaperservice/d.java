package net.rbgrn.android.glwallpaperservice;

import android.content.Context;

/**
 * The app's variant checks: a(ctx) is true in the free variant, b(ctx) only inside this app.
 */
public final class d {
    private static final String FREE_SUFFIX = "_free";
    private static final String PACKAGE = "com.talbevo.supercube_trippy";

    public static boolean a(Context ctx) {
        return ctx.getPackageName().endsWith(FREE_SUFFIX);
    }

    public static boolean b(Context ctx) {
        String name = ctx.getPackageName();
        return PACKAGE.equals(name) || (PACKAGE + FREE_SUFFIX).equals(name);
    }
}
