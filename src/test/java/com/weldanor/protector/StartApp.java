/*
 * Launches MainActivity the way the launcher does, then prints the resolved launcher entry, the
 * open tab and every visible non-empty text. It then draws the window into target/screen.png.
 * Native graphics mode and the fixed 360x640 dp qualifier make that picture real pixels of a known
 * size.
 */
package com.weldanor.protector;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start: the launcher starts MainActivity in Robolectric, Android's stand-in here.
 * Saves a picture of the screen to target/screen.png and prints the open tab and its texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {
    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // activityInfo.name gives the launcher alias, not its target class.
        System.out.println("Launcher entry: " + RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(launcher, 0).activityInfo.name);
        MainActivity main = Apps.launch();
        // Idles so that the tab's activity has been created before it is read.
        shadowOf(main.getMainLooper()).idle();
        TabHost tabs = main.getTabHost();
        Activity tab = main.getLocalActivityManager().getCurrentActivity();
        System.out.println("Open tab: " + tabs.getCurrentTabTag() + " (" + tab.getClass().getSimpleName() + ")");
        printTexts(main.getWindow().getDecorView());

        View screen = main.getWindow().getDecorView();
        // The bitmap takes the decor view's size after layout; ARGB_8888 keeps full colour and
        // alpha.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must already exist, or opening the stream throws;
        // try-with-resources closes the stream even if compress fails.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to target/screen.png");
    }

    /**
     * Walks depth first, printing a view before its children; isShown also needs every ancestor to
     * be visible, so texts inside hidden tabs are skipped.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
