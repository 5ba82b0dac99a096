/*
 * Shared helpers for the Robolectric tests: they clear process-wide state, register packages and
 * launcher activities with the shadow package manager, open preferences by name, launch
 * MainActivity the way the launcher does, and poll for values produced off the main thread.
 */
package com.weldanor.protector;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;

import com.weldanor.protector.core.AppProtectorService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.Supplier;

/** Test helpers: a new process's state, installed launcher apps, preferences, waiting. */
public final class Apps {
    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Drops the singletons that outlive a test, as a new process starts without them. */
    public static void newProcess() throws Exception {
        AppCache.reset();
        // The guard's singleton is a private static field, so it is cleared through reflection.
        Field guard = ProtectionGuard.class.getDeclaredField("instance");
        guard.setAccessible(true);
        guard.set(null, null);
        // Cleared so that a service started by an earlier test does not count as running.
        AppProtectorService.isRunning = false;
    }

    public static SharedPreferences prefs(String name) {
        // null selects the default preferences, which hold pin, enabled and auto_protect; any
        // other name opens that private file.
        return name == null ? PreferenceManager.getDefaultSharedPreferences(app()) : app().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Installs a launcher app whose activities are the given classes, the first one on the launcher. */
    public static void install(String pkg, String label, String[] permissions, String... classes) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.requestedPermissions = permissions;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app().getPackageManager()).installPackage(info);
        for (String name : classes) {
            // Each activity is named as the package, then a dot, then the class, and carries the
            // app's label.
            ActivityInfo activity = shadowOf(app().getPackageManager()).addActivityIfNotPresent(new ComponentName(pkg, pkg + "." + name));
            activity.nonLocalizedLabel = label;
        }
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Only classes[0] gets the MAIN/LAUNCHER filter, so at least one class must be given, or
        // indexing the empty array throws.
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(new ComponentName(pkg, pkg + "." + classes[0]), launcher);
    }

    public static MainActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup runs create, start and resume, so the tabs exist when this returns.
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    /** Waits up to ten seconds for a value that a background thread makes. */
    public static <T> T await(Supplier<T> value) throws InterruptedException {
        // 200 tries, 50 ms apart, make the ten seconds. null and Boolean.FALSE both count as "not
        // yet", so boolean conditions can be awaited; at the limit null is returned.
        for (int i = 0; i < 200; i++) {
            T t = value.get();
            if (t != null && !Boolean.FALSE.equals(t)) return t;
            Thread.sleep(50);
        }
        return null;
    }
}
