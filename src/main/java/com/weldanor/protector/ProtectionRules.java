/*
 * Holds a fixed, built-in catalogue of protection options, created once when the class loads.
 * activityRules maps a package to an insertion-ordered map from a readable rule name to a
 * comma-terminated class list. wholePackages maps a package to its default rule, which is either
 * such a class list or "" for the whole package. The getters return the internal maps themselves,
 * not copies.
 */
package com.weldanor.protector;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ProtectionRules {
    /**
     * Built at class load, so getInstance needs no null check or lazy creation.
     */
    private static ProtectionRules instance = new ProtectionRules();
    private Map activityRules;
    private Map wholePackages;

    private ProtectionRules() {
        activityRules = new HashMap();
        wholePackages = new HashMap();

        addActivityRule("com.android.mms", "Write and Read History",
                "ui.ComposeMessageActivity");

        // Gmail compose/read views
        addActivityRule("com.google.android.gm", "Read & Write messages",
                "ComposeActivity", "ComposeActivityGmail",
                "HtmlConversationActivity", "ConversationActivity",
                "ConversationListActivityGoogleMail");

        // Also sets the settings default in wholePackages to
        // "InstalledAppDetails,RunningServices,UninstallerActivity,".
        addProtectedActivity("com.android.settings",
                "Uninstall & Stop applications", "InstalledAppDetails",
                "RunningServices", "UninstallerActivity");

        addActivityRule("com.android.settings", "List installed applications",
                "ManageApplications", "ApplicationSettings");

        // Google Market
        addProtectedActivity("com.android.vending", "Buy Applications & Uninstall",
                "BuyPageActivity", "UninstallActivity");

        addActivityRule("com.android.vending", "Install & Uninstall Applications",
                "AssetPermissionsSubActivity", "UninstallActivity");

        addProtectedActivity("com.example.protector", "Manage Protection",
                MainActivity.classTag);

        // These run after the activity rules for the same packages and overwrite any earlier
        // default. The messaging and mail packages therefore map to "" and are protected whole,
        // while their named rules stay listed.
        addWholePackageRule("com.android.packageinstaller");
        addWholePackageRule("com.android.mms");
        addWholePackageRule("com.google.android.gm");
    }

    public static ProtectionRules getInstance() {
        return instance;
    }

    /**
     * Registers a named rule and also makes the same class list the package's default in
     * wholePackages, replacing any previous default.
     */
    private void addProtectedActivity(String packageName, String ruleName, String... classNames) {
        addActivityRule(packageName, ruleName, classNames);
        StringBuffer s = new StringBuffer();
        for (String className : classNames) {
            s.append(className).append(',');
        }
        wholePackages.put(packageName, s.toString());
    }

    private void addWholePackageRule(String packageName) {
        wholePackages.put(packageName, "");
    }

    private void addActivityRule(String packageName, String ruleName, String... classNames) {
        Map map = (Map) activityRules.get(packageName);
        if (map == null) {
            // A LinkedHashMap keeps rule names in registration order, so settings lists "Uninstall
            // & Stop applications" before "List installed applications".
            map = new LinkedHashMap(2);
            activityRules.put(packageName, map);
        }
        StringBuffer s = new StringBuffer();
        for (String className : classNames) {
            s.append(className).append(',');
        }
        // For the classes "A" and "B" the stored value is "A,B,". Reusing a rule name for the same
        // package replaces its list.
        map.put(ruleName, s.toString());
    }

    public final Map getActivityRules(String packageName) {
        // Null for a package with no named rules.
        return (Map) activityRules.get(packageName);
    }

    public final Map getWholePackages() {
        return wholePackages;
    }

}
