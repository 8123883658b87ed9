package com.velvivo.studio.callblocker.smsblocker.black;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.velvivo.studio.callblocker.smsblocker.R;

/**
 * Shows the stored black list, a name and a number per entry, and opens the contact screen that
 * adds to it.
 */
public class Blacklist_BlockActivity extends Activity {

    /**
     * The stored list: its count is under list + "Lenght", its entries under list + i and
     * "number" + list + i, as the contact screen writes them.
     */
    String list = "BlackList";
    Class<?> contactActivity = Blocklist_ContactActivity.class;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.block_list);
        findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(Blacklist_BlockActivity.this, contactActivity));
            }
        });
    }

    // Reloaded on every return, so entries added in the contact screen show at once
    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String[] entries = new String[prefs.getInt(list + "Lenght", 0)];
        for (int i = 0; i < entries.length; i++) {
            entries[i] = prefs.getString(list + i, "") + "\n" + prefs.getString("number" + list + i, "");
        }
        ((ListView) findViewById(R.id.listView1)).setAdapter(
                new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, entries));
    }
}
