/*
 * Builds one two-line list row per entry in the static ReportStore.notificationList, with the
 * message as the first line and the timestamp as the second. It then passes a "READ" action, with
 * a fresh AppSession and empty extra arguments, to the listener kept in AppConstants.homeListener.
 */
package com.norbemex.manrecharge.activity;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.resources.LayoutRes;
import app.resources.ResourceIds;
import config.AppConstants;
import nh.ReportStore;
import notification.NotificationItem;
import session.AppSession;

/**
 * Lists the notifications the home screen fetched and tells the home screen they are read.
 */
public class NotificationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_notification);
        List<Map<String, String>> rows = new ArrayList<>();
        // Each entry is cast to NotificationItem, so an entry of any other type throws and ends
        // onCreate before the adapter is set; an empty list shows no rows but still reaches the
        // READ call.
        for (Object item : ReportStore.notificationList) {
            Map<String, String> row = new HashMap<>();
            row.put("message", ((NotificationItem) item).getMessage());
            row.put("timestamp", ((NotificationItem) item).getTimestamp());
            rows.add(row);
        }
        ((ListView) findViewById(ResourceIds.notification_list)).setAdapter(new SimpleAdapter(this, rows,
                android.R.layout.simple_list_item_2, new String[]{"message", "timestamp"},
                new int[]{android.R.id.text1, android.R.id.text2}));
        // homeListener is a static field that may be unset; the list is shown either way and only
        // the READ action is skipped.
        if (AppConstants.homeListener != null) {
            AppConstants.homeListener.onMenuAction(new AppSession(this), null, "READ", "", "");
        }
    }
}
