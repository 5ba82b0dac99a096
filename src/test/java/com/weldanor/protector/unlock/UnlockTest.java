/*
 * Robolectric tests that drive the PIN lock screen through its keypad, dialogs, notifications,
 * alarms and stored preferences. Each test opens the screen through lock(), presses adapter
 * buttons with key() or enter(), and then checks the "locked" flag in the "unlock" preferences
 * together with the shadows of the system services. The pin, new_pin, email, contacts and
 * show_notification settings are written to the default preferences before the screen opens, so
 * those values decide what the screen accepts.
 */
package com.weldanor.protector.unlock;

import static com.weldanor.protector.Apps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.weldanor.protector.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

/** The PIN screen, the forgotten PIN and the reset code. */
@RunWith(RobolectricTestRunner.class)
public class UnlockTest {
    NotificationManager notes;

    @Before
    public void setUp() throws Exception {
        newProcess();
        // Static fields outlive a single test in the same JVM. Clearing lastProcess stops a value
        // left by an earlier test from counting as a previous lock in this one.
        Field last = BaseLockActivity.class.getDeclaredField("lastProcess");
        last.setAccessible(true);
        last.set(null, null);
        notes = app().getSystemService(NotificationManager.class);
    }

    /** The PIN screen as ProtectionGuard opens it for a process. */
    static ActivityController<PicodeCheckActivity> lock(String process, int pid) {
        // The screen reads the process name and pid from these extras. The cancel test relies on
        // them to choose which process is killed.
        Intent intent = new Intent(app(), PicodeCheckActivity.class).putExtra("process", process).putExtra("pid", pid);
        // setup() takes the activity through create, start and resume, so the keypad is laid out
        // before any key is pressed.
        return Robolectric.buildActivity(PicodeCheckActivity.class, intent).setup();
    }

    /**
     * Adapter positions 0 to 8 hold the digits 1 to 9, position 9 is OK, position 10 is 0 and
     * position 11 is Cancel, as the first test asserts.
     */
    static Button key(PicodeCheckActivity screen, int position) {
        GridView keypad = screen.findViewById(R.id.pin_grid);
        return (Button) keypad.getAdapter().getView(position, null, keypad);
    }

    /** Types the digits and presses OK. */
    static void enter(PicodeCheckActivity screen, String pin) {
        // Maps each character to its position: '0' goes to 10, and '5' becomes '5' - '1' = 4.
        for (char digit : pin.toCharArray()) key(screen, digit == '0' ? 10 : digit - '1').performClick();
        key(screen, 9).performClick();
        // Runs the main-looper work that the OK press posted, so the result can be asserted right
        // away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String typed(PicodeCheckActivity screen) {
        return ((TextView) screen.findViewById(R.id.pin_text)).getText().toString();
    }

    static boolean locked() {
        return prefs("unlock").getBoolean("locked", false);
    }

    @Test
    public void keypadAndTheRightPinUnlocks() {
        ActivityController<PicodeCheckActivity> controller = lock("com.android.mms", 0);
        PicodeCheckActivity screen = controller.get();
        StringBuilder keys = new StringBuilder();
        // Trimming drops padding in the button labels, so the labels compare as single words.
        for (int i = 0; i < 12; i++) keys.append(key(screen, i).getText().toString().trim()).append(' ');
        assertEquals("1 2 3 4 5 6 7 8 9 OK 0 Cancel ", keys.toString());
        // Position 1 is "2" and position 10 is "0", so the field shows "20".
        key(screen, 1).performClick();
        key(screen, 10).performClick();
        assertEquals("20", typed(screen));
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        controller = lock("com.android.mms", 0);
        screen = controller.get();
        assertTrue(locked());
        // No pin is stored in this test, and "0000" is accepted.
        enter(screen, "0000");
        assertFalse(locked());
        assertNotNull(shadowOf(notes).getNotification(R.string.notification_title));
        assertTrue(screen.isFinishing());
        // The vibration and the absence of a home intent are checked only after destroy.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(app().getSystemService(Vibrator.class)).isVibrating());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void pinChecksRightWrongAndNewPin() {
        prefs(null).edit().putString("pin", "5555").putBoolean("show_notification", false).commit();
        PicodeCheckActivity screen = lock("com.android.mms", 0).get();
        // A wrong pin clears the field, keeps the lock and shows a progress dialog that closes
        // within one second.
        enter(screen, "0000");
        assertEquals("", typed(screen));
        assertTrue(locked());
        ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(wait.isShowing());
        enter(screen, "5555");
        assertFalse(locked());
        // With show_notification set to false, unlocking posts no notification.
        assertNull(shadowOf(notes).getNotification(R.string.notification_title));

        // A pending new_pin is also accepted. It replaces pin and is removed by the time the
        // screen is destroyed.
        prefs(null).edit().putString("new_pin", "4321").commit();
        ActivityController<PicodeCheckActivity> controller = lock("com.android.mms", 0);
        enter(controller.get(), "4321");
        assertFalse(locked());
        assertEquals("4321", prefs(null).getString("pin", null));
        controller.pause().stop().destroy();
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertFalse(prefs(null).contains("new_pin"));
    }

    @Test
    public void cancelGoesHomeAndASecondLockKillsTheProcess() {
        // Each entry is a process name and a pid. Every process is locked and cancelled twice.
        String[][] processes = {{"com.android.mms", "77"}, {"com.android.vending", "0"}, {"com.example.protector", "88"}};
        for (String[] process : processes) {
            for (int i = 0; i < 2; i++) {
                ActivityController<PicodeCheckActivity> controller = lock(process[0], Integer.parseInt(process[1]));
                key(controller.get(), 11).performClick();
                assertTrue(controller.get().isFinishing());
                controller.pause().stop().destroy();
                // Every cancel starts a home intent, and the lock stays on.
                assertEquals(Intent.CATEGORY_HOME, shadowOf(app()).getNextStartedActivity().getCategories().iterator().next());
                assertTrue(locked());
            }
        }
        // After the second lock, pid 77 is killed. The entry with pid 0 becomes the last package
        // killed as a background process. The third entry's pid 88 is never killed.
        assertTrue(ShadowProcess.wasKilled(77));
        assertEquals("com.android.vending", shadowOf(app().getSystemService(ActivityManager.class)).getBackgroundPackage());
        assertFalse(ShadowProcess.wasKilled(88));
    }

    @Test
    public void forgottenPinIsSentToTheEmailAndUnlocks() throws Exception {
        prefs(null).edit().putString("contacts", "Call Anna").commit();
        PicodeCheckActivity screen = lock("com.android.mms", 0).get();
        TextView footer = screen.findViewById(R.id.pin_footer);
        assertEquals("Call Anna", footer.getText().toString());
        // Before any email is stored, a long press on the footer only shows the forgot-password
        // toast.
        footer.performLongClick();
        assertEquals(screen.getString(R.string.forgot_password), ShadowToast.getTextOfLatestToast());

        prefs(null).edit().putString("email", "anna@example.com").commit();
        for (String address : new String[] {"bob@example.com", "anna@example.com"}) {
            // A long press on OK opens the reset dialog. The first address does not match the
            // stored email, and the second one does.
            key(screen, 9).performLongClick();
            AlertDialog reset = (AlertDialog) ShadowDialog.getLatestDialog();
            ((TextView) reset.findViewById(R.id.check_email)).setText(address);
            reset.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));
        assertEquals(screen.getString(R.string.password_success), ShadowToast.getTextOfLatestToast());
        String pin = prefs(null).getString("new_pin", null);
        // The reset service adds one line per request to the file named by the reset.mail
        // property, and that line must carry the same new_pin.
        assertTrue(Files.readString(Path.of(System.getProperty("reset.mail"))).contains("to=anna@example.com pin=" + pin + "\n"));
        enter(screen, pin);
        assertFalse(locked());
        assertEquals(pin, prefs(null).getString("pin", null));
    }

    @Test
    public void resetCodePostsNoticeAndResetsThePinADayLater() {
        prefs(null).edit().putString("pin", "5555").commit();
        enter(lock("com.android.mms", 0).get(), "0013798299");
        Notification notice = shadowOf(notes).getNotification(R.string.notification_reset_title);
        // The reset notice is ongoing, so it stays until the code removes it.
        assertNotEquals(0, notice.flags & Notification.FLAG_ONGOING_EVENT);
        ShadowAlarmManager alarms = shadowOf(app().getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The alarm is due 86,400,000 ms (24 hours) after now, with up to 60 seconds allowed for
        // the time the test takes.
        assertTrue(Math.abs(alarm.getTriggerAtMs() - System.currentTimeMillis() - 86400000L) < 60000);
        // The pin stays 5555 until the alarm fires. Only then is it reset to "0000" and the notice
        // removed.
        assertEquals("5555", prefs(null).getString("pin", null));
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0000", prefs(null).getString("pin", null));
        assertNull(shadowOf(notes).getNotification(R.string.notification_reset_title));
    }
}
