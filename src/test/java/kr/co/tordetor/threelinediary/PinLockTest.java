/*
 * Robolectric tests of the PIN screen lock: setting a PIN from security settings, cancelling it,
 * the repeat check in set mode, and the lock that a screen-off broadcast arms until the right PIN
 * is typed. Each PIN screen is built by hand from the intent that started it. Its result is handed
 * back to the security screen against SettingsTest.lastIntent, so turnLockOn must run before that
 * step. Lock state is read directly from the pinlock_setting preferences.
 */
package kr.co.tordetor.threelinediary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import kr.co.tordetor.threelinediary.common.PinLockActivity;
import kr.co.tordetor.threelinediary.setting.SecuritySettingActivity;
import kr.co.tordetor.threelinediary.setting.SettingActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PinLockTest {

    @Test
    public void screenLockIsSetWithAPinEnteredTwice() throws Exception {
        SettingActivity setting = SettingsTest.openSettings(SettingsTest.startMain("pin@example.com", "Locked"));
        SecuritySettingActivity security = SettingsTest.open(setting, R.id.act_setting_tv_security, SecuritySettingActivity.class);

        // In set mode, four digits move the screen on to ask for the same PIN again.
        PinLockActivity pin = turnLockOn(security);
        type(pin, "1234");
        assertEquals(pin.getString(R.string.pinlock_guide_msg_repeat), subtitle(pin));
        type(pin, "1234");
        assertTrue(pin.isFinishing());

        // Delivers the PIN screen's result code and intent to the security screen, matched by the
        // intent turnLockOn saved; the preferences are read only after this.
        shadowOf(security).receiveResult(SettingsTest.lastIntent, shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());
        SharedPreferences prefs = pinPrefs(security);
        // Each default is the opposite of the expected value, so a missing key fails the check
        // rather than passing.
        assertTrue(prefs.getBoolean("tld_pinlock_activated", false));
        assertEquals("1234", prefs.getString("tld_pinlock_code", null));
    }

    @Test
    public void cancelledPinTurnsTheLockBackOff() throws Exception {
        SettingActivity setting = SettingsTest.openSettings(SettingsTest.startMain("pincancel@example.com", "Unlocked"));
        SecuritySettingActivity security = SettingsTest.open(setting, R.id.act_setting_tv_security, SecuritySettingActivity.class);

        PinLockActivity pin = turnLockOn(security);
        // Backing out of set mode ends the PIN screen without a code; the security screen must
        // then uncheck its switch and leave the lock inactive.
        pin.onBackPressed();
        shadowOf(security).receiveResult(SettingsTest.lastIntent, shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());

        assertFalse(((SwitchCompat) security.findViewById(R.id.security_setting_screen_lock)).isChecked());
        assertFalse(pinPrefs(security).getBoolean("tld_pinlock_activated", false));
    }

    @Test
    public void mismatchedRepeatStartsOver() {
        // Built directly in set mode, without the settings screens, so only the PIN screen's own
        // entry logic is exercised.
        Intent intent = new Intent().putExtra(PinLockActivity.EXTRA_KEY_MODE, PinLockActivity.MODE_SET);
        PinLockActivity pin = Robolectric.buildActivity(PinLockActivity.class, intent).setup().get();

        type(pin, "1234");
        // A repeat that differs from the first entry does not finish the screen, shows the
        // incorrect message and discards the first entry.
        type(pin, "5678");
        assertFalse(pin.isFinishing());
        assertEquals(pin.getString(R.string.pinlock_guide_msg_incorrect), subtitle(pin));

        // The first entry is asked for again, so the old code counts for nothing.
        type(pin, "1234");
        // Trace: 1234 was the new first entry, so this 2468 is a mismatch and the flow resets
        // again; the next 2468 is the first entry and the one after it the matching repeat, which
        // finishes with 2468 as the result code.
        type(pin, "2468");
        assertFalse(pin.isFinishing());
        type(pin, "2468");
        type(pin, "2468");
        assertTrue(pin.isFinishing());
        assertEquals("2468", shadowOf(pin).getResultIntent().getStringExtra(PinLockActivity.EXTRA_KEY_CODE));
    }

    @Test
    public void screenOffLocksUntilTheRightPin() throws Exception {
        Activity main = SettingsTest.startMain("screenoff@example.com", "Sleeper");
        // Turns the lock on with code 1234 by writing the preferences directly; commit writes
        // synchronously, so the value is in place before the next steps read it.
        pinPrefs(main).edit().putBoolean("tld_pinlock_activated", true).putString("tld_pinlock_code", "1234").commit();
        // The settings screen is reached from the my-diaries tab, whose setting button starts it.
        main.findViewById(R.id.act_main_tab_btn_my_diaries).performClick();
        StartTest.idle();
        main.findViewById(R.id.fragment_my_btn_setting).performClick();
        ActivityController<SettingActivity> setting = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();

        // After the screen-off broadcast, the settings screen is stopped and restarted, and its
        // resume must start the PIN screen in enter mode.
        main.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        StartTest.idle();
        setting.pause().stop().restart().resume();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PinLockActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(PinLockActivity.MODE_ENTER, next.getIntExtra(PinLockActivity.EXTRA_KEY_MODE, 0));
        PinLockActivity pin = Robolectric.buildActivity(PinLockActivity.class, next).setup().get();

        // A wrong PIN in enter mode only toasts the incorrect message and keeps the screen open.
        type(pin, "4321");
        assertEquals(pin.getString(R.string.pinlock_guide_msg_incorrect), ShadowToast.getTextOfLatestToast());
        assertFalse(pin.isFinishing());
        // Back does not dismiss the lock in enter mode, and the screen-off flag stays set.
        pin.onBackPressed();
        assertFalse(pin.isFinishing());
        assertTrue(pinPrefs(pin).getBoolean("tld_pinlock_screenoff_locked", false));

        type(pin, "1234");
        assertTrue(pin.isFinishing());
        // With a default of true, this passes only if the flag is stored as false, not merely
        // missing.
        assertFalse(pinPrefs(pin).getBoolean("tld_pinlock_screenoff_locked", true));
        // A further restart after unlocking must start nothing, so the lock is not asked for
        // again.
        setting.pause().stop().restart().resume();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** Turns the screen lock switch on and opens the PIN screen it asks for. */
    private static PinLockActivity turnLockOn(SecuritySettingActivity security) {
        ((SwitchCompat) security.findViewById(R.id.security_setting_screen_lock)).setChecked(true);
        // Checking the switch must start the PIN screen in set mode; the intent is kept in
        // SettingsTest.lastIntent for the later receiveResult call.
        Intent next = shadowOf(security).getNextStartedActivity();
        SettingsTest.lastIntent = next;
        assertEquals(PinLockActivity.MODE_SET, next.getIntExtra(PinLockActivity.EXTRA_KEY_MODE, 0));
        return Robolectric.buildActivity(PinLockActivity.class, next).setup().get();
    }

    /**
     * Clicks one key per digit in order, indexing the key array by the digit's offset from '0', so
     * only the characters 0 to 9 are valid; one idle at the end runs whatever the clicks posted.
     */
    private static void type(PinLockActivity pin, String digits) {
        int[] keys = {R.id.pin_lock_tv_num_0, R.id.pin_lock_tv_num_1, R.id.pin_lock_tv_num_2, R.id.pin_lock_tv_num_3,
                R.id.pin_lock_tv_num_4, R.id.pin_lock_tv_num_5, R.id.pin_lock_tv_num_6, R.id.pin_lock_tv_num_7,
                R.id.pin_lock_tv_num_8, R.id.pin_lock_tv_num_9};
        for (char digit : digits.toCharArray()) {
            pin.findViewById(keys[digit - '0']).performClick();
        }
        StartTest.idle();
    }

    private static String subtitle(PinLockActivity pin) {
        return ((TextView) pin.findViewById(R.id.pin_lock_tv_subtitle)).getText().toString();
    }

    private static SharedPreferences pinPrefs(Context context) {
        return context.getSharedPreferences("pinlock_setting", Context.MODE_PRIVATE);
    }
}
