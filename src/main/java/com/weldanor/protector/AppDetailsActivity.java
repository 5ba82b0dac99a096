package com.weldanor.protector;

import android.app.Activity;
import android.os.Bundle;

public class AppDetailsActivity extends Activity {

    /**
     * No layout is set, so this activity shows an empty window.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is place holder for a details activity
    }

}
