/*
 * Exercises the protection service end to end. Rules live in preferences, AppProtectorService is
 * started from the boot broadcast, its watcher reads lines written with android.util.Log, and each
 * lock screen shows up as a started PicodeCheckActivity intent carrying "process" and "pid"
 * extras. The log tests write ActivityManager lines followed by a sentinel start of a protected
 * package, then wait for that sentinel's lock, by which time every earlier lock has been started.
 * The other tests call the receivers, the parser and ProtectionGuard directly.
 */
package com.weldanor.protector.core;

import static com.weldanor.protector.Apps.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;

import com.weldanor.protector.ProtectionGuard;
import com.weldanor.protector.ProtectionRules;
import com.weldanor.protector.R;
import com.weldanor.protector.unlock.PicodeCheckActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The service reading the log through stubs/logcat, the broadcasts, and the rules. */
@RunWith(RobolectricTestRunner.class)
public class GuardTest {
    /**
     * A "Starting activity" line gives pid 0, so a lock with pid 0 and the installer process
     * identifies this line's lock.
     */
    static final String SENTINEL = "Starting activity: Intent { cmp=com.android.packageinstaller/.PackageInstallerActivity }";

    ServiceController<AppProtectorService> service;

    @Before
    public void setUp() throws Exception {
        newProcess();
    }

    @After
    public void stopService() {
        if (service != null) service.destroy();
    }

    static void protect(Map<String, String> rules) {
        for (Map.Entry<String, String> rule : rules.entrySet()) prefs("protected_apps").edit().putString(rule.getKey(), rule.getValue()).commit();
    }

    /**
     * Sends the broadcast and idles so the receivers run, then returns the service they started,
     * or null if they started none.
     */
    static Intent broadcast(String action, String data) {
        app().sendBroadcast(new Intent(action, data == null ? null : Uri.parse(data)));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app()).getNextStartedService();
    }

    /**
     * Counts the lines in Robolectric's log file that start with the "Started (" marker; the
     * robolectric.logging property must name that file, and a read error counts as zero.
     */
    static long markers() {
        try {
            return Files.readAllLines(Path.of(System.getProperty("robolectric.logging"))).stream().filter(l -> l.startsWith("I/ActivityManager: Started (")).count();
        } catch (java.io.IOException e) {
            return 0;
        }
    }

    /** Creates the service that boot asked for, as Android would, and waits until its watcher reads the log. */
    void startService() throws Exception {
        long before = markers();
        // The boot broadcast yields a service intent only when something is protected, so callers
        // must store rules first; otherwise a null intent reaches buildService.
        service = Robolectric.buildService(AppProtectorService.class, broadcast(Intent.ACTION_BOOT_COMPLETED, null)).create();
        // Waits until a new marker line appears after creation, the sign that the watcher has
        // begun reading.
        assertNotNull(await(() -> markers() > before));
    }

    /** Logs the lines and a sentinel start of a protected package; gives the locks opened before the sentinel's. */
    static List<String> locks(String... lines) throws Exception {
        for (String line : lines) Log.i("ActivityManager", line);
        Log.i("ActivityManager", SENTINEL);
        // Waits for the sentinel's own lock: pid 0 in the installer process.
        await(() -> {
            Intent last = shadowOf(app()).peekNextStartedActivity();
            return last != null && last.getIntExtra("pid", -1) == 0 && "com.android.packageinstaller".equals(last.getStringExtra("process"));
        });
        List<String> opened = new ArrayList<>();
        // getNextStartedActivity returns the newest intent first, so inserting at index 0 restores
        // log order and leaves the sentinel's lock last.
        for (Intent lock; (lock = shadowOf(app()).getNextStartedActivity()) != null; ) {
            assertEquals(PicodeCheckActivity.class.getName(), lock.getComponent().getClassName());
            opened.add(0, lock.getStringExtra("process") + ":" + lock.getIntExtra("pid", -1));
        }
        // Drops the sentinel's lock, leaving only the locks the given lines caused.
        return opened.subList(0, opened.size() - 1);
    }

    @Test
    public void startsOfProtectedAppsOpenThePinScreen() throws Exception {
        protect(ProtectionRules.getInstance().getWholePackages());
        prefs("protected_apps").edit().putString("com.Rogers.home", "").commit();
        // locked starts false here, so the assertion after startService shows that starting the
        // service locks.
        prefs("unlock").edit().putBoolean("locked", false).commit();
        startService();
        assertTrue(prefs("unlock").getBoolean("locked", false));
        // In log order: the mms launch gives one lock, the two settings screens one, this app's
        // two activities one, and the installer start one with its pid 1234. The home-screen
        // package and the unprotected package give none.
        assertEquals(asList("com.android.mms:0", "com.android.settings:0", "com.example.protector:0", "com.android.packageinstaller:1234"), locks(
                "Starting activity: Intent { act=android.intent.action.MAIN cat=[android.intent.category.LAUNCHER] flg=0x10200000 cmp=com.android.mms/.ui.ConversationList }",
                "Displayed activity com.android.settings/.ManageApplications: 320 ms",
                "Displayed activity com.android.settings/.InstalledAppDetails: 320 ms",
                "Starting activity: Intent { cmp=com.example.protector/.MainActivity }",
                "Starting activity: Intent { cmp=com.example.protector/com.weldanor.protector.AppListActivity }",
                "Starting activity: Intent { cmp=com.Rogers.home/.Home }",
                "Starting activity: Intent { cmp=com.unprotected/.Main }",
                "Start proc com.android.packageinstaller for activity com.android.packageinstaller/.PackageInstallerActivity: pid=1234 uid=10027 gids={3003}"));
    }

    @Test
    public void unlockedOrDisabledOpensNothing() throws Exception {
        protect(ProtectionRules.getInstance().getWholePackages());
        startService();
        // Unlocking before the sentinel must suppress its lock.
        prefs("unlock").edit().putBoolean("locked", false).commit();
        Log.i("ActivityManager", SENTINEL);
        // No lock appears to wait for, so a fixed sleep gives the watcher time to read the line.
        Thread.sleep(1000);
        // Disabling while locked must suppress the second sentinel's lock as well.
        prefs(null).edit().putBoolean("enabled", false).commit();
        prefs("unlock").edit().putBoolean("locked", true).commit();
        Log.i("ActivityManager", SENTINEL);
        Thread.sleep(1000);
        prefs(null).edit().putBoolean("enabled", true).commit();
        // The final sentinel, logged with the service enabled and locked, opens the one lock that
        // locks() drops; an empty result shows that the two earlier sentinels opened nothing.
        assertEquals(asList(), locks());
    }

    @Test
    public void preferencesReadErrorPostsReinstallNotice() throws Exception {
        // The warning is logged before the service starts yet still leads to notification 333, so
        // the watcher also reads lines logged before it started.
        Log.w("ApplicationContext", "Attempt to read preferences file /data/data/com.example.protector/shared_prefs/unlock.xml without permission");
        prefs("protected_apps").edit().putString("com.android.mms", "").commit();
        startService();
        NotificationManager notes = app().getSystemService(NotificationManager.class);
        assertNotNull(await(() -> shadowOf(notes).getNotification(333)));
    }

    @Test
    public void withNothingProtectedTheServiceStopsItself() {
        // Built without the boot intent and with no rules, the service stops itself during create.
        service = Robolectric.buildService(AppProtectorService.class).create();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void bootLockAndResetBroadcasts() {
        // With no rules, boot starts nothing.
        assertNull(broadcast(Intent.ACTION_BOOT_COMPLETED, null));
        prefs("protected_apps").edit().putString("com.android.mms", "").commit();
        assertEquals(AppProtectorService.class.getName(), broadcast(Intent.ACTION_BOOT_COMPLETED, null).getComponent().getClassName());

        NotificationManager notes = app().getSystemService(NotificationManager.class);
        // onUnlocked clears the lock; the LOCK broadcast and, later, a screen-off sent straight to
        // the receiver each set it again, and neither posts the title notification.
        PicodeCheckActivity.onUnlocked(app());
        broadcast("com.example.protector.LOCK", null);
        assertTrue(prefs("unlock").getBoolean("locked", false));
        assertNull(shadowOf(notes).getNotification(R.string.notification_title));
        PicodeCheckActivity.onUnlocked(app());
        new Receiver().onReceive(app(), new Intent(Intent.ACTION_SCREEN_OFF));
        assertTrue(prefs("unlock").getBoolean("locked", false));
        assertNull(shadowOf(notes).getNotification(R.string.notification_title));

        // RESET restores pin 0000 and cancels the reset notification that the test posted by hand.
        prefs(null).edit().putString("pin", "5555").commit();
        notes.notify(R.string.notification_reset_title, new Notification());
        broadcast("com.example.protector.RESET", null);
        assertEquals("0000", prefs(null).getString("pin", null));
        assertNull(shadowOf(notes).getNotification(R.string.notification_reset_title));
    }

    /** Robolectric leaves the system's package broadcasts to the caller. */
    static void added(String action, String pkg) {
        new AutoProtect().onReceive(app(), new Intent(action, Uri.parse("package:" + pkg)));
    }

    @Test
    public void autoProtectsNewAppsThatManageOthers() {
        // Danger requests DELETE_PACKAGES, Harmless only INTERNET.
        install("com.danger", "Danger", new String[] {"android.permission.DELETE_PACKAGES"}, "Main");
        install("com.harmless", "Harmless", new String[] {"android.permission.INTERNET"}, "Main");
        added(Intent.ACTION_PACKAGE_ADDED, "com.danger");
        // With auto_protect off, even a package with DELETE_PACKAGES is not protected.
        assertFalse(prefs("protected_apps").contains("com.danger"));
        prefs(null).edit().putBoolean("auto_protect", true).commit();
        added(Intent.ACTION_PACKAGE_REPLACED, "com.harmless");
        added(Intent.ACTION_PACKAGE_ADDED, "com.danger");
        // Once auto_protect is on, only the added package that requests DELETE_PACKAGES gets "*";
        // the replaced Harmless gets no rule.
        assertEquals("*", prefs("protected_apps").getString("com.danger", null));
        assertFalse(prefs("protected_apps").contains("com.harmless"));
    }

    @Test
    public void parserReadsTheThreeLineKindsAndSkipsOthers() {
        List<String> seen = new ArrayList<>();
        // The callback receives the package, the class relative to the package without its leading
        // dot, and the pid.
        ActivityLogParser parser = new ActivityLogParser((pkg, cls, pid) -> seen.add(pkg + "/" + cls + "/" + pid));
        parser.parseLine("Starting activity: Intent { act=android.intent.action.MAIN flg=0x10200000 cmp=com.android.mms/.ui.ConversationList }");
        parser.parseLine("Displayed activity com.android.mms/.ui.ComposeMessageActivity: 320 ms");
        parser.parseLine("Start proc com.android.vending for activity com.android.vending/.AssetBrowserActivity: pid=1234 uid=10027 gids={3003}");
        parser.parseLine("Start proc com.android.vending for service com.android.vending/.Sync: pid=99 uid=10027 gids={3003}");
        parser.parseLine("Start proc without a pid");
        parser.parseLine("Starting activity: Intent { act=android.intent.action.MAIN }");
        // Starting and Displayed lines give pid 0; a Start proc line for an activity gives a null
        // class and its pid. Service starts, lines without a pid and intents without a component
        // report nothing.
        assertEquals(asList("com.android.mms/ui.ConversationList/0", "com.android.mms/ui.ComposeMessageActivity/0", "com.android.vending/null/1234"), seen);
    }

    @Test
    public void guardTellsWholePackagesFromListedActivities() {
        // com.auto with "*" is guarded as a whole package; the listed package only for
        // ComposeActivity.
        prefs("protected_apps").edit().putString("com.auto", "*").putString("com.google.android.gm", "ComposeActivity,").commit();
        ProtectionGuard guard = ProtectionGuard.getInstance(app());
        guard.onComponentStarted("com.google.android.gm", "Compose", 0);
        // Class names must match the listed entry exactly, so "Compose" and a null class open
        // nothing.
        guard.onComponentStarted("com.google.android.gm", null, 0);
        assertNull(shadowOf(app()).getNextStartedActivity());
        guard.onComponentStarted("com.google.android.gm", "ComposeActivity", 0);
        guard.onComponentStarted("com.auto", null, 7);
        // Newest first: the com.auto lock with pid 7, then the listed package's lock carrying its
        // process name.
        assertEquals(7, shadowOf(app()).getNextStartedActivity().getIntExtra("pid", 0));
        assertEquals("com.google.android.gm", shadowOf(app()).getNextStartedActivity().getStringExtra("process"));
        // Once unlocked, even a whole-package start opens nothing.
        prefs("unlock").edit().putBoolean("locked", false).commit();
        guard.onComponentStarted("com.auto", null, 7);
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
