/*
 * Applies the choice from the protection dialog when its OK button is pressed. None removes the
 * app, all stores an empty rule, and a predefined rule button stores its tag. Some opens a second
 * multi-choice dialog that lists the package's activities and ticks those in the stored comma
 * list. That dialog's OK goes to ListSelectionClickListener, which gets this listener and the
 * activity ids, whose indices match the shown labels.
 */
package com.weldanor.protector;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.widget.RadioButton;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public final class ProtectionChoiceListener implements DialogInterface.OnClickListener {
    private final RadioButton someButton;
    final AppListActivity listActivity;
    final AppEntry app;
    /**
     * The current stored rule: null, empty, or comma-separated activity ids.
     */
    private final String selectedActivities;
    private final RadioButton allButton;
    private final RadioButton noneButton;
    public ProtectionChoiceListener(AppListActivity listActivity, RadioButton someButton, AppEntry app, String selectedActivities, RadioButton allButton, RadioButton noneButton) {
        this.listActivity = listActivity;
        this.someButton = someButton;
        this.app = app;
        this.selectedActivities = selectedActivities;
        this.allButton = allButton;
        this.noneButton = noneButton;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The radio buttons are tested in a fixed order: none, then some, then all, then the rule
        // buttons.
        if (noneButton.isChecked()) {
            listActivity.removeApp(app, -1);
        } else if (someButton.isChecked()) {
            PackageManager packageManager = listActivity.getPackageManager();
            PackageInfo info;
            try {
                info = packageManager.getPackageInfo(app.packageName, PackageManager.GET_ACTIVITIES);
            } catch (PackageManager.NameNotFoundException e) {
                // If the package cannot be read, it is protected as a whole with an empty rule.
                listActivity.addApp(app, "");
                return;
            }
            // A package that declares no activities has none listed
            if (info.activities == null) info.activities = new ActivityInfo[0];
            // Matches the first "activity", with an optional dot after it, ignoring case; for
            // example "MainActivity" becomes "Main" and "activity.Login" becomes "Login".
            Pattern p = Pattern.compile("activity\\.?", Pattern.CASE_INSENSITIVE);
            CharSequence[] items = new CharSequence[info.activities.length];
            final String[] ids = new String[info.activities.length];
            boolean[] chosen = new boolean[info.activities.length];
            Set<String> checkedActivities;
            // A null or empty rule means nothing is preselected.
            if (selectedActivities == null || selectedActivities.length() == 0) {
                checkedActivities = Collections.emptySet();
            } else {
                // Example: "a.Main,b.Login" gives the set {a.Main, b.Login}; the stored value
                // "MainActivity," splits to just "MainActivity", because split drops trailing
                // empty strings.
                checkedActivities = new HashSet<String>(Arrays.asList(selectedActivities.split(",")));
            }
            final int N = info.activities.length;
            for (int i = 0; i < N; i++) {
                ActivityInfo activity = info.activities[i];
                // A null slot still gets an entry, so indices stay aligned with the activity
                // array; its id is empty.
                if (activity == null) {
                    items[i] = "???";
                    ids[i] = "";
                } else {
                    CharSequence loadedLabel = activity.loadLabel(packageManager);
                    String label = loadedLabel != null ? loadedLabel.toString() : activity.name;

                    String id;
                    // Ids are stored relative to the package: "com.foo.ui.Main" in package
                    // "com.foo" becomes "ui.Main", dropping the prefix and the character after it;
                    // names outside the package are kept whole.
                    if (activity.name.startsWith(activity.packageName)) {
                        id = activity.name.substring(activity.packageName.length() + 1);
                    } else {
                        id = activity.name;
                    }
                    // Weak labels fall back to the class name without its "activity" part
                    if (label == null || label.length() <= 1 || label.equals(app.label)) {
                        label = p.matcher(id).replaceFirst("");
                    }
                    // Exported activities, which other apps can start, get a leading "* ".
                    if (activity.exported) {
                        label = "* " + label;
                    }
                    items[i] = label;
                    ids[i] = id;
                    if (checkedActivities.contains(id)) {
                        chosen[i] = true;
                    } else {
                        chosen[i] = false;
                    }
                }
            }

            AlertDialog.Builder menu = new AlertDialog.Builder(listActivity);
            // The item listener does nothing; what happens to the selection is left to
            // ListSelectionClickListener when OK is pressed.
            menu.setMultiChoiceItems(items, chosen, AppListActivity.multiChoiceListener);
            menu.setPositiveButton(android.R.string.ok, new ListSelectionClickListener(this, ids));
            menu.setNegativeButton(android.R.string.cancel, new DismissDialogListener());
            menu.show();
        } else if (allButton.isChecked()) {
            listActivity.addApp(app, "");
        } else {
            // Otherwise one of the rule buttons is checked; its tag holds the rule
            ViewGroup group = (ViewGroup) allButton.getParent();
            // Children 1 to 4 of the group are the rule buttons that showProtectionDialog fills
            // in; the checked one's tag is stored as the rule, so the group needs at least five
            // children.
            for (int i = 1; i <= 4; i++) {
                RadioButton button = (RadioButton) group.getChildAt(i);
                if (button.isChecked()) {
                    listActivity.addApp(app, button.getTag().toString());
                }
            }
         }
    }
}
