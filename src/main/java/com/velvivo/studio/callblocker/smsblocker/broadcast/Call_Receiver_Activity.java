/*
 * Screens incoming calls while the phone rings and ends those that the user's chosen list mode
 * rejects. onReceive acts only on the ringing state. It stamps the date and time, reads the
 * incoming number and the "ListOption" preference, gets the telephony interface through
 * reflection, and passes the number to one of three checks. Each check reduces the number to its
 * trailing digits and compares them with a list kept in shared preferences as a count key plus
 * indexed entries. For a rejected call it ends the call, appends an indexed blocked-call record
 * and starts a thread that clears the number from the system call log. The checks read fields that
 * onReceive fills first, so they must only run from inside onReceive.
 */
package com.velvivo.studio.callblocker.smsblocker.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Works through per-broadcast state held in fields: onReceive sets context, prefs,
 * telephonyService and the timestamp strings, then the private helpers read them instead of taking
 * them as parameters.
 */
public class Call_Receiver_Activity extends BroadcastReceiver {

    AudioManager audioManager;
    private String incomingnumber;
    /**
     * Stored so that deleteNumber, findName and the contact lookup can reach the content resolver
     * after onReceive has passed control to them.
     */
    Context context;
    String contactName = null;
    String formattedDate, formattedTime;
    int currentVolume = 0;

    /**
     * Filled by reflection in onReceive, and used by the three list checks to end the ringing
     * call; it is null if reflection fails before the assignment, and then no check runs.
     */
    ITelephony telephonyService;
    /**
     * Holds the list mode under "ListOption" and each list as a length key plus entries keyed by
     * name and index, for example "numberBlackList0" to "numberBlackList" plus length minus one.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    @Override
    public void onReceive(Context context, Intent intent) {

        // Assigned before anything else, because every helper method called further down uses this
        // field rather than the parameter.
        this.context = context;

        Bundle bundle = intent.getExtras();
        if (intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {

            String phoneState = bundle.getString(TelephonyManager.EXTRA_STATE);

            // The idle and off-hook states are deliberately matched and ignored, so only a ringing
            // phone leads to any blocking work.
            if (TelephonyManager.EXTRA_STATE_IDLE.equals(phoneState)) {

            } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(phoneState)) {

            } else if (TelephonyManager.EXTRA_STATE_RINGING.equals(phoneState)) {

                audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

                //Date and Time
                Calendar calendar = Calendar.getInstance();
                // Both formats read the same Calendar instant, so the date and time recorded for a
                // blocked call describe the moment it started ringing, not the moment it was
                // ended.
                SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("HH:mm");
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                formattedTime = simpleTimeFormat.format(calendar.getTime());
                formattedDate = simpleDateFormat.format(calendar.getTime());

                // Loaded here and not earlier, so the helpers always see the preference values
                // current at this ring.
                prefs = PreferenceManager.getDefaultSharedPreferences(context);
                //GET NUMBER OF INCOMING CALL
                incomingnumber = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);

                try {
                    // Get the getITelephony() method
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    // getITelephony is a hidden TelephonyManager method, so it is reached by
                    // reflection. If any step here throws, the catch logs it and leaves the call
                    // ringing.
                    Class classTelephony = Class.forName(telephonyManager.getClass().getName());
                    // getDeclaredMethod looks only at the runtime class of the TelephonyManager
                    // instance, so the method must be declared on that exact class; otherwise
                    // NoSuchMethodException lands in the catch below.
                    Method methodGetITelephony = classTelephony.getDeclaredMethod("getITelephony");
                    // Disable access check
                    methodGetITelephony.setAccessible(true);
                    // Invoke getITelephony() to get the telephonyService object
                    telephonyService = (ITelephony) methodGetITelephony.invoke(telephonyManager);

                    // A mode containing "Accept all" skips every check, so the call keeps ringing
                    // and nothing is recorded.
                    if (!prefs.getString("ListOption", "").contains("Accept all")) {
                        //SHOW CALL TO CALLLIST
                        if (prefs.getString("ListOption", "").contains("Block all from blacklist")) {
                            // Blacklist mode is chosen by substring, so any stored option text
                            // that includes this phrase selects it before the whitelist branches
                            // are tried.
                            ShowCallList(incomingnumber);
                        } else if ("Accept only from whitelist".equals(prefs.getString("ListOption", ""))) {
                            // The stored option must be this literal, so the longer "Accept only
                            // from whitelist and contacts" option falls through to the next
                            // branch, and an option never set matches no branch.
                            WhiteCallList(incomingnumber);
                        } else if (prefs.getString("ListOption", "").contains("Accept only from whitelist and contacts")) {
                            // Reached for the combined whitelist-and-contacts mode, which also
                            // accepts callers found in the address book.
                            WhiteNContactCallList(incomingnumber);
                        }
                    }

                } catch (Exception e) {
                    // Covers reflection failures and any unchecked exception from the helpers,
                    // such as a parse or lookup error; the broadcast then ends with the call
                    // untouched.
                    Log.v("onReceive", "Exception, unable to act on the call: " + e.toString());
                }
            }
        }
    }

    /**
     * Removes every call-log row whose number column equals phone exactly. It runs on its own
     * thread, started after a successful endCall, so the sleep below never holds up onReceive.
     */
    private void deleteNumber(String phone) {
        Cursor c = null;
        try {
            // The query runs only after four seconds, so it sees call-log rows written during that
            // wait; rows added after the query are left in place.
            Thread.sleep(4000);
            // Delete using call log provider
            String queryString = "number = ? ";
            String number = phone;
            String[] selectionArgs = {number};

            Uri uriCalls = CallLog.Calls.CONTENT_URI;
            // The match is on the full number string as received, not on the trailing digits, so
            // log rows stored in another format, such as with a country prefix, are not matched.
            c = context.getContentResolver().query(uriCalls, null,
                    queryString, selectionArgs, CallLog.Calls.DATE + " DESC");
            if (c.moveToFirst()) {
                do {
                    int position_ID = c.getInt(c.getColumnIndex(CallLog.Calls._ID));
                    // Each row is deleted by its own _id, one delete call per matching row, while
                    // the cursor walks the rows from newest to oldest.
                    context.getContentResolver().delete(uriCalls, "_id= ? ",
                            new String[]{String.valueOf(position_ID)});
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            // Any failure, including a missing call-log permission or an interrupted sleep, is
            // only logged, and the finally block still closes the cursor.
            Log.v("deleteNumber",
                    "Exception, unable to remove # from call log: " + e.toString());
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Blacklist mode: ends the call when any stored blacklist entry contains the number's trailing
     * digits, and records it as blocked for each entry that matches.
     */
    private void ShowCallList(String incomingnumber) {
        // Take up to the last eight digits of the number for list matching
        String blocknumber = "";
        int delectedDigit = 0;
        long removeDigit = 0;
        try {
            // Long.valueOf accepts an optional leading sign, so "+15551234567" parses, but a
            // number with spaces or dashes throws and falls to the catch.
            Long remaining = Long.valueOf(incomingnumber);
            // Each block peels off one last digit and prepends it. For 5551234567 the eight blocks
            // give 7, 67, 567 and so on up to 51234567, and the remaining leading "55" is dropped.
            if (remaining > 10) {
                removeDigit = remaining % 10;
                // This works out to the same value as removeDigit, the last digit of remaining.
                delectedDigit = (int) (remaining - ((double) remaining - removeDigit));
                blocknumber = blocknumber + delectedDigit;
                // Subtracting the last digit first makes the division exact, so the cast to long
                // gives the number with its last digit removed, for example 5551234567 becoming
                // 555123456.
                remaining = (long) (((double) remaining - removeDigit) / 10);
            }
            if (remaining > 10) {
                removeDigit = remaining % 10;
                delectedDigit = (int) (remaining - ((double) remaining - removeDigit));
                blocknumber = delectedDigit + blocknumber;
                remaining = (long) (((double) remaining - removeDigit) / 10);
            }
            if (remaining > 10) {
                removeDigit = remaining % 10;
                delectedDigit = (int) (remaining - ((double) remaining - removeDigit));
                blocknumber = delectedDigit + blocknumber;
                remaining = (long) (((double) remaining - removeDigit) / 10);
            }
            if (remaining > 10) {
                removeDigit = remaining % 10;
                delectedDigit = (int) (remaining - ((double) remaining - removeDigit));
                blocknumber = delectedDigit + blocknumber;
                remaining = (long) (((double) remaining - removeDigit) / 10);
            }
            if (remaining > 10) {
                removeDigit = remaining % 10;
                delectedDigit = (int) (remaining - ((double) remaining - removeDigit));
                blocknumber = delectedDigit + blocknumber;
                remaining = (long) (((double) remaining - removeDigit) / 10);
            }
            if (remaining > 10) {
                removeDigit = remaining % 10;
                delectedDigit = (int) (remaining - ((double) remaining - removeDigit));
                blocknumber = delectedDigit + blocknumber;
                remaining = (long) (((double) remaining - removeDigit) / 10);
            }
            if (remaining > 10) {
                removeDigit = remaining % 10;
                delectedDigit = (int) (remaining - ((double) remaining - removeDigit));
                blocknumber = delectedDigit + blocknumber;
                remaining = (long) (((double) remaining - removeDigit) / 10);
            }
            // The eighth block does not shorten remaining, because no further digit is taken after
            // it, which caps the result at eight digits.
            if (remaining > 10) {
                removeDigit = remaining % 10;
                delectedDigit = (int) (remaining - ((double) remaining - removeDigit));
                blocknumber = delectedDigit + blocknumber;
            }
        } catch (Exception e) {
            // An unparseable number is matched as the whole string, so list entries must contain
            // it character for character once their spaces are removed.
            blocknumber = incomingnumber;
        }
        // A missing length key reads as zero, so with no blacklist saved the loop never runs and
        // no call is blocked.
        int lenghtList = prefs.getInt("BlackListLenght", 0);
        for (int i = 0; i < lenghtList; i++) {
            // A stored entry matches when it contains the trailing digits, so an entry saved with
            // a country code or prefix still matches. Spaces are stripped first, as for the
            // whitelist.
            if (prefs.getString("numberBlackList" + i, "").replaceAll(" ", "").contains(blocknumber)) {
                try {
                    if (telephonyService.endCall()) {
                        // The new record goes at index old length. With three stored calls the
                        // count becomes 4 and the entries are written under "CallList3",
                        // "DateCallList3" and so on.
                        int newLenghtList = prefs.getInt("CallListLenght", 0) + 1;
                        editor = prefs.edit();
                        editor.putInt("CallListLenght", newLenghtList);
                        // Stores the contact name when the lookup finds one, otherwise the raw
                        // number, so the blocked-call list shows a readable caller when it can.
                        editor.putString("CallList" + (newLenghtList - 1), findName(incomingnumber));
                        editor.putString("DateCallList" + (newLenghtList - 1), formattedDate);
                        editor.putString("TimeCallList" + (newLenghtList - 1), formattedTime);
                        // Records the mode that was active when the call was ended, so each entry
                        // in the blocked-call list shows which rule blocked it.
                        editor.putString("TypeCallList" + (newLenghtList - 1), prefs.getString("ListOption", ""));
                        editor.apply();
                        // The call-log cleanup runs off the broadcast thread because it sleeps for
                        // four seconds before querying.
                        new Thread() {
                            public void run() {
                                deleteNumber(incomingnumber);
                            }
                        }.start();
                    }
                } catch (RemoteException e) {
                    // endCall signals a binder failure with RemoteException; it is printed and the
                    // loop goes on to the remaining entries.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Whitelist-only mode: the call is allowed only when some whitelist entry contains the
     * trailing digits, and it is ended and recorded in every other case.
     */
    private void WhiteCallList(String incomingnumber) {
        // Take up to the last eight digits of the number for list matching
        String blocknumber = "";
        int delectedDigit = 0;
        long removeDigit = 0;
        try {
            // The same eight-digit reduction as in ShowCallList, so an entry saved with a country
            // code still contains the trailing digits, for example "+1 555 123 4567" after its
            // spaces are removed.
            Long remaining = Long.valueOf(incomingnumber);
            if (remaining > 10) {
                removeDigit = remaining % 10;
                delectedDigit = (int) (remaining - ((double) remaining - removeDigit));
                blocknumber = blocknumber + delectedDigit;
                remaining = (long) (((double) remaining - removeDigit) / 10);
            }
            if (remaining > 10) {
                removeDigit = remaining % 10;
                delectedDigit = (int) (remaining - ((double) remaining - removeDigit));
                blocknumber = delectedDigit + blocknumber;
                remaining = (long) (((double) remaining - removeDigit) / 10);
            }
            if (remaining > 10) {
                removeDigit = remaining % 10;
                delectedDigit = (int) (remaining - ((double) remaining - removeDigit));
                blocknumber = delectedDigit + blocknumber;
                remaining = (long) (((double) remaining - removeDigit) / 10);
            }
            if (remaining > 10) {
                removeDigit = remaining % 10;
                delectedDigit = (int) (remaining - ((double) remaining - removeDigit));
                blocknumber = delectedDigit + blocknumber;
                remaining = (long) (((double) remaining - removeDigit) / 10);
            }
            if (remaining > 10) {
                removeDigit = remaining % 10;
                delectedDigit = (int) (remaining - ((double) remaining - removeDigit));
                blocknumber = delectedDigit + blocknumber;
                remaining = (long) (((double) remaining - removeDigit) / 10);
            }
            if (remaining > 10) {
                removeDigit = remaining % 10;
                delectedDigit = (int) (remaining - ((double) remaining - removeDigit));
                blocknumber = delectedDigit + blocknumber;
                remaining = (long) (((double) remaining - removeDigit) / 10);
            }
            if (remaining > 10) {
                removeDigit = remaining % 10;
                delectedDigit = (int) (remaining - ((double) remaining - removeDigit));
                blocknumber = delectedDigit + blocknumber;
                remaining = (long) (((double) remaining - removeDigit) / 10);
            }
            if (remaining > 10) {
                removeDigit = remaining % 10;
                delectedDigit = (int) (remaining - ((double) remaining - removeDigit));
                blocknumber = delectedDigit + blocknumber;
            }
        } catch (Exception e) {
            blocknumber = incomingnumber;
        }

        // With no whitelist saved the length is zero and whitelist stays false, so every incoming
        // call is ended in this mode.
        int lenghtList = prefs.getInt("WhiteListLenght", 0);
        boolean whitelist = false;
        for (int i = 0; i < lenghtList; i++) {
            String wlistnumber = prefs.getString("numberWhiteList" + i, "");
            wlistnumber = wlistnumber.replaceAll(" ", "");
            // The loop does not stop at the first match; later entries can only set the flag to
            // true again, never back to false.
            if (wlistnumber.contains(blocknumber)) {
                whitelist = true;
            }
        }

        try {
            // Only a call that matched no whitelist entry reaches endCall, and the record and log
            // cleanup follow only when endCall reports success.
            if (whitelist == false) {
                if (telephonyService.endCall()) {
                    int newLenghtList = prefs.getInt("CallListLenght", 0) + 1;
                    editor = prefs.edit();
                    editor.putInt("CallListLenght", newLenghtList);
                    editor.putString("CallList" + (newLenghtList - 1), findName(incomingnumber));
                    editor.putString("DateCallList" + (newLenghtList - 1), formattedDate);
                    editor.putString("TimeCallList" + (newLenghtList - 1), formattedTime);
                    editor.putString("TypeCallList" + (newLenghtList - 1), prefs.getString("ListOption", ""));
                    editor.apply();
                    new Thread() {
                        public void run() {
                            deleteNumber(incomingnumber);
                        }
                    }.start();
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Combined mode: a call passes if it matches the whitelist by trailing digits or if the
     * contacts provider finds the number, and it is ended only when both checks fail.
     */
    private void WhiteNContactCallList(String incomingnumber) {
        // Take up to the last eight digits of the number for list matching
        String blocknumber = "";
        int delectedDigit = 0;
        long removeDigit = 0;
        try {
            Long remaining = Long.valueOf(incomingnumber);
            if (remaining > 10) {
                removeDigit = remaining % 10;
                delectedDigit = (int) (remaining - ((double) remaining - removeDigit));
                blocknumber = blocknumber + delectedDigit;
                remaining = (long) (((double) remaining - removeDigit) / 10);
            }
            if (remaining > 10) {
                removeDigit = remaining % 10;
                delectedDigit = (int) (remaining - ((double) remaining - removeDigit));
                blocknumber = delectedDigit + blocknumber;
                remaining = (long) (((double) remaining - removeDigit) / 10);
            }
            if (remaining > 10) {
                removeDigit = remaining % 10;
                delectedDigit = (int) (remaining - ((double) remaining - removeDigit));
                blocknumber = delectedDigit + blocknumber;
                remaining = (long) (((double) remaining - removeDigit) / 10);
            }
            if (remaining > 10) {
                removeDigit = remaining % 10;
                delectedDigit = (int) (remaining - ((double) remaining - removeDigit));
                blocknumber = delectedDigit + blocknumber;
                remaining = (long) (((double) remaining - removeDigit) / 10);
            }
            if (remaining > 10) {
                removeDigit = remaining % 10;
                delectedDigit = (int) (remaining - ((double) remaining - removeDigit));
                blocknumber = delectedDigit + blocknumber;
                remaining = (long) (((double) remaining - removeDigit) / 10);
            }
            if (remaining > 10) {
                removeDigit = remaining % 10;
                delectedDigit = (int) (remaining - ((double) remaining - removeDigit));
                blocknumber = delectedDigit + blocknumber;
                remaining = (long) (((double) remaining - removeDigit) / 10);
            }
            if (remaining > 10) {
                removeDigit = remaining % 10;
                delectedDigit = (int) (remaining - ((double) remaining - removeDigit));
                blocknumber = delectedDigit + blocknumber;
                remaining = (long) (((double) remaining - removeDigit) / 10);
            }
            if (remaining > 10) {
                removeDigit = remaining % 10;
                delectedDigit = (int) (remaining - ((double) remaining - removeDigit));
                blocknumber = delectedDigit + blocknumber;
            }
        } catch (Exception e) {
            blocknumber = incomingnumber;
        }

        // Reads the same whitelist keys as WhiteCallList, so both whitelist modes share one stored
        // list.
        int lenghtList = prefs.getInt("WhiteListLenght", 0);
        boolean whitelist = false;
        for (int i = 0; i < lenghtList; i++) {
            String wlistnumber = prefs.getString("numberWhiteList" + i, "");
            wlistnumber = wlistnumber.replaceAll(" ", "");
            if (wlistnumber.contains(blocknumber)) {
                whitelist = true;
            }
        }

        // PhoneLookup matches the full encoded incoming number against saved contact numbers. This
        // is separate from the trailing-digit test used for the whitelist.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(incomingnumber));
        final String[] projection = new String[]{ContactsContract.Data.DISPLAY_NAME};
        Cursor c = context.getContentResolver().query(uri, projection, null, null, null);
        // Reset before the lookup, so a name left in the field from an earlier call cannot count
        // as a contact match for this number.
        contactName = null;
        if (c.moveToFirst()) {
            contactName = c.getString(c.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
        }
        if (c != null && !c.isClosed()) {
            c.close();
        }
        // A contact match overrides a failed whitelist match; either one alone is enough to let
        // the call ring.
        if (contactName != null) {
            whitelist = true;
        }

        try {
            // Ending, recording and log cleanup follow the same order as in the other two checks.
            if (whitelist == false) {
                if (telephonyService.endCall()) {
                    int newLenghtList = prefs.getInt("CallListLenght", 0) + 1;
                    editor = prefs.edit();
                    editor.putInt("CallListLenght", newLenghtList);
                    editor.putString("CallList" + (newLenghtList - 1), findName(incomingnumber));
                    editor.putString("DateCallList" + (newLenghtList - 1), formattedDate);
                    editor.putString("TimeCallList" + (newLenghtList - 1), formattedTime);
                    editor.putString("TypeCallList" + (newLenghtList - 1), prefs.getString("ListOption", ""));
                    editor.apply();
                    new Thread() {
                        public void run() {
                            deleteNumber(incomingnumber);
                        }
                    }.start();
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the display name of the first contact that matches number through PhoneLookup, or
     * number itself when contactName is null. It is used only to label a blocked-call record.
     */
    private String findName(String number) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        final String[] projection = new String[]{ContactsContract.Data.DISPLAY_NAME};

        Cursor c = context.getContentResolver().query(uri, projection,
                null,
                null,
                null);

        // Only the first matching row is read, so when several contacts share a number, the name
        // shown is the one the provider returns first.
        if (c.moveToFirst()) {
            contactName = c.getString(c.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
        }

        if (c != null && !c.isClosed()) {
            c.close();
        }

        // The result depends on the shared contactName field, which this method sets only when a
        // row is found.
        if (contactName != null) {
            return contactName;
        } else {
            return number;
        }
    }
}
