/*
 * Lists the phone's contacts with checkboxes and adds the checked ones to a black list kept in the
 * default SharedPreferences, turning away numbers already on the black or white list. The contact
 * query fills three parallel arrays: names, numbers and per-row check flags. The CustomList rows
 * write each checkbox's state into the flag array, and the Add button reads it back in
 * funAddToBlackList. For each checked contact, WhiteCallList and BlackCallList set flagw and
 * flagb, and these decide between a warning dialog and a new stored entry. Interstitial ads are
 * shown or reloaded when the user leaves the screen.
 */
package com.velvivo.studio.callblocker.smsblocker.black;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.velvivo.studio.callblocker.smsblocker.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class Blocklist_ContactActivity extends Activity {

    /**
     * Created anew for each stored entry in funAddToBlackList rather than once per screen.
     */
    SharedPreferences.Editor editor;
    SharedPreferences prefs;
    /**
     * Reused for two jobs: the row write position while getContactDetails fills the arrays (it
     * depends on starting at 0), then the black list length read from preferences when adding.
     */
    int index=0;
    ListView list;
    Button btnAdd,btnBack;
    /**
     * nameCol, numberId and indexCheckBox are parallel by row position; the empty initial arrays
     * are replaced with cursor-sized ones in getContactDetails.
     */
    String [] nameCol = new String[0];
    String [] numberId = new String[0];
    /**
     * One slot per row: 1 when the row's checkbox is checked, 0 otherwise.
     */
    int [] indexCheckBox = new int[0];
    /**
     * Set only to true by WhiteCallList and BlackCallList, so the caller must reset them before
     * each check.
     */
    boolean flagw=false,flagb=false;
    private InterstitialAd interstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs= PreferenceManager.getDefaultSharedPreferences(this);
        setContentView(R.layout.blocklist_contactactivity);
        
        // The ad SDK is initialized and a first interstitial requested early, so one may be loaded
        // by the time showads runs.
        MobileAds.initialize(Blocklist_ContactActivity.this,getString(R.string.app_id));
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.inters_adid));
        requestNewInterstitial();
        
        // Must run before the adapter below is built, because it replaces nameCol and numberId
        // with the filled arrays that the adapter captures.
        getContactDetails();
        final CustomList adapter = new
                CustomList(Blocklist_ContactActivity.this, nameCol, numberId);

        list=(ListView)findViewById(R.id.listView1);
        btnAdd=(Button)findViewById(R.id.btn_add);
        btnBack=(Button)findViewById(R.id.button1);
        final Button btnCancel=(Button)findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i=new Intent(Blocklist_ContactActivity.this,Blacklist_BlockActivity.class);
                startActivity(i);
                finish();

            }
        });
        showads();
        // Replaces the adapter getContactDetails already set; both wrap the same arrays, so the
        // rows and their check state are unchanged.
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            }
        });

        btnAdd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                funAddToBlackList();
            }
        });
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i=new Intent(Blocklist_ContactActivity.this,Blacklist_BlockActivity.class);
                startActivity(i);
                finish();
                showads();

            }
        });

    }
    
    /**
     * Starts an asynchronous load; isLoaded() in showads turns true only after it finishes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }
    
    /**
     * Shows the interstitial if one is ready; otherwise it starts a new load so a later call can
     * show it. In both cases the listener loads a fresh ad after one is closed, since a shown
     * interstitial can't be shown again.
     */
    private void showads() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            requestNewInterstitial();
        }
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
    }

    /**
     * Goes back to Blacklist_BlockActivity explicitly, by starting it and finishing this screen,
     * rather than relying on the back stack.
     */
    @Override
    public void onBackPressed() {
        showads();
        Intent intent=new Intent(this,Blacklist_BlockActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Adds every checked contact, unless its number is already on either list. A checked number
     * found on the black list gets the black list dialog even if it is also on the white list,
     * because flagb is tested first.
     */
    private void funAddToBlackList(){


        // finish() does not stop this loop, so every checked row is still processed after the
        // first one is saved.
        for(int i=0;i<indexCheckBox.length;i++){
            if (indexCheckBox[i]==1){
                flagw=false;
                flagb=false;
                // Spaces and plus signs are removed so the number can be parsed as a long in the
                // check methods; the same stripped form is what gets stored.
                WhiteCallList(numberId[i].replaceAll(" ","").replace("+",""));
                BlackCallList(numberId[i].replaceAll(" ","").replace("+",""));
                if (flagb){
                    new AlertDialog.Builder(Blocklist_ContactActivity.this).setTitle(R.string.app_title).setMessage(R.string.exists_blacklist).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Blocklist_ContactActivity.this.finish();
                            showads();
                            //Stop the activity
                        }
                    }).setIcon(android.R.drawable.ic_dialog_alert).show();
                }else {
                    if (flagw){
                        new AlertDialog.Builder(Blocklist_ContactActivity.this).setTitle(R.string.app_name).setMessage(R.string.exists_whitelist).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Blocklist_ContactActivity.this.finish();
                                showads();
                                //Stop the activity
                            }
                        }).setIcon(android.R.drawable.ic_dialog_alert).show();
                    } else {
                        // The length is read fresh from preferences each time, and apply() updates
                        // the in-memory values at once, so several contacts added in one pass take
                        // successive slots. Example: length 3 stores name and number under slot 3
                        // and raises the length to 4.
                        index = prefs.getInt("BlackListLenght", 0);
                        index = index + 1;
                        editor = prefs.edit();
                        editor.putInt("BlackListLenght", index);
                        editor.putString("BlackList" + (index - 1), nameCol[i]);
                        editor.putString("numberBlackList" + (index - 1), numberId[i].replaceAll(" ", "").replace("+", ""));
                        editor.apply();
                        this.finish();
                       }
                }

            }
        }

    }

    // Rebuilds the number from its trailing digits (at most eight) and matches it against the stored black list
    private void BlackCallList(String phoneNumber){
        // Peels off the last digit on each step while the value is above 10, prepending it to
        // tempstr, so up to eight trailing digits survive. Example: 919876543210 loses
        // 0,1,2,3,4,5,6,7 in turn, giving "76543210", and a stored number matches if it contains
        // that tail anywhere.
        try {
            long originalNumber;
            double upperN ;
            int remainder;
            String tempstr="";
            // Throws for numbers that still hold characters such as dashes or parentheses, which
            // sends control to the catch below. Leading zeros are lost in the conversion.
            originalNumber=Long.valueOf(phoneNumber);
            if(originalNumber > 10) {
                remainder = (int) (originalNumber % 10);
                double val1 = (double) originalNumber;
                double val2 = (double) remainder;
                // Dividing by 10 after removing the last digit in double arithmetic is exact while
                // the value stays below 2^53, so the cast back to long gives the same result as
                // integer division.
                upperN = (val1 - val2) / 10;
                tempstr = tempstr + remainder + "";
                originalNumber = (long) upperN;

            }
            if(originalNumber > 10) {
                remainder = (int) (originalNumber % 10);
                double val1 = (double) originalNumber;
                double val2 = (double) remainder;
                upperN = (val1 - val2) / 10;
                tempstr = remainder + tempstr;
                originalNumber = (long) upperN;

            }
            if(originalNumber > 10) {
                remainder = (int) (originalNumber % 10);
                double val1 = (double) originalNumber;
                double val2 = (double) remainder;
                upperN = (val1 - val2) / 10;
                tempstr = remainder + tempstr;
                originalNumber = (long) upperN;

            }
            if(originalNumber > 10) {
                remainder = (int) (originalNumber % 10);
                double val1 = (double) originalNumber;
                double val2 = (double) remainder;
                upperN = (val1 - val2) / 10;
                tempstr = remainder + tempstr;
                originalNumber = (long) upperN;

            }
            if(originalNumber > 10) {
                remainder = (int) (originalNumber % 10);
                double val1 = (double) originalNumber;
                double val2 = (double) remainder;
                upperN = (val1 - val2) / 10;
                tempstr = remainder + tempstr;
                originalNumber = (long) upperN;

            }
            if(originalNumber > 10) {
                remainder = (int) (originalNumber % 10);
                double val1 = (double) originalNumber;
                double val2 = (double) remainder;
                upperN = (val1 - val2) / 10;
                tempstr = remainder + tempstr;
                originalNumber = (long) upperN;

            }
            if(originalNumber > 10) {
                remainder = (int) (originalNumber % 10);
                double val1 = (double) originalNumber;
                double val2 = (double) remainder;
                upperN = (val1 - val2) / 10;
                tempstr = remainder + tempstr;
                originalNumber = (long) upperN;

            }
            // Eighth and last step: only the digit is kept, because the shortened value is no
            // longer needed.
            if(originalNumber > 10) {
                remainder = (int) (originalNumber % 10);
                tempstr = remainder + tempstr;

            }
            phoneNumber=tempstr;
        }catch (Exception e){
            // not a plain number: match it as it is
        }
        // Entries are read by slot from 0 up to the stored length, using the same keys that
        // funAddToBlackList writes.
        int blackSize=prefs.getInt("BlackListLenght",0);



        for(int i=0;i<blackSize;i++){
            String number=prefs.getString("numberBlackList"+i,"").replaceAll(" ","");
            // A substring test, so a stored number with a country code still matches its shorter
            // trailing digits.
            if (number.contains(phoneNumber)){

                flagb=true;
            }

        }
    }

    // Rebuilds the number from its trailing digits (at most eight) and matches it against the stored white list
    private void WhiteCallList(String phoneNumber){
        // Uses the same trailing-digit rebuild as BlackCallList, but checks the white list keys
        // and sets flagw.
        try {
            long originalNumber;
            double upperN ;
            int remainder;
            String tempstr="";
            // Non-numeric input throws here and is matched unchanged, after only the space and
            // plus removal done by the caller.
            originalNumber=Long.valueOf(phoneNumber);
            if(originalNumber > 10) {
                remainder = (int) (originalNumber % 10);
                double val1 = (double) originalNumber;
                double val2 = (double) remainder;
                upperN = (val1 - val2) / 10;
                tempstr = tempstr + remainder + "";
                originalNumber = (long) upperN;

            }
            if(originalNumber > 10) {
                remainder = (int) (originalNumber % 10);
                double val1 = (double) originalNumber;
                double val2 = (double) remainder;
                upperN = (val1 - val2) / 10;
                tempstr = remainder + tempstr;
                originalNumber = (long) upperN;

            }
            if(originalNumber > 10) {
                remainder = (int) (originalNumber % 10);
                double val1 = (double) originalNumber;
                double val2 = (double) remainder;
                upperN = (val1 - val2) / 10;
                tempstr = remainder + tempstr;
                originalNumber = (long) upperN;

            }
            if(originalNumber > 10) {
                remainder = (int) (originalNumber % 10);
                double val1 = (double) originalNumber;
                double val2 = (double) remainder;
                upperN = (val1 - val2) / 10;
                tempstr = remainder + tempstr;
                originalNumber = (long) upperN;

            }
            if(originalNumber > 10) {
                remainder = (int) (originalNumber % 10);
                double val1 = (double) originalNumber;
                double val2 = (double) remainder;
                upperN = (val1 - val2) / 10;
                tempstr = remainder + tempstr;
                originalNumber = (long) upperN;

            }
            if(originalNumber > 10) {
                remainder = (int) (originalNumber % 10);
                double val1 = (double) originalNumber;
                double val2 = (double) remainder;
                upperN = (val1 - val2) / 10;
                tempstr = remainder + tempstr;
                originalNumber = (long) upperN;

            }
            if(originalNumber > 10) {
                remainder = (int) (originalNumber % 10);
                double val1 = (double) originalNumber;
                double val2 = (double) remainder;
                upperN = (val1 - val2) / 10;
                tempstr = remainder + tempstr;
                originalNumber = (long) upperN;

            }
            if(originalNumber > 10) {
                remainder = (int) (originalNumber % 10);
                tempstr = remainder + tempstr;

            }
            phoneNumber=tempstr;
        }catch (Exception e){
            // not a plain number: match it as it is
        }
        // The white list is stored with the same length-plus-slot key pattern as the black list.
        int whiteSize=prefs.getInt("WhiteListLenght",0);



        for(int i=0;i<whiteSize;i++){
            String number=prefs.getString("numberWhiteList"+i,"");
            // Spaces are removed from stored white list numbers before the substring test, as they
            // may have been saved with spaces, as in BlackCallList.
            number=number.replaceAll(" ","");
            if (number.contains(phoneNumber)){

                flagw=true;
            }

        }
    }


    /**
     * Queries phone data rows, not contacts, so a contact with several numbers appears once per
     * number. Rows are sorted by uppercased display name, which makes the order case-insensitive.
     */
    private void getContactDetails() {

        Cursor managedCursor = null;
        try {
            managedCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER+" = 1", null, "UPPER(" + ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + ") ASC");

            // Each array is sized to the row count, so one row maps to one slot in each parallel
            // array.
            nameCol = new String[managedCursor.getCount()];
            numberId = new String[managedCursor.getCount()];
            indexCheckBox=new int[managedCursor.getCount()];

            int name = managedCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            int number = managedCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

            // Each pass of the do-while copies the current row into slot index and then moves on;
            // the loop ends when moveToNext finds no further row.
            managedCursor.moveToFirst();
            do {
                indexCheckBox[index]=0;
                nameCol[index] = managedCursor.getString(name);
                numberId[index] = managedCursor.getString(number);

                index++;
            } while (managedCursor.moveToNext());


            final CustomList adapter = new
                    CustomList(Blocklist_ContactActivity.this, nameCol, numberId);

            list=(ListView)findViewById(R.id.listView1);
            // Exceptions are only printed, so whatever the arrays hold at that point is what the
            // list shows; the finally block closes the cursor on both the normal and the failing
            // path.
            list.setAdapter(adapter);
        }catch (Exception e){e.printStackTrace();
        }finally {
           if (managedCursor != null){
                managedCursor.close();
            }
        }

    }

    /**
     * Adapter over the contact names. Each row's check state lives in the enclosing activity's
     * indexCheckBox and not in the views, so the state survives rows being rebuilt while
     * scrolling.
     */
    public class CustomList extends ArrayAdapter<String> {
        private final Activity context;
        private final String[] nameCol;
        private final String[] numberId;


        public CustomList(Activity context,
                          String[] nameCol, String[] numberId) {
            // The names array is passed to ArrayAdapter, so the row count equals nameCol.length.
            super(context, R.layout.blocklist_contact_row, nameCol);
            this.context = context;
            this.nameCol = nameCol;
            this.numberId = numberId;

        }

        /**
         * Inflates a new row on every call instead of reusing the recycled view, then restores its
         * state from indexCheckBox[position].
         */
        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            LayoutInflater inflater = context.getLayoutInflater();
            @SuppressLint("ViewHolder") View rowView= inflater.inflate(R.layout.blocklist_contact_row, null, true);
           final TextView txtTitle = (TextView) rowView.findViewById(R.id.textView1);
            final CheckBox chk=(CheckBox)rowView.findViewById(R.id.checkBox1);

            // The state is restored before the change listener is attached, so setting the box
            // here doesn't write back into indexCheckBox.
            if (indexCheckBox[position]==0){
                chk.setChecked(false);
                txtTitle.setTextColor(getResources().getColor(R.color.colr_black));
            }else {
                chk.setChecked(true);
                txtTitle.setTextColor(getResources().getColor(R.color.colr_white));
            }
            // Tapping the name toggles the checkbox; the resulting change event, not this handler,
            // records the state.
            txtTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (chk.isChecked()==true){
                        chk.setChecked(false);
                        txtTitle.setTextColor(getResources().getColor(R.color.colr_black));
                    }else {
                        chk.setChecked(true);
                        txtTitle.setTextColor(getResources().getColor(R.color.colr_white));
                    }
                }
            });

            // The single place where a row's selection is stored: checked writes 1, unchecked
            // writes 0, and the title color follows (white when checked, black when not).
            chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                    if (b){
                        indexCheckBox[position]=1;
                        txtTitle.setTextColor(getResources().getColor(R.color.colr_white));
                    }else {
                        indexCheckBox[position]=0;
                        txtTitle.setTextColor(getResources().getColor(R.color.colr_black));
                    }
                }
            });

            // Only the name is shown, with three leading spaces of padding.
            txtTitle.setText("   "+nameCol[position]);

            return rowView;
        }

    }

}
