/*
 * Shows stored call entries in a list inside a fragment, with a banner ad above it. onCreateView
 * loads the layout, sets a default preference on first run, fills the list through ShowCallList
 * and registers a phone-state receiver. Each broadcast re-reads preferences and rebuilds the list,
 * and onDestroyView unregisters the receiver. ShowCallList fills four parallel arrays from
 * numbered preference keys, and CustomAdapter reads the same row index from each.
 */
package com.velvivo.studio.callblocker.smsblocker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class Calltab_ extends Fragment {
    AdView adView;
    SharedPreferences.Editor editor;
    /**
     * itemz, time, Date and Type are parallel arrays: ShowCallList gives all four the same length,
     * and index k of each describes the same stored call.
     */
    String[] itemz;
    ListView list;
    SharedPreferences prefs;
    String[] time;
    TextView tv;
    TextView txt;
    Handler handlerTimer = new Handler();
    UserDefinedBroadcastReceiver broadCastReceiver = new UserDefinedBroadcastReceiver();
    String[] Date = null;
    String[] Type = null;

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.call_tab_, viewGroup, false);
        this.itemz = getActivity().getResources().getStringArray(R.array.calltab_fragment);
        this.adView = (AdView) inflate.findViewById(R.id.adView);
        this.adView.loadAd(new AdRequest.Builder().build());
        this.tv = (TextView) inflate.findViewById(R.id.textView1);
        this.txt = (TextView) inflate.findViewById(R.id.txt);
        this.list = (ListView) inflate.findViewById(R.id.listView1);
        this.prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // On first launch, default the blocking mode to the whole blacklist
        if (this.prefs.getBoolean("firstStart", true)) {
            this.editor = this.prefs.edit();
            this.editor.putString("ListOption", "Block all from blacklist");
            this.editor.apply();
            // firstStart is cleared after the default is written, so later launches skip this
            // block and keep whatever ListOption value has been stored since.
            SharedPreferences.Editor edit = this.prefs.edit();
            edit.putBoolean("firstStart", false);
            edit.apply();
        }
        ShowCallList();
        registerBroadcastReceiver();
        return inflate;
    }

    public void registerBroadcastReceiver() {
        // The receiver is registered on the activity, so getActivity must be non-null here, and it
        // stays active until onDestroyView unregisters it.
        getActivity().registerReceiver(this.broadCastReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
    }

    public void unregisterBroadcastReceiver() {
        getActivity().unregisterReceiver(this.broadCastReceiver);
    }

    public void onDestroy() {
        super.onDestroy();
    }

    // Paired with the registration in onCreateView, so a recreated view registers only once
    public void onDestroyView() {
        super.onDestroyView();
        unregisterBroadcastReceiver();
    }

    // Reloads the call list whenever the phone state changes
    public class UserDefinedBroadcastReceiver extends BroadcastReceiver {
        public UserDefinedBroadcastReceiver() {
        }

        public void onReceive(Context context, Intent intent) {
            // Preferences are fetched again before rebuilding, so the list shows the current
            // stored values; the fragment must still be attached to an activity here.
            Calltab_.this.prefs = PreferenceManager.getDefaultSharedPreferences(Calltab_.this.getActivity());
            Calltab_.this.ShowCallList();
        }
    }

    public class CustomAdapter extends BaseAdapter {
        LayoutInflater mInflater;
        String[] items = null;

        public long getItemId(int i) {
            return i;
        }

        class ViewHolder {
            TextView tv;
            TextView tvDate;
            TextView tvSub;
            TextView tvTime;
        }

        /**
         * strArr sets the row count and the first text. The other three texts come from the
         * fragment's arrays, so those must be at least as long as strArr.
         */
        CustomAdapter(Context context, String[] strArr) {
            this.mInflater = LayoutInflater.from(context);
            this.items = strArr;
        }

        public int getCount() {
            return this.items.length;
        }

        public Object getItem(int i) {
            return i;
        }

        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Rows are inflated once and then recycled; the ViewHolder kept in the tag avoids
            // repeating the four findViewById lookups on reuse.
            if (view == null) {
                view = this.mInflater.inflate(R.layout.call_tab_row_, viewGroup, false);
                viewHolder = new ViewHolder();
                viewHolder.tv = (TextView) view.findViewById(R.id.textView1);
                viewHolder.tvSub = (TextView) view.findViewById(R.id.textView2);
                viewHolder.tvTime = (TextView) view.findViewById(R.id.textView4);
                viewHolder.tvDate = (TextView) view.findViewById(R.id.textView3);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.tv.setText(this.items[i]);
            viewHolder.tvSub.setText(Calltab_.this.Type[i]);
            viewHolder.tvTime.setText(Calltab_.this.time[i]);
            viewHolder.tvDate.setText(Calltab_.this.Date[i]);
            // Because txt is cleared whenever a row is bound, it keeps its layout text only when
            // the list is empty and getView never runs.
            Calltab_.this.txt.setText("");
            return view;
        }
    }

    // Rebuilds the list from the call entries stored in preferences
    private void ShowCallList() {
        // The count says how many numbered entries exist; a count of 0 or a missing key leaves
        // every array empty. For a count of 2 the loop reads CallList0 and CallList1,
        // TimeCallList0 and TimeCallList1, and so on, and any missing key yields an empty string.
        int i = this.prefs.getInt("CallListLenght", 0);
        this.itemz = new String[i];
        this.time = new String[i];
        this.Date = new String[i];
        this.Type = new String[i];
        for (int i2 = 0; i2 < i; i2++) {
            this.itemz[i2] = this.prefs.getString("CallList" + i2, "");
            this.time[i2] = this.prefs.getString("TimeCallList" + i2, "");
            this.Date[i2] = this.prefs.getString("DateCallList" + i2, "");
            this.Type[i2] = this.prefs.getString("TypeCallList" + i2, "");
        }
        // A new adapter is set on each call, so every phone-state broadcast replaces the whole
        // list.
        CustomAdapter adapter = new CustomAdapter(getActivity(), this.itemz);
        this.list.setAdapter(adapter);
        this.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
            }
        });
    }
}
