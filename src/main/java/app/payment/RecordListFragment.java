/*
 * Shows a swipe-refreshable, searchable list of transfer report entries held in the static
 * ReportStore.transferReportList. onCreate registers the fragment as its own API and reload
 * listener, and also as the static AppConstants.reloadListener so other screens can ask it to
 * refetch. onCreateView binds the views, connects the search box to the adapter and starts the
 * first fetch. fetchList posts the session token, user name and request source to the transfer
 * report URL through TransactionListLoader, and onResult stops the spinner and rebuilds the
 * adapter when the reply code is "LIST".
 */
package app.payment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.resources.LayoutRes;
import app.resources.ResString;
import app.resources.ResourceIds;
import app.resources.Colors;
import app.transfer.TransactionListLoader;

import session.AppSession;
import nh.ReportStore;
import app.adapters.RecordAdapter;
import listener.ApiResponseListener;
import dialog.DialogType;
import config.AppConstants;
import app.refresh.ReloadListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Lists transfer records from ReportStore.transferReportList with a text filter. The list refetches on swipe
 * and whenever a transfer reply triggers a reload.
 */
public class RecordListFragment extends Fragment implements
        ApiResponseListener, ReloadListener{

    public RecyclerView recyclerView;
    public RecordAdapter adapter;
    public EditText searchInput;
    public Activity activity;
    public static final String logTag = "c";
    public View rootView;
    public SwipeRefreshLayout refreshLayout;
    public ApiResponseListener responseListener;
    public ReloadListener reloadListener;
    /**
     * Created in onCreate; fetchList reads the token and user name from it, so a fetch only works
     * after onCreate has run.
     */
    public AppSession session;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This is set only for an Activity context and is overwritten in onCreate anyway.
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps the keyboard hidden while the list opens; requireActivity throws
        // IllegalStateException if the fragment is not attached.
        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        super.onCreate(savedInstanceState);
        activity = getActivity();
        session = new AppSession(getActivity());
        responseListener = this;
        reloadListener = this;
        // This static slot holds only the most recently created instance, so onReload calls from
        // other code reach that one; TransferFragment.onResult calls it after each reply it
        // handles.
        AppConstants.reloadListener = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the activity field set in onCreate, which always runs before onCreateView.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        rootView = inflater.inflate(LayoutRes.fragmentRecordList, container, false);

        searchInput = rootView.findViewById(ResourceIds.searchInput);
        refreshLayout = rootView.findViewById(ResourceIds.RefreshLayout_Report);
        // The refresh spinner cycles through these three colors while a fetch is running.
        refreshLayout.setColorSchemeResources(Colors.colorAccent, Colors.colorPrimaryDark, Colors.colorPrimary);

        recyclerView = rootView.findViewById(ResourceIds.RecyclerView_TransferReport);

        // The adapter wraps ReportStore.transferReportList as it stands now. A "LIST" reply rebuilds it after
        // a fetch.
        adapter = new RecordAdapter(getActivity(), ReportStore.transferReportList);
        LinearLayoutManager layout = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layout);
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit passes the whole current text, lowercased with the default locale, to
                // the adapter field. Typing "Ab" calls filter("a") and then filter("ab"). Because
                // the field is read on every edit, filtering reaches whichever adapter onResult
                // last installed.
                adapter.filter(searchInput.getText().toString().toLowerCase(Locale.getDefault()));
            }
        });


        // The first request is sent as soon as the view is built. fetchList catches its own
        // exceptions, so the refresh listener is attached right after the request is queued.
        try {
            fetchList();
            refreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // A swipe sends the same request. The spinner stops either in onResult or
                        // in the offline branch of fetchList.
                        fetchList();
                    }
                }
            );
        } catch (Exception e) {
            refreshLayout.setRefreshing(false);
            Log.e("Exception", " == " + e);
        }

        return rootView;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Receives the loader's reply code. Any reply stops the spinner, but only "LIST" rebuilds the
     * list. A null code throws NullPointerException inside the try, and the catch reports it to
     * Crashlytics.
     */
    @Override
    public void onResult(String reportCode, String message) {
        try {
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }

                if (reportCode.equals("LIST")) {
                    // A fresh adapter and layout manager are installed instead of updating the old
                    // adapter. The new adapter starts from whatever ReportStore.transferReportList
                    // holds at this moment.
                    adapter = new RecordAdapter(getActivity(), ReportStore.transferReportList);
                    LinearLayoutManager layout = new LinearLayoutManager(getActivity());
                    recyclerView.setLayoutManager(layout);
                    recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
                    recyclerView.setAdapter(adapter);
                }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(logTag);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Sends the report request only when connected, and the reply arrives at responseListener,
     * which is this fragment. When offline, it stops the spinner and shows the no-connection alert
     * without sending anything. Exceptions are logged and reported, for example getString throwing
     * after the fragment has been detached.
     */
    public final void fetchList() {
        try {
                if (AppSession.connectivity.isConnected(getActivity())) {
                    Map<String, String> params = new HashMap<>();
                    params.put(AppConstants.KEY_SESSION_TOKEN, session.getSessionToken());
                    params.put(AppConstants.KEY_USER_NAME, session.getUserName());
                    params.put(AppConstants.KEY_REQUEST_SOURCE, AppConstants.REQUEST_SOURCE);

                    TransactionListLoader.getInstance(getActivity()).
                            sendRequest(responseListener, AppConstants.TRANSFER_REPORT_URL, params);
                } else {
                    // onReload can arrive after onCreate but before onCreateView, because the
                    // static listener is registered in onCreate. In that case refreshLayout is
                    // still null.
                    if(refreshLayout != null){
                        refreshLayout.setRefreshing(false);
                    }
                    session.showAlert(getActivity(), DialogType.ALERT, getString(ResString.alertTitle), getString(ResString.noConnectionMessage));
                }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(logTag);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * All three arguments are ignored; TransferFragment passes null for each of them.
     */
    @Override
    public void onReload(String statusCode, String message, String data) {
        fetchList();
    }
}
