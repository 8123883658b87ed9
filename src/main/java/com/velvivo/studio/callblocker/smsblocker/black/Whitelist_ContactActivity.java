/*
 * Lists phone-number rows from the device contacts with a checkbox each, and copies the checked
 * ones into a whitelist kept in the default SharedPreferences. getContactDetails fills three
 * arrays that share row positions (names, numbers and check states). CustomList reads them to draw
 * rows and writes the check states when a box changes. On Add, funAddToWhiteList walks those
 * arrays, runs WhiteCallList and BlackCallList to set the shared flags for each checked number,
 * then shows an alert or appends the entry. Leaving by any button opens Whitelist_BlockActivity
 * and may show an interstitial ad, which is requested again after it closes.
 */
package com.velvivo.studio.callblocker.smsblocker.black;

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

public class Whitelist_ContactActivity extends Activity{

	ListView list;
	/**
	 * Entry i here, in numberId and in indexCheckBox all describe list row i. These start empty
	 * and are replaced by getContactDetails, so anything still holding the old arrays sees no
	 * rows.
	 */
	String[] nameCol = new String[0];
	String[] numberId = new String[0];
	Button btnAdd;
	Button btnBack;
	/**
	 * Used twice: getContactDetails counts rows with it, then funAddToWhiteList overwrites it with
	 * the new whitelist length.
	 */
	int index=0;
	/**
	 * Check state per row, 0 for unchecked and 1 for checked; CustomList writes it and
	 * funAddToWhiteList reads it.
	 */
	int[] indexCheckBox = new int[0];
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	/**
	 * These are set by WhiteCallList and BlackCallList, and cleared before each checked contact.
	 */
	boolean flagw=false;
	boolean flagb=false;
	private InterstitialAd interstitialAd;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		prefs = PreferenceManager.getDefaultSharedPreferences(Whitelist_ContactActivity.this);

		// Must come before getContactDetails, which looks up listView1 in this layout.
		setContentView(R.layout.blocklist_contactactivity);

		MobileAds.initialize(this,getString(R.string.app_id));

		interstitialAd = new InterstitialAd(Whitelist_ContactActivity.this);
		interstitialAd.setAdUnitId(getResources().getString(R.string.inters_adid));
		requestNewInterstitial();

		// Must run before the adapter below is built, because it replaces nameCol and numberId
		// with new arrays; an adapter built earlier would keep the empty ones.
		getContactDetails();

		CustomList adapter = new CustomList(this,nameCol,numberId);
		list=(ListView)findViewById(R.id.listView1);
		btnAdd= (Button)findViewById(R.id.btn_add);
		btnBack= (Button)findViewById(R.id.button1);
		Button cancel = (Button) findViewById(R.id.btn_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent toall = new Intent(Whitelist_ContactActivity.this, Whitelist_BlockActivity.class);
				startActivity(toall);
				finish();
				showads();
			}
		});
		// This replaces the adapter getContactDetails already set, with one over the same arrays.
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> l, View view, int position, long id) {

			}

		});

		btnAdd.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				funAddToWhiteList();

			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				showads();
				Whitelist_ContactActivity.this.onBackPressed();
			}
		});
	}


	private void requestNewInterstitial() {
		AdRequest adRequest= new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
	}

	/**
	 * Shows the ad only if one has finished loading; otherwise it starts a load so a later call
	 * can show one. The listener set afterwards requests a new ad each time a shown one is closed.
	 */
	private void showads() {
		if (interstitialAd!=null&&interstitialAd.isLoaded()){
			interstitialAd.show();
		}else{
			requestNewInterstitial();
		}

		interstitialAd.setAdListener(new AdListener(){
			public void onAdClosed() {
				requestNewInterstitial();
			}
		});
	}

	/**
	 * super is not called, so instead of the default back step this opens Whitelist_BlockActivity
	 * and finishes this screen.
	 */
	public void onBackPressed() {
		showads();
		Intent inte = new Intent(this, Whitelist_BlockActivity.class);
		startActivity(inte);
		finish();
	}

	/**
	 * Each checked number has spaces and plus signs removed before both list checks and before it
	 * is stored, e.g. "+91 98765 43210" becomes "919876543210".
	 */
	private void funAddToWhiteList() {
		for (int i = 0; i < indexCheckBox.length; i++) {
			if(indexCheckBox[i]==1){

				// Reset so that a hit for an earlier checked contact does not block this one.
				flagw=false;
				flagb=false;
				WhiteCallList(numberId[i].replaceAll(" ", "").replace("+", ""));
				BlackCallList(numberId[i].replaceAll(" ", "").replace("+", ""));

				// When both flags are set, the blacklist message wins. The dialog's Cancel closes
				// the screen.
				if(flagb)
				{
					AlertDialog.Builder builder=new AlertDialog.Builder(this);
					builder.setTitle(R.string.app_title).setMessage(R.string.exists_blacklist)
							.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							}).setIcon(android.R.drawable.ic_dialog_alert)
							.show();
				}else if(flagw)
				{
					AlertDialog.Builder builder=new AlertDialog.Builder(this);
					builder.setTitle(R.string.app_title).setMessage(R.string.exists_whitelist)
							.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							}).setIcon(android.R.drawable.ic_dialog_alert)
							.show();
				}else{

					// Appends at the current length: with WhiteListLenght 3 the entry goes to
					// WhiteList3 and numberWhiteList3, and the length becomes 4. apply updates the
					// in-memory preferences at once, so the next checked contact in this loop
					// reads 4.
					index = prefs.getInt("WhiteListLenght", 0);
					index=index+1;
					editor = prefs.edit();
					editor.putInt("WhiteListLenght",index );
					editor.putString("WhiteList" + (index -1), nameCol[i]);
					editor.putString("numberWhiteList"+ (index -1), numberId[i].replaceAll(" ", "").replace("+", ""));
					editor.apply();
					// finish does not stop this loop; later checked rows are still processed.
					finish();
				}

			}
		}
	}

	/**
	 * Sets flagb when any stored blacklist number contains the trailing digits of number; it never
	 * clears flagb.
	 */
	private void BlackCallList(String number) {


		String fnumber = number;
		try{
			// Parsing fails on any non-digit such as '-' or '(' or on a value beyond long range.
			// The empty catch then leaves fnumber as the whole cleaned number.
			long number1 = Long.valueOf(number);
			String newnumber="";

			// Reduce the number to its trailing digits for a suffix match
			if (number1>10) {
				// Each step peels off the last digit. number2 is number1 with that digit zeroed,
				// their difference is the digit, which is put in front of newnumber, and number1
				// drops it. For 919876543210 the eight steps give 76543210 and stop with 9198
				// left. Steps stop once number1 is 10 or less, so 12345 yields 2345 and 105 yields
				// 5.
				double number2 = number1 - (double)(number1 % 10);
				newnumber = (int)(number1 - number2) + newnumber;

				number1 =(long) (number2/10);
			}

			if (number1>10) {
				double number2 = number1 - (double)(number1 % 10);
				newnumber = (int)(number1 - number2) + newnumber;

				number1 =(long) (number2/10);
			}
			if (number1>10) {
				double number2 = number1 - (double)(number1 % 10);
				newnumber = (int)(number1 - number2) + newnumber;

				number1 =(long) (number2/10);
			}
			if (number1>10) {
				double number2 = number1 - (double)(number1 % 10);
				newnumber = (int)(number1 - number2) + newnumber;

				number1 =(long) (number2/10);
			}

			if (number1>10) {
				double number2 = number1 - (double)(number1 % 10);
				newnumber = (int)(number1 - number2) + newnumber;

				number1 =(long) (number2/10);
			}
			if (number1>10) {
				double number2 = number1 - (double)(number1 % 10);
				newnumber = (int)(number1 - number2) + newnumber;

				number1 =(long) (number2/10);
			}

			if (number1>10) {
				double number2 = number1 - (double)(number1 % 10);
				newnumber = (int)(number1 - number2) + newnumber;

				number1 =(long) (number2/10);
			}
			if (number1>10) {
				double number2 = number1 - (double)(number1 % 10);
				newnumber = (int)(number1 - number2) + newnumber;

				number1 =(long) (number2/10);
			}

			fnumber=newnumber;
		}catch (Exception e) {

		}
		// Scans numberBlackList0 through numberBlackList(a-1) and does not stop at the first hit.
		int a = prefs.getInt("BlackListLenght", 0);
		int i=0;
		while (i < a) {
			// This is a substring match, so any stored number that ends with or includes the
			// suffix counts. Spaces in the stored number are removed first.
			if(prefs.getString("numberBlackList"+ i,"").replaceAll(" ", "").contains(fnumber))
			{
				flagb=true;
			}

			i++;
		}
	}
	/**
	 * Same suffix test as BlackCallList, run against the whitelist, and it sets flagw.
	 */
	private void WhiteCallList(String number) {


		String fnumber = number;
		try{
			long number1 = Long.valueOf(number);
			String newnumber="";

			// Reduce the number to its trailing digits for a suffix match
			if (number1>10) {
				// Same digit peeling as in BlackCallList, keeping at most eight trailing digits.
				double number2 = number1 - (double)(number1 % 10);
				newnumber = (int)(number1 - number2) + newnumber;

				number1 =(long) (number2/10);
			}

			if (number1>10) {
				double number2 = number1 - (double)(number1 % 10);
				newnumber = (int)(number1 - number2) + newnumber;

				number1 =(long) (number2/10);
			}
			if (number1>10) {
				double number2 = number1 - (double)(number1 % 10);
				newnumber = (int)(number1 - number2) + newnumber;

				number1 =(long) (number2/10);
			}
			if (number1>10) {
				double number2 = number1 - (double)(number1 % 10);
				newnumber = (int)(number1 - number2) + newnumber;

				number1 =(long) (number2/10);
			}

			if (number1>10) {
				double number2 = number1 - (double)(number1 % 10);
				newnumber = (int)(number1 - number2) + newnumber;

				number1 =(long) (number2/10);
			}
			if (number1>10) {
				double number2 = number1 - (double)(number1 % 10);
				newnumber = (int)(number1 - number2) + newnumber;

				number1 =(long) (number2/10);
			}

			if (number1>10) {
				double number2 = number1 - (double)(number1 % 10);
				newnumber = (int)(number1 - number2) + newnumber;

				number1 =(long) (number2/10);
			}
			if (number1>10) {
				double number2 = number1 - (double)(number1 % 10);
				newnumber = (int)(number1 - number2) + newnumber;

				number1 =(long) (number2/10);
			}

			fnumber=newnumber;
		}catch (Exception e) {

		}
		// All a stored entries are tested, from numberWhiteList0 upward, and the scan does not
		// stop at the first hit.
		int a = prefs.getInt("WhiteListLenght", 0);
		int i=0;
		while (i < a) {
			String s = prefs.getString("numberWhiteList"+ i,"");
			if(s.replaceAll(" ", "").contains(fnumber))
			{
				flagw=true;
			}

			i++;
		}
	}


	private void getContactDetails() {

		Cursor managedCursor = null;
		try {
			// Queries the phone data table, so a contact with two numbers gives two rows. Sorting
			// by the upper-cased display name makes case not affect the order.
			managedCursor = getContentResolver().query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
					ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER
							+ " = 1", null,
					"UPPER(" + ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
							+ ") ASC");

			// All three arrays are sized from the same count so that row positions line up.
			nameCol = new String[managedCursor.getCount()];
			numberId = new String[managedCursor.getCount()];
			indexCheckBox = new int[managedCursor.getCount()];
			int _nDisplayName = managedCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
			int _nPhoneNum = managedCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

			// With no rows, moveToFirst fails and the first array write throws. The catch leaves
			// the zero-length arrays, so the list shows nothing.
			managedCursor.moveToFirst();
			do {

				// index is the field, which is 0 on a fresh activity, so rows fill from position
				// 0.
				indexCheckBox[index] = 0;

				nameCol[index] = managedCursor.getString(_nDisplayName);
				numberId[index] = managedCursor.getString(_nPhoneNum);
				index++;
			} while (managedCursor.moveToNext());

			CustomList adapter = new CustomList(this,nameCol,numberId);
			list=(ListView)findViewById(R.id.listView1);
			list.setAdapter(adapter);


		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			// Runs on both success and exception, so the cursor is closed either way.
			if(managedCursor != null){
				managedCursor.close();
			}
		}
	}


	/**
	 * Draws one row per entry of the outer activity's arrays; the row count comes from nameCol,
	 * passed to ArrayAdapter.
	 */
	public class CustomList extends ArrayAdapter<String>{

		private final Activity context;
		private final String[] nameCol;
		private final String[] numberId;

		public CustomList(Activity context,
						  String[] nameCol, String[] numberId) {
			super(context, R.layout.blocklist_contact_row, nameCol);
			this.context=context;
			this.nameCol=nameCol;
			this.numberId=numberId;
		}

		public View getView(final int position, View view, ViewGroup parent) {
			LayoutInflater inflater = context.getLayoutInflater();
			// Inflates a new row on every call and ignores the recycled view, so each row's
			// listeners capture only its own position.
			View rowView=inflater.inflate(R.layout.blocklist_contact_row, null, true);

			final TextView txtTitle = (TextView) rowView.findViewById(R.id.textView1);
			final CheckBox chk = (CheckBox) rowView.findViewById(R.id.checkBox1);

			// Restores the box from indexCheckBox before the change listener is attached below, so
			// this setChecked does not write back into the array.
			if(indexCheckBox[position]==0){
				chk.setChecked(false);
				txtTitle.setTextColor(getResources().getColor(R.color.colr_black));
			}else{
				chk.setChecked(true);
				txtTitle.setTextColor(getResources().getColor(R.color.colr_white));
			}

			// Tapping the name toggles the box; the change listener then records the new state and
			// sets the same colours again.
			txtTitle.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(chk.isChecked()){
						chk.setChecked(false);
						txtTitle.setTextColor(getResources().getColor(R.color.colr_black));
					}else{
						chk.setChecked(true);
						txtTitle.setTextColor(getResources().getColor(R.color.colr_white));
					}
				}
			});

			chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				public void onCheckedChanged(CompoundButton buttonView,
											 boolean isChecked) {
					if(isChecked){

						// Keeping the state by position lets it survive the row being redrawn
						// after scrolling, and it is what funAddToWhiteList reads.
						indexCheckBox[position]=1;
						txtTitle.setTextColor(getResources().getColor(R.color.colr_white));
					}else{
						indexCheckBox[position]=0;
						txtTitle.setTextColor(getResources().getColor(R.color.colr_black));
					}

				}
			});
			txtTitle.setText("   "+nameCol[position]);


			return rowView;

		}
	}
}
