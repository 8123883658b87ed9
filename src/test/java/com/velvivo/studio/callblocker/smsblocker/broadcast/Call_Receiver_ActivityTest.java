/*
 * Robolectric tests for the phone state receiver. Each test sends ACTION_PHONE_STATE_CHANGED
 * broadcasts with a state, an incoming number and a stored mode. A proxy ITelephony, registered as
 * the telephony binder service, counts endCall calls. After a block, the test checks the call
 * record in preferences and that the number's row has left the HostProviders call log. The three
 * numbers are one on the black list, one on the white list and one that belongs only to the
 * contact Bob.
 */
package com.velvivo.studio.callblocker.smsblocker.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.velvivo.studio.callblocker.smsblocker.HostProviders;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowServiceManager;

import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Android 15's telephony has no endCall(), Android 9's has: this class runs at SDK 28. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 28)
public class Call_Receiver_ActivityTest {

    static final String BLACKLISTED = "5551234567";
    static final String WHITELISTED = "5559876543";
    static final String CONTACT = "5550001111";

    Context context = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    /**
     * Counts endCall calls made through the proxy. JUnit builds a new instance for each test, so
     * the count starts at zero.
     */
    int endedCalls;

    @Before
    public void setUp() {
        // The device's telephony service, reached through TelephonyManager.getITelephony()
        ITelephony phone = (ITelephony) Proxy.newProxyInstance(ITelephony.class.getClassLoader(),
                new Class<?>[]{ITelephony.class},
                (proxy, method, args) -> method.getName().equals("endCall") ? ++endedCalls > 0 : null);
        // The proxy answers endCall by raising the count and returning true, since ++endedCalls >
        // 0 holds. Every other method returns null, so only methods with object or void results
        // can be called on it.
        ShadowServiceManager.addBinderService(Context.TELEPHONY_SERVICE, ITelephony.class, phone);
        HostProviders.register();
        HostProviders.Contacts.rows.add(new String[]{"Bob", "+1 555 000 1111"});
        // The call log ids are the list indexes: 0 for the black-listed number, 1 for the
        // white-listed one and 2 for the contact.
        HostProviders.Calls.numbers.add(BLACKLISTED);
        HostProviders.Calls.numbers.add(WHITELISTED);
        HostProviders.Calls.numbers.add(CONTACT);
        // Stored list numbers carry a leading 1 and spaces, while rung numbers are bare ten
        // digits. The tests pass only if the matching accepts both forms.
        prefs.edit().putInt("BlackListLenght", 1).putString("numberBlackList0", "1 555 123 4567")
                .putInt("WhiteListLenght", 1).putString("numberWhiteList0", "1 555 987 6543").commit();
    }

    /** A null mode removes the stored one, as before the first start. */
    void ring(String mode, String state, String number) {
        prefs.edit().putString("ListOption", mode).commit();
        context.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        // Idling the main looper delivers the broadcast and runs whatever the receiver posts to
        // it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Checks that the only ended call is recorded as name, then waits out the pause before its deletion. */
    void assertBlockedAndCleared(String name, String number, String mode) throws InterruptedException {
        assertEquals(1, endedCalls);
        assertEquals(1, prefs.getInt("CallListLenght", 0));
        assertEquals(name, prefs.getString("CallList0", ""));
        assertEquals(mode, prefs.getString("TypeCallList0", ""));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), prefs.getString("DateCallList0", ""));
        // Only the length of the time is checked, because the clock value varies.
        assertEquals(5, prefs.getString("TimeCallList0", "").length());
        // Polls for up to 100 × 100 ms = 10 s, because the call log row is deleted after a pause
        // and off the test thread. The loop stops as soon as the number is gone.
        for (int i = 0; i < 100 && HostProviders.Calls.numbers.contains(number); i++) {
            Thread.sleep(100);
        }
        assertFalse(HostProviders.Calls.numbers.contains(number));
        // Two of the three numbers remain non-null, so exactly one call log row was deleted.
        assertEquals(2, HostProviders.Calls.numbers.stream().filter(n -> n != null).count());
    }

    @Test
    public void blacklistModeEndsRingingCallsFromTheBlacklistOnly() throws InterruptedException {
        String mode = "Block all from blacklist";
        // The IDLE and OFFHOOK states must end nothing, even for a black-listed number. Only
        // RINGING is acted on.
        ring(mode, TelephonyManager.EXTRA_STATE_IDLE, BLACKLISTED);
        ring(mode, TelephonyManager.EXTRA_STATE_OFFHOOK, BLACKLISTED);
        ring(mode, TelephonyManager.EXTRA_STATE_RINGING, WHITELISTED);
        assertEquals(0, endedCalls);

        ring(mode, TelephonyManager.EXTRA_STATE_RINGING, BLACKLISTED);
        assertBlockedAndCleared(BLACKLISTED, BLACKLISTED, mode);
    }

    @Test
    public void whitelistModeEndsEveryCallOffTheWhitelist() throws InterruptedException {
        String mode = "Accept only from whitelist";
        ring(mode, TelephonyManager.EXTRA_STATE_RINGING, WHITELISTED);
        assertEquals(0, endedCalls);

        ring(mode, TelephonyManager.EXTRA_STATE_RINGING, CONTACT);
        // The record holds the contact name "Bob" found by number lookup. A number with no
        // contact, as in the other tests, is recorded as the number itself.
        assertBlockedAndCleared("Bob", CONTACT, mode);
    }

    @Test
    public void whitelistAndContactsModeLetsBothThrough() throws InterruptedException {
        String mode = "Accept only from whitelist and contacts";
        ring(mode, TelephonyManager.EXTRA_STATE_RINGING, WHITELISTED);
        ring(mode, TelephonyManager.EXTRA_STATE_RINGING, CONTACT);
        assertEquals(0, endedCalls);

        // The black-listed number is neither white-listed nor a contact, so it is ended in this
        // mode.
        ring(mode, TelephonyManager.EXTRA_STATE_RINGING, BLACKLISTED);
        assertBlockedAndCleared(BLACKLISTED, BLACKLISTED, mode);
    }

    @Test
    public void acceptAllOrNoModeYetEndsNothing() {
        ring("Accept all", TelephonyManager.EXTRA_STATE_RINGING, BLACKLISTED);
        // A null mode removes "ListOption". Like "Accept all", it must end no call, record nothing
        // and leave the call log as it was.
        ring(null, TelephonyManager.EXTRA_STATE_RINGING, BLACKLISTED);
        assertEquals(0, endedCalls);
        assertTrue(HostProviders.Calls.numbers.contains(BLACKLISTED));
        assertEquals(0, prefs.getInt("CallListLenght", 0));
    }
}
