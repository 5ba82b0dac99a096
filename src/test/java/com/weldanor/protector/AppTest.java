/*
 * Drives the tab screen under Robolectric and checks what each tab does, through shared
 * preferences, started intents, dialogs and toasts. Each test starts from setUp, which clears the
 * process-wide singletons and registers four launcher apps whose activities later become the rows
 * of the screen list. Tests then launch MainActivity, switch tabs by index and act through views,
 * dialog buttons and listeners. They read results from the "protected_apps" file: a missing key
 * means unprotected, "" the whole app, "*" an app marked by auto-protect, and a comma-terminated
 * list the chosen activity names. The helpers idle the main looper after clicks and tab switches
 * so that posted work has finished before the assertions.
 */
package com.weldanor.protector;

import static com.weldanor.protector.Apps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.Preference;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.weldanor.protector.core.AppProtectorService;
import com.weldanor.protector.unlock.GestureCheckActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** The tabs and what they start, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Empty permission list for the installs that auto-protect must not mark; only com.zeta asks
     * for DELETE_PACKAGES, and the auto-protect tests depend on that difference.
     */
    static final String[] NONE = {};

    @Before
    public void setUp() throws Exception {
        // Runs before the installs so that no app cache, guard or running-service flag from an
        // earlier test carries over.
        newProcess();
        // The first class named becomes the launcher entry; the two Messaging activities are rows
        // 0 and 1 of the screen list in screenListStoresNoneAllOrTheCheckedOnes.
        install("com.android.mms", "Messaging", NONE, "ui.ConversationList", "ui.ComposeMessageActivity");
        // The three settings activities give the screen list the three rows that
        // protectionDialogStoresTheChosenRule counts.
        install("com.android.settings", "Phone settings", NONE, "Settings", "InstalledAppDetails", "RunningServices");
        // Alpha and Zeta are the only apps the picker offers, because the built-in rules do not
        // cover them.
        install("com.alpha", "Alpha", NONE, "Main");
        // Only Zeta requests DELETE_PACKAGES, so confirming auto-protect marks it "*" and leaves
        // Alpha unprotected.
        install("com.zeta", "Zeta", new String[] {"android.permission.DELETE_PACKAGES"}, "Main");
    }

    /**
     * Runs the tasks queued on the main looper, so work posted by a tab switch or a click has
     * finished before the next check.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The most recently shown AlertDialog; it stays null after ShadowAlertDialog.reset until
     * another dialog is shown.
     */
    static AlertDialog latest() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * The activity shown in the selected tab, taken from the TabActivity's local activity manager.
     */
    static Object current(MainActivity main) {
        return main.getLocalActivityManager().getCurrentActivity();
    }

    /**
     * Index 1 is the apps tab; the idle lets its activity finish starting before the cast.
     */
    static AppListActivity appsTab(MainActivity main) {
        main.getTabHost().setCurrentTab(1);
        idle();
        return (AppListActivity) current(main);
    }

    /**
     * Lists only the backing items, in grid order; the trailing "Add application" cell is not
     * among them, so the grid count is the item count plus one.
     */
    static String[] packages(BaseAppGridActivity grid) {
        String[] names = new String[grid.items.size()];
        for (int i = 0; i < names.length; i++) names[i] = ((AppEntry) grid.items.get(i)).packageName;
        return names;
    }

    /**
     * indexOf compares against a fresh entry whose label is its package name, so the lookup
     * depends on how AppEntry defines equality; the method returns the dialog that the click
     * opened.
     */
    static AlertDialog tap(AppListActivity list, String pkg) {
        idle();
        list.gridView.performItemClick(null, list.items.indexOf(entry(pkg)), 0);
        return latest();
    }

    /**
     * The label equals the package name unless the test overwrites it.
     */
    static AppEntry entry(String pkg) {
        AppEntry app = new AppEntry();
        app.packageName = pkg;
        app.label = pkg;
        return app;
    }

    static RadioButton button(Dialog dialog, int id) {
        return (RadioButton) dialog.findViewById(id);
    }

    /**
     * Takes AlertDialog.BUTTON_POSITIVE or BUTTON_NEGATIVE, then idles so the handler's effects,
     * such as a follow-up dialog, can be seen.
     */
    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    @Test
    public void launchOpensTabsWritesBuiltInRulesAndStartsTheService() throws Exception {
        // The launcher entry resolves to an alias, so targetActivity rather than name holds
        // MainActivity.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.protector");
        assertEquals(MainActivity.class.getName(), app().getPackageManager().resolveActivity(launcher, 0).activityInfo.targetActivity);
        MainActivity main = launch();
        assertEquals(3, main.getTabHost().getTabWidget().getTabCount());
        assertTrue(current(main) instanceof WelcomeActivity);
        assertEquals(ProtectionRules.getInstance().getWholePackages(), prefs("protected_apps").getAll());
        // The service starts asynchronously, so the test polls for it with await instead of
        // reading it once.
        Intent service = await(() -> shadowOf(app()).getNextStartedService());
        assertEquals(AppProtectorService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void launchCounterShowsWelcomeFourTimesAndWritesRulesOnlyFirst() {
        // The first four launches show Welcome, and protected_apps is cleared after each one; the
        // fifth shows the app list.
        for (int i = 1; i <= 4; i++) {
            assertTrue(current(launch()) instanceof WelcomeActivity);
            prefs("protected_apps").edit().clear().commit();
        }
        assertTrue(current(launch()) instanceof AppListActivity);
        // Five launches leave launch_count at 4, so the counter stops once the Welcome tab is no
        // longer first.
        assertEquals(4, prefs(null).getInt("launch_count", 0));
        // protected_apps stays empty after the fifth launch, so only the first launch writes the
        // built-in rules.
        assertTrue(prefs("protected_apps").getAll().isEmpty());
    }

    @Test
    public void welcomeShowsPaymentNoticesOpensMarketAndPreloads() throws Exception {
        // Each row gives the stored payment value, then the expected visibility of the "needed"
        // notice and of the "done" notice: 0 hides both, 1 shows only "needed" and 2 shows only
        // "done".
        int[][] shown = {{0, View.GONE, View.GONE}, {1, View.VISIBLE, View.GONE}, {2, View.GONE, View.VISIBLE}};
        WelcomeActivity welcome = null;
        for (int[] row : shown) {
            prefs(null).edit().putInt("payment", row[0]).commit();
            welcome = (WelcomeActivity) current(launch());
            assertEquals(row[1], welcome.findViewById(R.id.welcome_payment_needed).getVisibility());
            assertEquals(row[2], welcome.findViewById(R.id.welcome_payment_done).getVisibility());
        }
        // The buy button starts a view intent for this app's store listing.
        welcome.findViewById(R.id.welcome_buy_market).performClick();
        assertEquals("market://details?id=com.example.protector", shadowOf(app()).getNextStartedActivity().getDataString());
        // Welcome also fills AppCache off the main thread, so the app list must become non-null
        // within await's limit.
        assertNotNull(await(() -> AppCache.getInstance(app()).getApps()));
    }

    @Test
    public void appsTabListsProtectedLauncherAppsSortedWithAddEntry() {
        // Adds com.zeta to the built-in rules; Alpha stays unprotected and must not appear in the
        // grid.
        prefs("protected_apps").edit().putString("com.zeta", "").commit();
        AppListActivity list = appsTab(launch());
        // this app's label is not loaded yet, so its package name sorts it
        assertArrayEquals(new String[] {"com.android.mms", "com.android.settings", "com.zeta", "com.example.protector"}, packages(list));
        GridView grid = list.gridView;
        // Four protected apps plus the "Add application" cell at index 4.
        assertEquals(5, grid.getCount());
        TextView add = (TextView) grid.getAdapter().getView(4, null, grid);
        assertEquals("Add application", add.getText().toString());

        // Labelled entries sort by label, not by package: "A" on com.c comes before "B" on com.a.
        // An entry with no label sorts after all labelled ones.
        AppEntry a = entry("com.c"), b = entry("com.a"), unlabelled = entry("com.b");
        a.label = "A";
        b.label = "B";
        unlabelled.label = null;
        assertTrue(a.compareTo(b) < 0 && b.compareTo(unlabelled) < 0 && a.compareTo(unlabelled) < 0);
    }

    @Test
    public void updateNoticeOnlyWhenUpgradingFromVersionsOneToFive() {
        // 0 is also what an absent key reads as; only 5 gets the notice dialog, and every pass
        // leaves 6 stored.
        int[] versions = {0, 5, 6};
        for (int version : versions) {
            // Cleared on each pass so that latest() only sees this activity's dialog.
            ShadowAlertDialog.reset();
            prefs(AppListActivity.class.getName()).edit().putInt("installed_version", version).commit();
            Robolectric.buildActivity(AppListActivity.class).setup();
            assertEquals(version == 5, latest() != null);
            assertEquals(6, prefs(AppListActivity.class.getName()).getInt("installed_version", 0));
        }
    }

    @Test
    public void addApplicationProtectsPickedAppsAndListReloads() {
        AppListActivity list = appsTab(launch());
        // The position just past the items is the "Add application" cell, which starts
        // AppSelectActivity.
        list.gridView.performItemClick(null, list.items.size(), 0);
        Intent pick = shadowOf(app()).getNextStartedActivity();
        assertEquals(AppSelectActivity.class.getName(), pick.getComponent().getClassName());

        AppSelectActivity select = Robolectric.buildActivity(AppSelectActivity.class, pick).setup().get();
        // The picker lists, in sorted order, only the launcher apps that are not yet protected.
        assertArrayEquals(new String[] {"com.alpha", "com.zeta"}, packages(select));
        // A long press protects Zeta with "" but keeps the picker open and drops Zeta from its
        // list; a plain tap on Alpha protects it and finishes the picker.
        select.gridView.getOnItemLongClickListener().onItemLongClick(select.gridView, null, 1, 0);
        assertEquals("", prefs("protected_apps").getString("com.zeta", null));
        assertFalse(select.isFinishing());
        assertArrayEquals(new String[] {"com.alpha"}, packages(select));
        select.gridView.performItemClick(null, 0, 0);
        assertEquals("", prefs("protected_apps").getString("com.alpha", null));
        assertTrue(select.isFinishing());

        // Called directly with request code 0 and no data; RESULT_OK makes the list reload from
        // preferences, so both newly protected apps appear.
        list.onActivityResult(0, AppSelectActivity.RESULT_OK, null);
        assertTrue(list.items.contains(entry("com.alpha")) && list.items.contains(entry("com.zeta")));
    }

    @Test
    public void protectionDialogStoresTheChosenRule() {
        AppListActivity list = appsTab(launch());
        // Choosing "none" removes the key instead of storing a value.
        AlertDialog dialog = tap(list, "com.android.mms");
        button(dialog, R.id.button_protect_none).setChecked(true);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertFalse(prefs("protected_apps").contains("com.android.mms"));

        dialog = tap(list, "com.android.settings");
        // Each built-in named rule adds a radio button to the group of the protect-some button,
        // tagged with the string it stores, so the test finds that button by its tag.
        RadioButton rule = (RadioButton) ((View) button(dialog, R.id.button_protect_some).getParent()).findViewWithTag("ManageApplications,ApplicationSettings,");
        assertEquals("List installed applications", rule.getText().toString());
        rule.setChecked(true);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("ManageApplications,ApplicationSettings,", prefs("protected_apps").getString("com.android.settings", null));

        dialog = tap(list, "com.android.settings");
        // Choosing "some" opens a second dialog listing the package's three activities; checking
        // row 1 stores only InstalledAppDetails, with a trailing comma.
        button(dialog, R.id.button_protect_some).setChecked(true);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        AlertDialog screens = latest();
        assertEquals(3, screens.getListView().getCount());
        screens.getListView().performItemClick(null, 1, 0);
        press(screens, AlertDialog.BUTTON_POSITIVE);
        assertEquals("InstalledAppDetails,", prefs("protected_apps").getString("com.android.settings", null));

        dialog = tap(list, "com.android.settings");
        // "All" stores the empty string and replaces the earlier list.
        button(dialog, R.id.button_protect_all).setChecked(true);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("", prefs("protected_apps").getString("com.android.settings", null));
    }

    @Test
    public void dialogPreselectsByStoredRule() {
        AppListActivity list = Robolectric.buildActivity(AppListActivity.class).setup().get();
        // Pairs of stored value and expected checked label: "" checks All, a list equal to a
        // built-in rule checks that rule's button, and any other list checks "Some screens".
        String[][] rules = {{"", "All"}, {"Other,", "Some screens"}, {"InstalledAppDetails,RunningServices,UninstallerActivity,", "Uninstall & Stop applications"}};
        for (String[] rule : rules) {
            prefs("protected_apps").edit().putString("com.android.settings", rule[0]).commit();
            list.showProtectionDialog(entry("com.android.settings"));
            RadioGroup group = (RadioGroup) button(latest(), R.id.button_protect_some).getParent();
            assertEquals(rule[1], button(latest(), group.getCheckedRadioButtonId()).getText().toString());
        }
    }

    @Test
    public void autoProtectedAppShowsNoticeAndOpensSettings() {
        // A "*" value makes the dialog show the automatic notice and disables All and Some; the
        // negative button switches to the preferences tab and leaves "*" in place.
        prefs("protected_apps").edit().putString("com.zeta", "*").commit();
        MainActivity main = launch();
        AlertDialog dialog = tap(appsTab(main), "com.zeta");
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.protect_auto).getVisibility());
        assertFalse(button(dialog, R.id.button_protect_all).isEnabled());
        assertFalse(button(dialog, R.id.button_protect_some).isEnabled());
        press(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("preferences", main.getTabHost().getCurrentTabTag());
        assertEquals("*", prefs("protected_apps").getString("com.zeta", null));
    }

    @Test
    public void screenListStoresNoneAllOrTheCheckedOnes() {
        AppListActivity list = Robolectric.buildActivity(AppListActivity.class).setup().get();
        String[] results = {null, "", "ui.ComposeMessageActivity,"};
        // Each pass stores ConversationList first, so row 0 starts checked. Pass 0 unchecks it,
        // leaving nothing checked: a toast and no new value. Pass 1 also checks row 1, so every
        // activity is chosen and "" is stored. Pass 2 swaps the rows, storing only
        // ComposeMessageActivity.
        for (int i = 0; i < results.length; i++) {
            prefs("protected_apps").edit().putString("com.android.mms", "ui.ConversationList,").commit();
            list.showProtectionDialog(entry("com.android.mms"));
            Dialog dialog = latest();
            button(dialog, R.id.button_protect_some).setChecked(true);
            press((AlertDialog) dialog, AlertDialog.BUTTON_POSITIVE);
            ListView screens = (latest()).getListView();
            assertTrue(screens.isItemChecked(0));
            if (i != 1) screens.performItemClick(null, 0, 0);
            if (i > 0) screens.performItemClick(null, 1, 0);
            press(latest(), AlertDialog.BUTTON_POSITIVE);
            if (results[i] == null) assertEquals("Nothing selected", ShadowToast.getTextOfLatestToast());
            else assertEquals(results[i], prefs("protected_apps").getString("com.android.mms", null));
        }
        // A package with no activities still opens the screen list, with zero rows.
        PackageInfo noScreens = new PackageInfo();
        noScreens.packageName = "com.service";
        shadowOf(app().getPackageManager()).installPackage(noScreens);
        list.showProtectionDialog(entry("com.service"));
        button(latest(), R.id.button_protect_some).setChecked(true);
        press(latest(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, latest().getListView().getCount());
    }

    @Test
    public void longPressRemovesAnApp() {
        AppListActivity list = appsTab(launch());
        int position = list.items.indexOf(entry("com.android.mms"));
        // The position has to be a real item, not the trailing Add cell, for the long press to
        // remove the rule.
        assertTrue(position < list.gridView.getCount() - 1);
        // A long press removes the rule and the grid item, and starts the vibrator.
        list.gridView.getOnItemLongClickListener().onItemLongClick(list.gridView, null, position, 0);
        assertFalse(prefs("protected_apps").contains("com.android.mms"));
        assertFalse(list.items.contains(entry("com.android.mms")));
        assertTrue(shadowOf(app().getSystemService(Vibrator.class)).isVibrating());
    }

    /**
     * Index 2 is the settings tab, a PreferencesActivity.
     */
    static PreferencesActivity settingsTab(MainActivity main) {
        main.getTabHost().setCurrentTab(2);
        return (PreferencesActivity) current(main);
    }

    @Test
    public void settingsWritesPinAndOkProtectsAppManagers() {
        PreferencesActivity settings = settingsTab(launch());
        // Opening settings writes the default pin 0000 and shows the auto-protect question as a
        // dialog.
        assertEquals("0000", prefs(null).getString("pin", null));
        for (String key : new String[] {"pin", "auto_protect", "enabled", "show_notification", "email", "contacts"}) {
            assertNotNull(key, settings.findPreference(key));
        }
        // OK turns auto_protect on and marks with "*" only the installed apps that request
        // DELETE_PACKAGES.
        press(latest(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(prefs(null).getBoolean("auto_protect", false));
        assertEquals("*", prefs("protected_apps").getString("com.zeta", null));
        assertFalse(prefs("protected_apps").contains("com.alpha"));

        Preference auto = settings.findPreference("auto_protect");
        // Turning auto-protect off removes only the "*" entries; a rule stored another way, such
        // as the built-in mms one, stays.
        auto.getOnPreferenceChangeListener().onPreferenceChange(auto, false);
        assertFalse(prefs("protected_apps").contains("com.zeta"));
        assertTrue(prefs("protected_apps").contains("com.android.mms"));
    }

    @Test
    public void cancelOnlyRecordsTheAnswer() {
        PreferencesActivity settings = settingsTab(launch());
        // Cancel only records protection_asked in the activity's own preferences, so a later visit
        // to the settings tab shows no dialog.
        press(latest(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(settings.getPreferences(0).getBoolean("protection_asked", false));
        assertFalse(prefs(null).getBoolean("auto_protect", false));
        assertFalse(prefs("protected_apps").contains("com.zeta"));
        ShadowAlertDialog.reset();
        settingsTab(launch());
        assertNull(latest());
    }

    @Test
    public void aboutListsCreditsWithThisAppFirst() {
        PreferencesActivity settings = settingsTab(launch());
        // The preference at index 6 opens the credits list; its first row describes this app, and
        // tapping it opens the about address taken from resources.
        Preference about = settings.getPreferenceScreen().getPreference(6);
        CopyrightActivity credits = Robolectric.buildActivity(CopyrightActivity.class, about.getIntent()).setup().get();
        ListView list = credits.getListView();
        assertEquals(2, list.getAdapter().getCount());
        Map first = (Map) list.getAdapter().getItem(0);
        assertEquals("Protector\nWeldanor", first.get("author"));
        assertEquals("Version 1.6", first.get("subject"));
        list.performItemClick(null, 0, 0);
        assertEquals(credits.getString(R.string.url_about), shadowOf(app()).getNextStartedActivity().getDataString());
    }

    @Test
    public void placeholdersOpenEmpty() {
        // Both activities have only to open without finishing at once.
        assertFalse(Robolectric.buildActivity(AppDetailsActivity.class).setup().get().isFinishing());
        assertFalse(Robolectric.buildActivity(GestureCheckActivity.class).setup().get().isFinishing());
    }
}
