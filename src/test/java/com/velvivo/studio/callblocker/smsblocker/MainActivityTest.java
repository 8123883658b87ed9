/*
 * Robolectric tests that start MainActivity through the package's launch intent and check the call
 * list fragment it embeds, the mode spinner and the two list buttons. Call records are written
 * straight into default shared preferences under the "CallList" keys. A phone state broadcast is
 * then sent, and the looper is idled so the shown list reloads. The preference keys and mode
 * strings here must match what the app reads and writes.
 */
package com.velvivo.studio.callblocker.smsblocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.velvivo.studio.callblocker.smsblocker.black.Blacklist_BlockActivity;
import com.velvivo.studio.callblocker.smsblocker.black.Whitelist_BlockActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    Context context = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    /** Starts the app the way the launcher does. */
    ActivityController<MainActivity> start() {
        // Resolving the launch intent also checks that the manifest's launcher entry names
        // MainActivity.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // setup() runs the activity through create, start, resume and making visible, so list rows
        // are laid out and getChildCount counts them.
        return Robolectric.buildActivity(MainActivity.class, launch).setup();
    }

    void storeCall(int i, String name) {
        // Writes entry i and sets the length to i + 1, so calling it with i = 0, 1, … builds a
        // list. For example, i = 1 makes the length 2 and the time "10:01". commit() writes
        // synchronously, before the activity starts.
        prefs.edit().putInt("CallListLenght", i + 1).putString("CallList" + i, name)
                .putString("TypeCallList" + i, "Accept all").putString("TimeCallList" + i, "10:0" + i)
                .putString("DateCallList" + i, "2026-12-0" + i).commit();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void firstStartShowsTheEmptyCallListAndBlocksFromTheBlacklist() {
        MainActivity activity = start().get();

        // The fragment under R.id.calltab must be a Calltab_, since the list and message views
        // below belong to it.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.calltab) instanceof Calltab_);
        ListView list = (ListView) activity.findViewById(R.id.listView1);
        assertTrue(list.isShown());
        assertEquals(0, list.getCount());
        assertEquals("No blocked calls yet", text(activity.getWindow().getDecorView(), R.id.txt));
        // With no mode preset, a first start must leave "Block all from blacklist" both stored and
        // selected.
        assertEquals("Block all from blacklist", prefs.getString("ListOption", ""));
        assertEquals("Block all from blacklist",
                ((Spinner) activity.findViewById(R.id.spinner_mode)).getSelectedItem().toString());
    }

    @Test
    public void storedCallsShowAndTheListReloadsOnPhoneState() {
        storeCall(0, "Alice");
        MainActivity activity = start().get();
        ListView list = (ListView) activity.findViewById(R.id.listView1);
        // getChildCount counts rendered rows, so this checks that the row was laid out and not
        // only that the adapter holds it.
        assertEquals(1, list.getChildCount());
        View row = list.getChildAt(0);
        assertEquals("Alice", text(row, R.id.textView1));
        assertEquals("Accept all", text(row, R.id.textView2));
        assertEquals("2026-12-00", text(row, R.id.textView3));
        assertEquals("10:00", text(row, R.id.textView4));
        // Once calls exist, the empty-list message is replaced with an empty text.
        assertEquals("", text(activity.getWindow().getDecorView(), R.id.txt));

        storeCall(1, "5551234567");
        // Only the IDLE phone state is sent. The list must reload on it and pick up the second
        // stored call.
        context.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        // Idling the main looper delivers the broadcast and runs the work it posts.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, list.getCount());
        // getView builds row 1 directly, because the new row may not be laid out yet.
        assertEquals("5551234567", text(list.getAdapter().getView(1, null, list), R.id.textView1));
    }

    @Test
    public void theChooserShowsTheStoredModeAndStoresThePickedOne() {
        // firstStart is preset to false along with the mode, as after an earlier start, so the
        // chooser should show this stored mode.
        prefs.edit().putBoolean("firstStart", false).putString("ListOption", "Accept only from whitelist").commit();
        Spinner spinner = (Spinner) start().get().findViewById(R.id.spinner_mode);
        assertEquals("Accept only from whitelist", spinner.getSelectedItem().toString());

        // Position 2 of list_options is "Accept only from whitelist and contacts", as the
        // assertion below expects. The selection callback runs when the looper idles.
        spinner.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Accept only from whitelist and contacts", prefs.getString("ListOption", ""));
    }

    @Test
    public void theButtonsOpenTheBlackAndTheWhiteList() {
        MainActivity activity = start().get();

        // getNextStartedActivity removes the intent it returns, so the second check sees only the
        // white list start.
        activity.findViewById(R.id.btn_black).performClick();
        assertEquals(Blacklist_BlockActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.btn_white).performClick();
        assertEquals(Whitelist_BlockActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPhoneStateAfterTheMainScreenClosedDoesNoHarm() {
        // The screen is taken all the way to destroy before the broadcast. The test passes as long
        // as delivering it throws nothing.
        start().pause().stop().destroy();

        context.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
