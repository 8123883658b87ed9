/*
 * Sets up the launcher screen. It inflates the layout, then binds the mode spinner to the
 * "ListOption" default shared preference in both directions: it reads the stored text once to pick
 * the starting entry, and it writes the text of every later pick back. Two buttons start the black
 * list screen and the white list screen.
 */
package com.velvivo.studio.callblocker.smsblocker;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.fragment.app.FragmentActivity;

import com.velvivo.studio.callblocker.smsblocker.black.Blacklist_BlockActivity;
import com.velvivo.studio.callblocker.smsblocker.black.Whitelist_BlockActivity;

/**
 * The launcher: the blocked-calls list (Calltab_), the blocking-mode chooser and the way to the
 * black list and the white list screens.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflating the layout creates Calltab_, which stores the default mode on first start.
        setContentView(R.layout.activity_main);
        // Prefs are read only after setContentView, so a mode stored while the layout inflates is
        // already there when the spinner's starting entry is looked up.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        ArrayAdapter<CharSequence> modes = ArrayAdapter.createFromResource(this, R.array.list_options,
                android.R.layout.simple_spinner_item);
        Spinner spinner = (Spinner) findViewById(R.id.spinner_mode);
        spinner.setAdapter(modes);
        // The match is on the entry's text, so the stored value must equal one of the list_options
        // strings exactly. For example, a stored "Accept only from whitelist" selects that entry.
        spinner.setSelection(modes.getPosition(prefs.getString("ListOption", "")));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The entry's text is stored, not its index, so anything that reads "ListOption"
                // compares against the display strings.
                prefs.edit().putString("ListOption", adapterView.getItemAtPosition(i).toString()).apply();
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Neither button finishes this activity, so Back from a list screen returns here.
        findViewById(R.id.btn_black).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, Blacklist_BlockActivity.class));
            }
        });
        findViewById(R.id.btn_white).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, Whitelist_BlockActivity.class));
            }
        });
    }
}
