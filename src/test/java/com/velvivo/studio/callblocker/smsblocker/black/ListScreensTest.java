/*
 * Robolectric tests for the black list and white list screens and their contact pickers, run
 * against the HostProviders contacts. The tests walk from MainActivity to a list screen and then
 * to its picker, tick contacts by name and press Add. They then check the stored
 * "BlackList"/"WhiteList" preference entries and the list screen that reloads when it resumes.
 * Stored numbers are expected with spaces and "+" removed, so "+44 20 7946 0018" becomes
 * "442079460018". Other tests cover the duplicate dialogs, a denied contacts permission and the
 * picker's ways back.
 */
package com.velvivo.studio.callblocker.smsblocker.black;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velvivo.studio.callblocker.smsblocker.HostProviders;
import com.velvivo.studio.callblocker.smsblocker.MainActivity;
import com.velvivo.studio.callblocker.smsblocker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {

    Context context = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    @Before
    public void setUp() {
        // Three contacts go in out of name order, so the picker's own ordering decides which row
        // each name lands on.
        HostProviders.register();
        HostProviders.Contacts.rows.add(new String[]{"carol", "+44 20 7946 0018"});
        HostProviders.Contacts.rows.add(new String[]{"Alice", "555 123 4567"});
        HostProviders.Contacts.rows.add(new String[]{"Bob", "555 000 1111"});
    }

    /** Starts the activity that the last click in from asked for, which must be of the given class. */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        // Building the target from the recorded intent passes along any extras the click put in
        // it. The intent is consumed, so each call checks the next start.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Checks the contacts with these names, then presses Add. */
    static void add(Activity contacts, String... names) {
        ListView list = (ListView) contacts.findViewById(R.id.listView1);
        for (String name : names) {
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                // The name is compared after trimming, so padding in the row text does no harm.
                // Names with no laid-out row are skipped without failing.
                if (((TextView) row.findViewById(R.id.textView1)).getText().toString().trim().equals(name)) {
                    row.findViewById(R.id.checkBox1).performClick();
                }
            }
        }
        // Add is pressed even when no names are given, which is how the empty-picker test submits
        // nothing.
        contacts.findViewById(R.id.btn_add).performClick();
    }

    /** Main screen, its list button, the list screen's button, then Add with the given contacts checked. */
    static <L extends Activity> ActivityController<L> addFromTheLauncher(int listButton, Class<L> listScreen,
            Class<? extends Activity> contactScreen, String... names) {
        // Built without the launch intent, since only the button flow matters here.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(listButton).performClick();
        ActivityController<L> list = next(main, listScreen);
        assertEquals(0, ((ListView) list.get().findViewById(R.id.listView1)).getCount());
        list.get().findViewById(R.id.btn_add).performClick();
        Activity contacts = next(list.get(), contactScreen).get();
        // All three contacts must be laid out as rows, because add() searches only laid-out
        // children.
        assertEquals(3, ((ListView) contacts.findViewById(R.id.listView1)).getChildCount());
        // The list screen is paused before Add and resumed afterwards, as when returning from the
        // picker. That way its onResume reload is what shows the new entries.
        list.pause();
        add(contacts, names);
        // The picker must finish itself after a successful Add.
        assertTrue(contacts.isFinishing());
        return list.resume();
    }

    static void assertShows(Activity listScreen, String... entries) {
        ListView list = (ListView) listScreen.findViewById(R.id.listView1);
        assertEquals(entries.length, list.getCount());
        for (int i = 0; i < entries.length; i++) {
            // Each item is the "name\nnumber" string the list screen builds from the two stored
            // keys.
            assertEquals(entries[i], list.getItemAtPosition(i));
        }
    }

    @Test
    public void checkedContactsGoOnTheBlackList() {
        Activity list = addFromTheLauncher(R.id.btn_black, Blacklist_BlockActivity.class,
                Blocklist_ContactActivity.class, "Alice", "carol").get();

        assertEquals(2, prefs.getInt("BlackListLenght", 0));
        assertEquals("5551234567", prefs.getString("numberBlackList0", ""));
        // The second entry's number has spaces and "+" stripped: "+44 20 7946 0018" becomes
        // "442079460018".
        assertEquals("442079460018", prefs.getString("numberBlackList1", ""));
        assertShows(list, "Alice\n5551234567", "carol\n442079460018");
        // Adding to one list must leave the other list's count at zero.
        assertEquals(0, prefs.getInt("WhiteListLenght", 0));
    }

    @Test
    public void checkedContactsGoOnTheWhiteList() {
        Activity list = addFromTheLauncher(R.id.btn_white, Whitelist_BlockActivity.class,
                Whitelist_ContactActivity.class, "Bob", "carol").get();

        assertEquals(2, prefs.getInt("WhiteListLenght", 0));
        assertEquals("5550001111", prefs.getString("numberWhiteList0", ""));
        assertShows(list, "Bob\n5550001111", "carol\n442079460018");
        assertEquals(0, prefs.getInt("BlackListLenght", 0));
    }

    @Test
    public void aNumberOnEitherListGetsItsDialogAndTheOtherCheckedOnesAreStillAdded() {
        HostProviders.Contacts.rows.add(new String[]{"Dave", "555 444 2222"});
        // Alice is preset on the black list and Bob on the white list, both with spaced numbers.
        // Dave is added as a fourth contact that is on neither list.
        prefs.edit().putInt("BlackListLenght", 1).putString("BlackList0", "Alice").putString("numberBlackList0", "555 123 4567")
                .putInt("WhiteListLenght", 1).putString("WhiteList0", "Bob").putString("numberWhiteList0", "555 000 1111").commit();

        // Bob is already on the white list, so the black picker shows exists_whitelist. carol is
        // still added as black list entry 1.
        add(Robolectric.buildActivity(Blocklist_ContactActivity.class).setup().get(), "Bob", "carol");
        assertEquals(context.getString(R.string.exists_whitelist),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Alice is on the black list, so the white picker shows exists_blacklist. Dave is still
        // added as white list entry 1, "5554442222".
        add(Robolectric.buildActivity(Whitelist_ContactActivity.class).setup().get(), "Alice", "Dave");
        assertEquals(context.getString(R.string.exists_blacklist),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Alice is already on the black list, so the black picker shows exists_blacklist too. No
        // third entry is stored, and the count below stays 2.
        add(Robolectric.buildActivity(Blocklist_ContactActivity.class).setup().get(), "Alice");
        assertEquals(context.getString(R.string.exists_blacklist),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        assertEquals(2, prefs.getInt("BlackListLenght", 0));
        assertEquals("442079460018", prefs.getString("numberBlackList1", ""));
        assertEquals(2, prefs.getInt("WhiteListLenght", 0));
        assertEquals("5554442222", prefs.getString("numberWhiteList1", ""));
    }

    @Test
    public void withoutTheContactsPermissionThePickersOpenEmpty() {
        // Every contacts query now throws SecurityException. Each picker must still open, show
        // nothing, and store nothing on Add.
        HostProviders.Contacts.denied = true;

        for (Class<? extends Activity> picker : Arrays.asList(Blocklist_ContactActivity.class, Whitelist_ContactActivity.class)) {
            Activity contacts = Robolectric.buildActivity(picker).setup().get();
            assertEquals(0, ((ListView) contacts.findViewById(R.id.listView1)).getCount());
            add(contacts);
        }
        // The sum is zero only if neither picker wrote a length.
        assertEquals(0, prefs.getInt("BlackListLenght", 0) + prefs.getInt("WhiteListLenght", 0));
    }

    @Test
    public void cancelAndBackReturnToTheirListScreen() {
        Activity black = Robolectric.buildActivity(Blocklist_ContactActivity.class).setup().get();
        // Cancel, button1 and Back must each start the black list screen. next() consumes each
        // intent, so every action is checked on its own.
        black.findViewById(R.id.btn_cancel).performClick();
        next(black, Blacklist_BlockActivity.class);
        black.findViewById(R.id.button1).performClick();
        next(black, Blacklist_BlockActivity.class);
        black.onBackPressed();
        next(black, Blacklist_BlockActivity.class);

        Activity white = Robolectric.buildActivity(Whitelist_ContactActivity.class).setup().get();
        white.findViewById(R.id.btn_cancel).performClick();
        next(white, Whitelist_BlockActivity.class);
        white.findViewById(R.id.button1).performClick();
        next(white, Whitelist_BlockActivity.class);
        // button1 must also finish the white picker, not only start the list screen.
        assertTrue(white.isFinishing());
    }
}
