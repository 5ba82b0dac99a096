/*
 * Shows the grid of apps that have a key in the "protected_apps" preferences and lets the user
 * change how each one is protected. That file maps a package name to a rule string: empty for
 * every activity, a comma list of activity ids, or "*", which the dialog shows as locked.
 * loadProtectedApps rebuilds items from the AppCache list on every resume and after the selection
 * screen returns, so the cache must already be loaded. showProtectionDialog offers none, all, some
 * or a predefined rule, and ProtectionChoiceListener turns the choice into calls to addApp or
 * removeApp, which write the preference and update the grid.
 */
package com.weldanor.protector;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

public class AppListActivity extends BaseAppGridActivity {
    /**
     * Package name to rule string; opened in onCreate.
     */
    SharedPreferences protectedPrefs;

    void startAppSelection() {
        startActivityForResult(new Intent(this, AppSelectActivity.class), 0);
    }

    void showProtectionDialog(AppEntry app) {
        View view = getLayoutInflater().inflate(R.layout.application_info, gridView, false);
        // Null means the package is not protected; an empty string means every activity.
        String rule = protectedPrefs.getString(app.packageName, null);
        RadioButton someButton = (RadioButton) view.findViewById(R.id.button_protect_some);
        RadioButton allButton = (RadioButton) view.findViewById(R.id.button_protect_all);
        RadioButton noneButton = (RadioButton) view.findViewById(R.id.button_protect_none);
        // Predefined rules for this package: each key becomes a button's text and its value
        // becomes that button's tag; an entry with an empty key gets no button.
        Map<String, String> rules = ProtectionRules.getInstance().getActivityRules(app.packageName);
        boolean ruleChecked = false;
        if (rules != null) {
            // Rule buttons follow the "some" button in the same group
            ViewGroup group = (ViewGroup) someButton.getParent();
            // Child 0 of the group is taken to be the some button, so rule buttons fill children
            // 1, 2 and on; the layout must hold enough hidden buttons for every non-empty key.
            int index = 1;
            for (Map.Entry<String, String> entry : rules.entrySet()) {
                if (!entry.getKey().equals("")) {
                    RadioButton button = (RadioButton) group.getChildAt(index);
                    button.setVisibility(View.VISIBLE);
                    button.setText(entry.getKey());
                    button.setTag(entry.getValue());
                    // A stored rule that equals a predefined value checks that button instead of
                    // the some button.
                    if (rule != null && rule.equals(entry.getValue())) {
                        button.setChecked(true);
                        ruleChecked = true;
                    }
                    index++;
                }
            }
        }
        if (rule != null && rule.length() != 0) {
            // For "*", both the all and some choices are disabled, and the auto section is shown
            // in place of the manual one.
            if (rule.equals("*")) {
                allButton.setEnabled(false);
                someButton.setEnabled(false);
                view.findViewById(R.id.protect_auto).setVisibility(View.VISIBLE);
                view.findViewById(R.id.protect_manual).setVisibility(View.GONE);
            } else if (!ruleChecked) {
                someButton.setChecked(true);
            }
        } else {
            // A null or empty rule is shown as all, so an unprotected package also starts with all
            // checked.
            allButton.setChecked(true);
        }
        // For the package com.example.protector, some and all are disabled; addApp also fixes the
        // value stored for it.
        if (app.packageName.equals("com.example.protector")) {
            someButton.setEnabled(false);
            allButton.setEnabled(false);
        }
        someButton.setOnCheckedChangeListener(new NoOpCheckedChangeListener());
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setCancelable(true)
                .setTitle(app.label)
                .setIcon(app.icon)
                .setView(view);
        // For "*", OK only closes the dialog and the other button opens the preferences, so a
        // locked rule is never rewritten from here.
        if (rule != null && rule.equals("*")) {
            builder.setPositiveButton(android.R.string.ok, new CloseDialogListener())
                    .setNegativeButton(R.string.menu_preferences, new OpenPreferencesClickListener());
        } else {
            // The listener reads the radio buttons when OK is pressed, and it gets the current
            // rule so it can preselect activities.
            builder.setPositiveButton(android.R.string.ok, new ProtectionChoiceListener(this, someButton, app, rule, allButton, noneButton))
                    .setNegativeButton(android.R.string.cancel, dismissListener);
        }
        builder.show();
    }

    /**
     * A position of -1 means the caller has no index, so the entry is removed by equality; the
     * preference is removed first and a 20 ms vibration confirms the change.
     */
    void removeApp(AppEntry app, int position) {
        protectedPrefs.edit().remove(app.packageName).commit();
        if (position != -1) {
            items.remove(position);
        } else {
            items.remove(app);
        }
        gridView.invalidateViews();
        ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(20L);
    }

    void addApp(AppEntry app, String rule) {
        // An app that is already protected is not added again, and the grid only scrolls to it; a
        // new one is appended at the end and stays unsorted until the next load.
        if (protectedPrefs.contains(app.packageName)) {
            gridView.setSelection(items.indexOf(app));
        } else {
            items.add(app);
            gridView.setSelection(items.size() - 1);
            gridView.invalidateViews();
        }
        // Whatever rule was chosen, com.example.protector always stores its class tag followed by
        // a comma, that is "MainActivity,".
        String value = app.packageName.equals("com.example.protector") ? MainActivity.classTag + "," : rule;
        protectedPrefs.edit().putString(app.packageName, value).commit();
    }

    protected final void loadProtectedApps() {
        // Only the keys matter here; a protected package with no launcher entry in the cache gets
        // no cell.
        Set<String> prefs = getSharedPreferences("protected_apps", Context.MODE_PRIVATE).getAll().keySet();
        items.clear();
        items.ensureCapacity(prefs.size());
        // Precondition: AppCache.loadApps has already run, because the loop walks the returned
        // list directly.
        ArrayList<AppEntry> apps = AppCache.getInstance(this).getApps();
        for (AppEntry app : apps) {
            if (prefs.contains(app.packageName)) {
                items.add(app);
            }
        }
        // Sorts using AppEntry's natural ordering.
        Collections.sort(items);
    }

    @Override
    protected final void setupGrid(final GridView grid) {
        grid.setAdapter(new AddAppAdapter(this, items, getLayoutInflater(), getPackageManager()));
        grid.setOnItemClickListener(new AppListClickListener(this));
        grid.setOnItemLongClickListener(new AppListLongClickListener(this));
    }


    /**
     * Every return from the selection screen reloads the list, whatever the request and result
     * codes, since new packages may have been protected there.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        loadProtectedApps();
        gridView.invalidateViews();
        gridView.invalidate();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.apps_protected);
        super.onCreate(savedInstanceState);
        protectedPrefs = getSharedPreferences("protected_apps", Context.MODE_PRIVATE);
        SharedPreferences appPrefs = getPreferences(Context.MODE_PRIVATE);
        int oldVersion = appPrefs.getInt("installed_version", 0);
        // Version 6 is recorded once; a stored 0 means a fresh install, so only an upgrade from
        // versions 1 to 5 shows the update dialog below.
        if (oldVersion < 6) {
            appPrefs.edit().putInt("installed_version", 6).commit();
        }
        if (oldVersion != 0 && oldVersion < 6) {
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setTitle(R.string.updated_title)
                    .setMessage(R.string.updated_body)
                    .setPositiveButton(android.R.string.ok, dismissListener)
                    .setNegativeButton(R.string.comment, new MarketLinkClickListener("market://search?q=pname:com.example.protector", this))
                    .show();
        }

    }

    /**
     * Shared listener for the activity multi-choice dialog that ProtectionChoiceListener opens.
     */
    final static DialogInterface.OnMultiChoiceClickListener multiChoiceListener = new NoOpMultiChoiceListener();
    final DialogInterface.OnClickListener dismissListener = new CancelDialogListener();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared cache when this screen is destroyed, so the next use reloads the
        // installed apps.
        AppCache.reset();
        gridView.invalidateViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up changes made on other tabs or screens.
        loadProtectedApps();
        gridView.invalidateViews();
    }

}
