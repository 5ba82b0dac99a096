/*
 * Shows the welcome screen, picks the visible payment notice from the payment preference, and
 * preloads the app list. A value of 0 hides both notices, 2 shows the done notice, and any other
 * value shows the needed notice. When AppCache has no list yet, a DelayedRunThread is started with
 * the cache at minimum priority.
 */
package com.weldanor.protector;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

public class WelcomeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.welcome);

        findViewById(R.id.welcome_buy_market).setOnClickListener(new MarketLinkClickListener("market://details?id=com.example.protector", this));

        Context context = getApplicationContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        View needBuy = findViewById(R.id.welcome_payment_needed);
        View bought = findViewById(R.id.welcome_payment_done);

        // Example: a payment value of 1 falls to default and shows the needed notice.
        switch (prefs.getInt("payment", 0)) {
            default:
                needBuy.setVisibility(View.VISIBLE);
                bought.setVisibility(View.GONE);
                break;
            case 0:
                needBuy.setVisibility(View.GONE);
                bought.setVisibility(View.GONE);
                break;
            case 2:
                needBuy.setVisibility(View.GONE);
                bought.setVisibility(View.VISIBLE);
                break;
        }

        AppCache cache = AppCache.getInstance(WelcomeActivity.this);
        // A null list means loadApps has not yet run for this cache instance.
        if (cache.getApps() == null) {
            Thread t = new DelayedRunThread("package manager preload", cache);
            t.setPriority(Thread.MIN_PRIORITY);
            t.start();
        }

    }
}
