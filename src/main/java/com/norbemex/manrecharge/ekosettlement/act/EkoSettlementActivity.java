/*
 * Adds TransferFragment and RecordListFragment to two separate containers on first creation. A
 * two-tab TabLayout switches between them by changing the containers' visibility, not by replacing
 * fragments.
 */
package com.norbemex.manrecharge.ekosettlement.act;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.tabs.TabLayout;

import app.payment.RecordListFragment;
import app.payment.TransferFragment;
import app.resources.LayoutRes;
import app.resources.ResourceIds;

/**
 * The payout screen: the transfer form and the transfer report as two tabs. Both fragments stay
 * alive, so a transfer reply reloads the report through AppConstants.reloadListener.
 */
public class EkoSettlementActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activityEkoSettlement);
        // The fragments are added only on first creation; after a recreation the fragment manager
        // restores both.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(ResourceIds.tab_container, new TransferFragment())
                    .add(ResourceIds.report_container, new RecordListFragment()).commit();
        }
        View transfer = findViewById(ResourceIds.tab_container);
        View report = findViewById(ResourceIds.report_container);
        TabLayout tabs = findViewById(ResourceIds.tabs);
        tabs.addTab(tabs.newTab().setText("Transfer"));
        tabs.addTab(tabs.newTab().setText("Report"));
        // Position 0 shows the transfer container and position 1 the report; each selection sets
        // both views, so only one is visible. The listener is attached after the tabs are added,
        // so the starting visibility comes from the layout.
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                transfer.setVisibility(tab.getPosition() == 0 ? View.VISIBLE : View.GONE);
                report.setVisibility(tab.getPosition() == 1 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            // Reselecting a tab needs nothing, because its container is already visible.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }
}
