/*
 * Keeps one shared list of launchable activities and produces icons at the platform icon size.
 * loadApps asks the package manager once, fills every entry with the default icon and then starts
 * an AppLoadThread that is given this cache. getIcon later loads an entry's real icon from its
 * ResolveInfo and, on the first pass, redraws it into a smaller bitmap if it is larger than the
 * icon size. getApps returns null until loadApps has run, and reset drops the shared instance so
 * the next getInstance builds a new, empty cache.
 */
package com.weldanor.protector;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;

import java.util.ArrayList;
import java.util.List;

public final class AppCache {
    /**
     * Shared instance, created by the first getInstance call and cleared by reset.
     */
    private static AppCache instance = null;
    PackageManager packageManager;
    /**
     * Target edge length in pixels, read from the platform app icon dimension and truncated to an
     * int.
     */
    private int iconSize;
    /**
     * Placeholder that loadApps gives every entry; getIcon compares against it by identity to spot
     * an entry whose real icon has not been loaded yet.
     */
    Drawable defaultIcon;
    /**
     * Null until loadApps runs; after that it is the same list object that was filled, returned to
     * every caller of getApps.
     */
    ArrayList<AppEntry> apps;

    private AppCache(final Context context) {
        Resources resources = context.getResources();
        packageManager = context.getPackageManager();
        iconSize = (int) resources.getDimension(android.R.dimen.app_icon_size);
        defaultIcon = packageManager.getDefaultActivityIcon();
    }

    /**
     * The context is used only on the first call; later calls ignore it and return the existing
     * cache.
     */
    public static AppCache getInstance(Context context) {
        if (instance == null) {
            instance = new AppCache(context);
        }
        return instance;
    }

    public final Drawable getIcon(AppEntry entry) {
        Drawable icon = entry.icon;

        // An entry that still holds the placeholder, or nothing, gets its real icon from its
        // ResolveInfo, and the icon is stored back so the package manager is asked only once for
        // that entry.
        if (icon == null || icon == defaultIcon) {
            ResolveInfo resolveInfo = entry.resolveInfo;
            if (resolveInfo != null) {
                icon = resolveInfo.loadIcon(packageManager);
                entry.icon = icon;
            }
        }

        // Optimization: resample and scale icon
        if (entry.iconProcessed == false && icon != defaultIcon && icon != null) {
            int width = iconSize;
            int height = iconSize;
            int iwidth = icon.getIntrinsicWidth();
            int iheight = icon.getIntrinsicHeight();

            // A PaintDrawable has no natural size, so it is given the target size as its intrinsic
            // size; iwidth and iheight above keep the values read before this call.
            if (icon instanceof android.graphics.drawable.PaintDrawable) {
                PaintDrawable painter = (PaintDrawable) icon;
                painter.setIntrinsicWidth(width);
                painter.setIntrinsicHeight(height);
            }

            if (width > 0 && height > 0) {
                // Only icons larger than the target in either direction are redrawn; smaller ones
                // keep their drawable and are just marked as processed.
                if (width < iwidth || height < iheight) {
                    // The aspect ratio is kept by shrinking the shorter side: a 96x64 icon with a
                    // 48 target gives ratio 1.5 and height 48 / 1.5 = 32, so the bitmap is 48x32,
                    // while a square icon becomes 48x48.
                    final float ratio = (float) iwidth / iheight;

                    if (iwidth > iheight) {
                        height = (int) (width / ratio);
                    } else if (iheight > iwidth) {
                        width = (int) (height * ratio);
                    }

                    // Icons that are not opaque need an alpha channel (ARGB_8888); opaque ones use
                    // the smaller RGB_565 format.
                    final Bitmap.Config c = icon.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
                    final Bitmap thumb = Bitmap.createBitmap(width, height, c);
                    final Canvas canvas = new Canvas(thumb);
                    // The draw filter clears the dither flag on every paint used while drawing
                    // into this canvas.
                    canvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.DITHER_FLAG, 0));
                    // Copy the old bounds to restore them later
                    // If we were to do oldBounds = icon.getBounds(),
                    // the call to setBounds() that follows would
                    // change the argument, and the restore would
                    // have no effect.
                    final Rect oldBounds = new Rect(icon.getBounds());
                    icon.setBounds(0, 0, width, height);
                    icon.draw(canvas);
                    icon.setBounds(oldBounds);
                    // The scaled bitmap replaces the icon in the entry, so later calls return it
                    // directly.
                    icon = new BitmapDrawable(thumb);
                    entry.icon = icon;
                }
            }
            // iconProcessed marks the entry as processed, so later calls skip scaling, including
            // for icons that were already small enough.
            entry.iconProcessed = true;
        }

        return icon;
    }

    public final ArrayList<AppEntry> getApps() {
        return apps;
    }

    /**
     * synchronized so concurrent callers build the list at most once; once apps is non-null, later
     * calls do nothing.
     */
    public final synchronized void loadApps() {
        if (apps == null) {
            ArrayList<AppEntry> allApps = new ArrayList<AppEntry>(0);
            // apps is assigned before the loop, so getApps returns this same list even while
            // entries are still being added.
            apps = allApps;

            Intent listRequest = new Intent();
            listRequest.setAction(Intent.ACTION_MAIN);
            listRequest.addCategory(Intent.CATEGORY_LAUNCHER);
            // Asks for every activity that has the MAIN action and the LAUNCHER category.
            List<ResolveInfo> allAppsSource = packageManager.queryIntentActivities(listRequest, 0);
            allApps.ensureCapacity(allAppsSource.size());
            for (ResolveInfo resolveInfo : allAppsSource) {
                AppEntry app = new AppEntry();

                // Only a label stored as a literal string is copied; otherwise label stays null
                // and AvailableAppAdapter loads it from the ResolveInfo when it draws the cell.
                if (resolveInfo.nonLocalizedLabel != null) {
                    app.label = resolveInfo.nonLocalizedLabel.toString();
                } else {
                    app.label = null;
                }
                app.packageName = resolveInfo.activityInfo.applicationInfo.packageName;

                app.icon = defaultIcon;
                app.resolveInfo = resolveInfo;
                allApps.add(app);
            }

            // Load icons in the background
            Thread t = new AppLoadThread(this, "Icon loader");
            // The icon thread starts only after the list is complete, and it runs at minimum
            // priority.
            t.setPriority(Thread.MIN_PRIORITY);
            t.start();
        }
    }

    /**
     * Dropping the instance also drops the cached list and icons; the next getInstance starts with
     * apps null until loadApps runs again.
     */
    public static void reset() {
        instance = null;
    }
}
