/*
 * Builds a home screen with the balance, user name, a notification badge, two banner sliders, an
 * optional scrolling notice, six grids of service shortcuts and a strip of recent transactions.
 * onCreate creates the session and registers the fragment as a static listener; onCreateView
 * inflates the layout and calls setupViews, which fills each grid from a builder gated by session
 * flags. Taps start activities, open picker dialogs or send requests through API singletons, and
 * replies sent with this fragment as listener reach onResult, which dismisses the shared progress
 * dialog and dispatches on the reply code. State is shared through the session, progressDialog,
 * ReportStore lists and AppConstants listeners.
 */
package home;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bannerslider.views.BannerSlider;

import app.resources.AnimRes;
import app.resources.DrawableRes;
import app.resources.LayoutRes;
import app.resources.ResString;
import app.resources.ResourceIds;

import services.PaymentApi;
import services.WalletApi;

import callbacks.DialogCallback;

import com.lordafen.aepssdk.data.MenuAction;
import com.lordafen.aepssdk.data.Provider;
import com.lordafen.aepssdk.data.RetailerDetail;
import com.lordafen.aepssdk.ui.splash.SplashActivity;
import com.lordafen.aepssdk.util.config.AepsConfiguration;
import com.lordafen.aepssdk.util.config.SslPinningConfiguration;
import com.nex3z.notificationbadge.NotificationBadge;
import com.norbemex.manrecharge.activity.BbpsBillsActivity;
import com.norbemex.manrecharge.activity.KycUpdateActivity;
import com.norbemex.manrecharge.activity.LoginPageActivity;
import com.norbemex.manrecharge.activity.MobileRechActivity;
import com.norbemex.manrecharge.activity.NotificationActivity;
import com.norbemex.manrecharge.activity.OperatorsSelectActivity;
import com.norbemex.manrecharge.activity.ScanPayNormalActivity;
import com.norbemex.manrecharge.clare.clareactivity.ClareMoneyActivity;
import com.norbemex.manrecharge.codeupi.AcceptPaymentActivity;
import com.norbemex.manrecharge.ekodmr.eko.EkoMoneyActivity;
import com.norbemex.manrecharge.ekosettlement.act.EkoSettlementActivity;
import com.norbemex.manrecharge.ipaydmr.activity.MoneyIPayActivity;
import com.norbemex.manrecharge.ipaykyc.KYCIPayActivity;
import com.norbemex.manrecharge.model.Banner2Model;
import com.norbemex.manrecharge.model.BannerModel;
import com.norbemex.manrecharge.model.LastTenBean;
import com.norbemex.manrecharge.model.MenuTabBean;
import com.norbemex.manrecharge.model.RechargeBean;
import com.norbemex.manrecharge.model.TabBean;
import com.norbemex.manrecharge.upiqrcode.UPIPayActivity;
import com.norbemex.manrecharge.usingupi.activity.AcceptPaymentPayuActivity;
import com.norbemex.manrecharge.usingupi.activity.CashFreePgActivity;
import com.norbemex.manrecharge.usingupi.activity.PhonePePgActivity;
import com.norbemex.manrecharge.usingupi.activity.UsingMobRobIntentUPIActivity;
import com.norbemex.manrecharge.usingupi.activity.UsingMobRobUPIActivity;
import com.norbemex.manrecharge.usingupi.activity.UsingUPIActivity;
import com.norbemex.manrecharge.usingupi.activity.UsingUPIAirpayActivity;
import com.norbemex.manrecharge.usingupi.activity.UsingUPIPayuActivity;

import app.recharge.api.AccountApi;
import app.recharge.api.BalanceRequester;
import app.recharge.api.NotificationFetcher;
import app.recharge.api.TransactionListLoader;

import base.BaseTabAdapter;
import adapters.MenuGridAdapter;
import adapters.TabGridAdapter;
import session.AppSession;
import nh.DateUtils;
import nh.ReportStore;
import listener.ApiResponseListener;
import listeners.BalanceUpdater;
import banners.BannerItem;
import banners.ResourceBannerItem;
import banners.UrlBannerItem;
import bannerevents.BannerClickListener;
import config.AppConstants;
import dialog.DialogHelper;
import dialog.DialogType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import com.squareup.picasso.Picasso;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Plays three roles at once: onClick handles taps on two header views, onResult receives network
 * replies, and onMenuAction takes actions sent from other screens. Because one instance plays all
 * three, responseHandler and actionHandler both point back to it.
 */
public class HomeFragment extends Fragment implements View.OnClickListener,ApiResponseListener, BalanceUpdater {

    /**
     * Passed to Crashlytics.log before each recorded exception.
     */
    public static final String TAG = "a";

    // Menu item ids
    private static final int CID_UPI_PAYMENT = 901;
    private static final int CID_SCAN_PAY_NORMAL = 902;
    private static final int CID_ACCEPT_PAYMENT = 903;
    private static final int CID_MONEY_TRANSFER = 904;

    /**
     * Ids for the two AEPS grid items. The picker dialogs these items open use their own small tab
     * ids, not these values.
     */
    private static final int CID_PAY_AEPS = 1001;
    private static final int CID_AEPS_SETTLEMENT = 1002;

    /**
     * Utility bill ids. Each one leads to a single OperatorsSelectActivity launch, where the type
     * extra selects the bill category.
     */
    private static final int CID_WATER_BILL = 201;
    private static final int CID_ELECTRICITY_BILL = 202;
    private static final int CID_BROADBAND_BILL = 203;
    private static final int CID_LANDLINE_BILL = 204;
    private static final int CID_GAS_BILL = 205;
    private static final int CID_LIC_BILL = 206;

    /**
     * Recharge grid ids. The click handler compares the tapped item's id against these values, so
     * what decides the action is the id that buildRechargeMenu attached, not the item's position.
     */
    private static final int CID_MOBILE_RECHARGE = 101;
    private static final int CID_DTH_RECHARGE = 102;
    private static final int CID_POSTPAID_RECHARGE = 103;
    private static final int CID_FASTAG_RECHARGE = 104;
    private static final int CID_LANDLINE_RECHARGE = 105;
    private static final int CID_BROWSE_PLANS = 106;
    private static final int CID_FETCH_BILL = 107;
    /**
     * Always appended as the last recharge item. The static menuListener handles it, not this
     * fragment.
     */
    private static final int CID_REFRESH_BALANCE = 2100;

    /**
     * Support grid ids. All three items open an external ACTION_VIEW intent.
     */
    private static final int CID_SUPPORT = 800;
    private static final int CID_EMAIL_US = 801;
    private static final int CID_ABOUT_US = 802;

    /**
     * Finance grid ids. Each leads to OperatorsSelectActivity with its own type constant, and grid
     * order follows buildFinanceMenu rather than these numbers.
     */
    private static final int CID_NSDL_PAN = 299;
    private static final int CID_RECHARGE_LIFE_TEL = 300;
    private static final int CID_PAY_EPF = 301;
    private static final int CID_ICICI_LOAN = 302;
    private static final int CID_HCL_HEC = 303;
    private static final int CID_CLF_LOAN = 304;
    private static final int CID_IFL_LOAN = 305;
    private static final int CID_LOAN_REPAY = 306;
    private static final int CID_LINDE_HEC = 307;
    private static final int CID_MAGMA_HEC = 308;
    private static final int CID_MUTHOOT_LOAN = 309;
    private static final int CID_PEC_LOAN = 310;
    private static final int CID_PNB_HEC = 311;
    private static final int CID_SHRIRAM_CVL = 312;
    private static final int CID_TATA_HEC = 313;
    private static final int CID_TOYOTA_CVL = 314;
    private static final int CID_USHARE_LOAN = 315;

    /**
     * Inflated in onCreateView and read by setupViews and by every grid setup method, all of which
     * assume it is already set.
     */
    public View rootView;

    /**
     * Created in onCreate from the host activity. It supplies feature flags, user data and dialog
     * helpers to every other method, so onCreate must run before any of them.
     */
    public AppSession session;
    /**
     * Passed as the listener to the API singletons, so their replies reach onResult of this same
     * instance.
     */
    public ApiResponseListener responseHandler;
    public BalanceUpdater actionHandler;

    /**
     * Holds only the most recently created progress dialog. Each request method that shows a
     * spinner overwrites it, and onResult dismisses whatever it holds at that moment.
     */
    public DialogHelper progressDialog;

    /**
     * Two independent sliders, filled from ReportStore.bannerList and ReportStore.banner2List
     * respectively.
     */
    public BannerSlider bannerSlider,banner2Slider;
    public TextView marqueeText, balanceText, userNameText, serviceTitleText;
    public NotificationBadge notificationBadge;

    /**
     * Each grid is looked up in setupViews just before its own setup method runs, because that
     * method reads the field.
     */
    public GridView paymentGrid, rechargeGrid, utilityGrid, financeGrid, supportGrid;

    public GridView aepsGrid;

    /**
     * Reassigned by each grid setup method in turn, so after setupViews it refers to the adapter
     * of the last grid that had items. Each grid still keeps its own adapter.
     */
    public MenuGridAdapter menuAdapter;
    /**
     * Scrolls horizontally. Its adapter is created in setupViews and replaced whenever a LAST
     * reply arrives in onResult.
     */
    public RecyclerView lastTransactionsList;
    public TransactionAdapter lastTransactionAdapter;

    /**
     * Returns a fragment with no arguments bundle. All of its data comes from the session and from
     * static stores when the views are built.
     */
    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        return fragment;
    }

    /**
     * Runs before onCreateView, so the session and listener wiring it sets up are ready when
     * setupViews reads them. It reaches the host through getActivity, which is non-null once the
     * fragment is attached.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Keeps the soft keyboard from opening automatically on the host window while this screen
        // is shown.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        super.onCreate(savedInstanceState);

        session = new AppSession(getActivity());

        responseHandler = this;

        actionHandler = this;

        // Stores this fragment in a static field so other screens can call onMenuAction with READ
        // or HOME. The field keeps pointing to this instance until something else replaces it.
        AppConstants.homeListener = this;

    }

    /**
     * Binds header views, banners, the marquee and all grids in a fixed order, and fires the
     * status request. It runs from onCreateView and again whenever onMenuAction receives HOME,
     * creating fresh adapters and listeners each time. A single try block covers the whole
     * sequence, so an exception in any step skips every later step. For example, if the balance
     * view cannot be found, none of the grids is filled.
     */
    public void setupViews(){

        try {

            balanceText = rootView.findViewById(ResourceIds.tv_balance);
            // Shows the balance cached in the session. A new value appears only after the screen
            // is bound again.
            balanceText.setText(session.getBalance());

            userNameText = rootView.findViewById(ResourceIds.tv_user_name);
            userNameText.setText(session.getUserName());

            notificationBadge = rootView.findViewById(ResourceIds.badge);
            // Stays hidden until an ND reply carrying a non-zero count reaches onResult.
            notificationBadge.setVisibility(View.INVISIBLE);

            // Its reply is handled in onResult.
            requestStatusCheck();

            rootView.findViewById(ResourceIds.img_notification).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(requireActivity(), NotificationActivity.class);
                    requireActivity().startActivity(intent);

                }
            });

            // A tap here sends a bank balance request with a progress dialog, and the reply is
            // handled in onResult.
            rootView.findViewById(ResourceIds.rl_refresh_balance).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    requestBankBalance();

                }
            });

            // Each slider field is assigned right before its setup method runs, because that
            // method calls setBanners on it.
            bannerSlider = rootView.findViewById(ResourceIds.banner_slider1);
            setupBanner();
            banner2Slider = rootView.findViewById(ResourceIds.banner_slider2);
            setupBanner2();

            marqueeText = rootView.findViewById(ResourceIds.marqueetext);

            // The notice row shows only when the text is longer than one character. "AB" shows it,
            // while "A" or an empty string hides the row.
            if(session.getMarqueeText().length()>1){

                rootView.findViewById(ResourceIds.ll_marquee).setVisibility(View.VISIBLE);

                // The text is parsed as HTML, so markup in the stored notice is rendered rather
                // than shown as tags. Single-line mode together with the selected state is what
                // lets a TextView marquee start scrolling.
                marqueeText.setText(Html.fromHtml(session.getMarqueeText(), Html.FROM_HTML_MODE_LEGACY));
                marqueeText.setSingleLine(true);
                marqueeText.setSelected(true);

            }else{

                rootView.findViewById(ResourceIds.ll_marquee).setVisibility(View.GONE);

            }

            // Grids are set up in the order payment, AEPS, recharge, utility, finance, support.
            // Each one hides its section heading when its builder returns no items.
            paymentGrid = rootView.findViewById(ResourceIds.gv_payment);

            setupPaymentGrid();

            aepsGrid = rootView.findViewById(ResourceIds.gv_aeps);

            serviceTitleText = rootView.findViewById(ResourceIds.tv_service_title);

            setupAepsGrid();

            rechargeGrid = rootView.findViewById(ResourceIds.gv_recharge);
            setupRechargeGrid();

            utilityGrid = rootView.findViewById(ResourceIds.gv_utilities);
            setupUtilityGrid();

            financeGrid = rootView.findViewById(ResourceIds.gv_finance);
            setupFinanceGrid();

            supportGrid = rootView.findViewById(ResourceIds.gv_support);
            setupSupportGrid();

            if(!session.getPendingValue().isEmpty())
                this.session.savePendingValue(this.session.getPendingValue());

            lastTransactionsList = rootView.findViewById(ResourceIds.rv_transactions);
            // The adapter keeps a reference to the static ReportStore.lastTenList, so each bind
            // shows that list as it stands at that moment.
            lastTransactionAdapter = new TransactionAdapter(ReportStore.lastTenList);

            // Horizontal and not reversed, so the first entry in the list becomes the leftmost
            // card.
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            lastTransactionsList.setLayoutManager(layoutManager);
            lastTransactionsList.setAdapter(lastTransactionAdapter);

            // Both views route to this fragment's onClick, which tells them apart by view id.
            rootView.findViewById(ResourceIds.tv_check_status).setOnClickListener(this);
            rootView.findViewById(ResourceIds.rl_wallet_balance).setOnClickListener(this);

        }catch (Exception e){

            // Failures are logged to Crashlytics and logcat only. The user sees no message, and
            // the screen stays bound only up to the failing step.
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " +e);

        }

    }

    /**
     * Fills the first slider with one item per entry in ReportStore.bannerList, or with a single
     * bundled drawable when that list is empty, so the slider is never handed an empty list. Each
     * entry is cast to BannerModel, and an entry of another type throws, leaving the slider
     * without banners.
     */
    public final void setupBanner(){

        try {
            List<BannerItem> banners = new ArrayList<>();

            if(!ReportStore.bannerList.isEmpty()) {

                for (int i = 0; i < ReportStore.bannerList.size(); i++) {

                    // Spaces in the URL are replaced by %20 before loading, so a URL ending in
                    // "summer sale.png" becomes "summer%20sale.png". replaceAll reads its first
                    // argument as a regex, and a single space matches literally. All other
                    // characters are left as they are.
                    banners.add(new UrlBannerItem((((BannerModel) ReportStore.bannerList.get(i)).getBannerurl()).replaceAll(" ", "%20")));

                }

            }else{

                // Fallback image used when no banner entries were loaded.
                banners.add(new ResourceBannerItem(DrawableRes.user_collect));

            }

            bannerSlider.setBanners(banners);

            bannerSlider.setOnBannerClickListener(new BannerClickListener() {

                @Override
                public void onClick(int position) {

                }

            });

        }catch (Exception e){

            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " +e);

        }

    }

    /**
     * Same procedure as setupBanner, applied to the second slider. It reads
     * ReportStore.banner2List and casts each entry to Banner2Model, and an empty list again falls
     * back to the single bundled drawable.
     */
    public final void setupBanner2(){

        try {
            List<BannerItem> banners = new ArrayList<>();

            if(!ReportStore.banner2List.isEmpty()) {

                for (int i = 0; i < ReportStore.banner2List.size(); i++) {

                    banners.add(new UrlBannerItem((((Banner2Model) ReportStore.banner2List.get(i)).getBannerurl()).replaceAll(" ", "%20")));

                }

            }else{

                banners.add(new ResourceBannerItem(DrawableRes.user_collect));

            }

            banner2Slider.setBanners(banners);

            banner2Slider.setOnBannerClickListener(new BannerClickListener() {

                @Override
                public void onClick(int position) {

                }
            });
        }catch (Exception e){

            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " +e);

        }

    }

    /**
     * Builds the payment grid from buildPaymentMenu and hides its heading when the list is empty.
     * The click handler calls the builder again, so a tapped position maps to the right id only
     * while the session flags behind the list stay unchanged. The surrounding try covers setup
     * only; code inside the click listener runs later, outside it.
     */
    public final void setupPaymentGrid(){

        try {

            // The list is built twice here, once for the emptiness check and once for the adapter.
            // Both calls read the same session flags.
            if(!buildPaymentMenu().isEmpty()) {

                menuAdapter = new MenuGridAdapter(getActivity(), buildPaymentMenu(), "");
                paymentGrid.setAdapter(menuAdapter);
                paymentGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // Rebuilds the menu to look up the tapped item's id. With only the
                        // scan-pay and transfer flags on, the list is [scan, transfer], so
                        // position 1 yields CID_MONEY_TRANSFER.
                        int itemId = ((MenuTabBean) buildPaymentMenu().get(position)).getId();

                        if (itemId == CID_UPI_PAYMENT) {

                            // The account request is sent with a null listener, so its reply never
                            // reaches onResult. The payment dialog opens at once without
                            // waiting for it.
                            requestAccountStatus();
                            showUpiPaymentDialog();

                        }else if (itemId == CID_SCAN_PAY_NORMAL) {

                            Intent intent = new Intent(getActivity(), ScanPayNormalActivity.class);
                            requireActivity().startActivity(intent);

                        }else if (itemId == CID_ACCEPT_PAYMENT) {

                            Intent intent = new Intent(getActivity(), UPIPayActivity.class);
                            requireActivity().startActivity(intent);

                        }else if (itemId == CID_MONEY_TRANSFER) {

                            // Opens a picker listing the enabled transfer providers. Each provider
                            // starts its own activity.
                            showMoneyTransferDialog();

                        }

                    }
                });

            }else{

                // Hides only the heading. The empty grid stays in the layout with no adapter.
                rootView.findViewById(ResourceIds.tv_payment).setVisibility(View.GONE);

            }

        }catch (Exception e){

            Log.e("Exception", " == " +e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);

        }

    }

    /**
     * Same pattern as the payment grid, applied to the AEPS section. It has up to two items: one
     * opens the AEPS picker and the other opens the settlement picker.
     */
    public final void setupAepsGrid(){

        try {

            if(!buildAepsMenu().isEmpty()) {

                menuAdapter = new MenuGridAdapter(getActivity(), buildAepsMenu(), "");
                aepsGrid.setAdapter(menuAdapter);
                aepsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        int itemId = ((MenuTabBean) buildAepsMenu().get(position)).getId();

                        if (itemId == CID_PAY_AEPS) {

                            showAepsDialog();

                        }else if (itemId == CID_AEPS_SETTLEMENT) {

                            showSettlementDialog();

                        }

                    }
                });

            }else{

                // The heading hidden here is tv_service, a different view from the
                // tv_service_title looked up in setupViews.
                rootView.findViewById(ResourceIds.tv_service).setVisibility(View.GONE);

            }

        }catch (Exception e){

            Log.e("Exception", " == " +e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);

        }

    }

    /**
     * Fills the utility grid. Every item starts OperatorsSelectActivity with a localized title, a
     * type constant that identifies the bill category and an empty operator extra. Only the title
     * and the type differ between branches.
     */
    public final void setupUtilityGrid(){

        try {

            if(!buildUtilityMenu().isEmpty()) {

                menuAdapter = new MenuGridAdapter(getActivity(), buildUtilityMenu(), "");
                utilityGrid.setAdapter(menuAdapter);
                utilityGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // Rebuilds the list to map the tapped position to an id, as the other
                        // grids do.
                        int itemId = ((MenuTabBean) buildUtilityMenu().get(position)).getId();

                        if (itemId == CID_WATER_BILL) {

                            Intent intent = new Intent(getActivity(), OperatorsSelectActivity.class);
                            intent.putExtra(AppConstants.EXTRA_TITLE, requireActivity().getResources().getString(ResString.water_bills));
                            intent.putExtra(AppConstants.EXTRA_TYPE, (AppConstants.TYPE_WATER));
                            intent.putExtra(AppConstants.EXTRA_OPERATOR, "");
                            requireActivity().startActivity(intent);

                        }else if (itemId == CID_ELECTRICITY_BILL) {

                            Intent intent = new Intent(getActivity(), OperatorsSelectActivity.class);
                            intent.putExtra(AppConstants.EXTRA_TITLE, requireActivity().getResources().getString(ResString.elec_bills));
                            intent.putExtra(AppConstants.EXTRA_TYPE, (AppConstants.TYPE_ELECTRICITY));
                            intent.putExtra(AppConstants.EXTRA_OPERATOR, "");
                            requireActivity().startActivity(intent);

                        }else if (itemId == CID_BROADBAND_BILL) {

                            Intent intent = new Intent(getActivity(), OperatorsSelectActivity.class);
                            intent.putExtra(AppConstants.EXTRA_TITLE, requireActivity().getResources().getString(ResString.broadband_bills));
                            intent.putExtra(AppConstants.EXTRA_TYPE, (AppConstants.TYPE_BROADBAND));
                            intent.putExtra(AppConstants.EXTRA_OPERATOR, "");
                            requireActivity().startActivity(intent);

                        }else if (itemId == CID_LANDLINE_BILL) {

                            Intent intent = new Intent(getActivity(), OperatorsSelectActivity.class);
                            intent.putExtra(AppConstants.EXTRA_TITLE, requireActivity().getResources().getString(ResString.landline_bills));
                            intent.putExtra(AppConstants.EXTRA_TYPE, (AppConstants.TYPE_LANDLINE_BILL));
                            intent.putExtra(AppConstants.EXTRA_OPERATOR, "");
                            requireActivity().startActivity(intent);

                        }else if (itemId == CID_GAS_BILL) {

                            Intent intent = new Intent(getActivity(), OperatorsSelectActivity.class);
                            intent.putExtra(AppConstants.EXTRA_TITLE, requireActivity().getResources().getString(ResString.gas_bills));
                            intent.putExtra(AppConstants.EXTRA_TYPE, (AppConstants.TYPE_GAS));
                            intent.putExtra(AppConstants.EXTRA_OPERATOR, "");
                            requireActivity().startActivity(intent);

                        }else if (itemId == CID_LIC_BILL) {

                            Intent intent = new Intent(getActivity(), OperatorsSelectActivity.class);
                            intent.putExtra(AppConstants.EXTRA_TITLE, requireActivity().getResources().getString(ResString.lic_payments));
                            intent.putExtra(AppConstants.EXTRA_TYPE, (AppConstants.TYPE_LIC));
                            intent.putExtra(AppConstants.EXTRA_OPERATOR, "");
                            requireActivity().startActivity(intent);

                        }

                    }
                });

            }else{

                rootView.findViewById(ResourceIds.tv_utility).setVisibility(View.GONE);

            }

        }catch (Exception e){

            Log.e("Exception", " == " +e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);

        }

    }

    /**
     * Fills the recharge grid. Most items start OperatorsSelectActivity, mobile recharge has its
     * own activity, the bill fetch item starts BbpsBillsActivity with fixed extras, and the
     * refresh item forwards a REFRESH action to the static menuListener.
     */
    public final void setupRechargeGrid(){

        try {

            if(!buildRechargeMenu().isEmpty()) {

                menuAdapter = new MenuGridAdapter(getActivity(), buildRechargeMenu(), "");
                rechargeGrid.setAdapter(menuAdapter);
                rechargeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        int itemId = ((MenuTabBean) buildRechargeMenu().get(position)).getId();
                        // The name is used only by the DTH and postpaid branches, which pass it as
                        // the title. It equals the string resource used when the item was built.
                        String itemName = ((MenuTabBean) buildRechargeMenu().get(position)).getName();

                        if (itemId == CID_MOBILE_RECHARGE) {

                            Intent intent = new Intent(getActivity(), MobileRechActivity.class);
                            requireActivity().startActivity(intent);

                        }else if (itemId == CID_DTH_RECHARGE) {

                            Intent intent = new Intent(getActivity(), OperatorsSelectActivity.class);
                            intent.putExtra(AppConstants.EXTRA_TITLE, itemName);
                            intent.putExtra(AppConstants.EXTRA_TYPE, (AppConstants.TYPE_DTH));
                            intent.putExtra(AppConstants.EXTRA_OPERATOR, "");
                            requireActivity().startActivity(intent);

                        }else if (itemId == CID_POSTPAID_RECHARGE) {

                            Intent intent = new Intent(getActivity(), OperatorsSelectActivity.class);
                            intent.putExtra(AppConstants.EXTRA_TITLE, itemName);
                            intent.putExtra(AppConstants.EXTRA_TYPE, (AppConstants.TYPE_POSTPAID));
                            intent.putExtra(AppConstants.EXTRA_OPERATOR, "");
                            requireActivity().startActivity(intent);

                        }else if (itemId == CID_FASTAG_RECHARGE) {

                            Intent intent = new Intent(getActivity(), OperatorsSelectActivity.class);
                            intent.putExtra(AppConstants.EXTRA_TITLE, requireActivity().getResources().getString(ResString.fastag_recharge));
                            intent.putExtra(AppConstants.EXTRA_TYPE, (AppConstants.TYPE_FASTAG));
                            intent.putExtra(AppConstants.EXTRA_OPERATOR, "");
                            requireActivity().startActivity(intent);

                        }else if (itemId == CID_LANDLINE_RECHARGE) {

                            Intent intent = new Intent(getActivity(), OperatorsSelectActivity.class);
                            intent.putExtra(AppConstants.EXTRA_TITLE, requireActivity().getResources().getString(ResString.landline_recharge));
                            intent.putExtra(AppConstants.EXTRA_TYPE, (AppConstants.TYPE_LANDLINE));
                            intent.putExtra(AppConstants.EXTRA_OPERATOR, "");
                            requireActivity().startActivity(intent);

                        }else if (itemId == CID_BROWSE_PLANS) {

                            Intent intent = new Intent(getActivity(), OperatorsSelectActivity.class);
                            intent.putExtra(AppConstants.EXTRA_TITLE, requireActivity().getResources().getString(ResString.browse_plans));
                            intent.putExtra(AppConstants.EXTRA_TYPE, (AppConstants.TYPE_BROWSE_PLANS));
                            intent.putExtra(AppConstants.EXTRA_OPERATOR, "");
                            requireActivity().startActivity(intent);

                        }else if (itemId == CID_FETCH_BILL) {

                            Intent intent = new Intent(getActivity(), BbpsBillsActivity.class);
                            intent.putExtra(AppConstants.EXTRA_TYPE, (AppConstants.TYPE_FASTAG));
                            intent.putExtra(AppConstants.EXTRA_CODE, "999");
                            // The icon URL joins AppConstants.BASE_URL, the session's image path,
                            // BBPS_NAME and IMAGE_EXTENSION with no separators added, so each part
                            // has to carry its own slashes.
                            intent.putExtra(AppConstants.EXTRA_ICON, AppConstants.BASE_URL + session.getImagePath() + AppConstants.BBPS_NAME + AppConstants.IMAGE_EXTENSION);
                            intent.putExtra(AppConstants.EXTRA_NAME, AppConstants.BBPS_NAME);
                            intent.putExtra(AppConstants.EXTRA_TITLE, AppConstants.BBPS_NAME);

                            requireActivity().startActivity(intent);
                            // Called directly after startActivity so the platform applies the
                            // slide animation to this transition.
                            requireActivity().overridePendingTransition(AnimRes.slide_up, AnimRes.slide_stay);

                        }else if (itemId == CID_REFRESH_BALANCE) {

                            // This inner try keeps a failure in the listener from escaping the
                            // item click. Such a failure goes to logcat only, not to Crashlytics.
                            try {

                                // With a null listener the tap does nothing. The call passes a
                                // null recharge bean and empty input and status strings.
                                if(AppConstants.menuListener != null)
                                    AppConstants.menuListener.onMenuAction(session, null, "REFRESH", "", "");

                            }catch (Exception e){

                                Log.e("Exception", " == " +e);

                            }

                        }

                    }
                });

            }else{

                rootView.findViewById(ResourceIds.tv_recharge).setVisibility(View.GONE);

            }

        }catch (Exception e){

            Log.e("Exception", " == " +e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);

        }

    }

    /**
     * Fills the support grid with its three fixed items. Each tap fires an ACTION_VIEW intent
     * through the fragment's own startActivity and leaves the choice of app to the system.
     */
    public final void setupSupportGrid(){

        try {

            if(!buildSupportMenu().isEmpty()) {

                menuAdapter = new MenuGridAdapter(getActivity(), buildSupportMenu(), "");
                supportGrid.setAdapter(menuAdapter);
                supportGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        int itemId = ((MenuTabBean) buildSupportMenu().get(position)).getId();

                        if (itemId == CID_SUPPORT) {

                            Intent browseInt = new Intent(Intent.ACTION_VIEW);
                            browseInt.setData(Uri.parse(AppConstants.SUPPORT_URL));
                            startActivity(browseInt);

                        } else if (itemId == CID_ABOUT_US) {

                            Intent browseInt = new Intent(Intent.ACTION_VIEW);
                            browseInt.setData(Uri.parse(AppConstants.ABOUT_URL));
                            startActivity(browseInt);

                        } else if (itemId == CID_EMAIL_US) {

                            // Every occurrence of the placeholder "TEXT" in CONTACT_URL is
                            // replaced by the session's support contact before parsing. A template
                            // of the form scheme:TEXT with contact V becomes scheme:V.
                            Uri emailUri = Uri.parse(AppConstants.CONTACT_URL.replace("TEXT", session.getSupportContact()));
                            Intent browseInt = new Intent(Intent.ACTION_VIEW, emailUri);
                            startActivity(browseInt);

                        }

                    }
                });

            }else{

                rootView.findViewById(ResourceIds.tv_support).setVisibility(View.GONE);

            }

        }catch (Exception e){

            Log.e("Exception", " == " +e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);

        }

    }

    /**
     * Fills the finance grid. Every branch starts OperatorsSelectActivity with a title string and
     * a type constant, differing only in those two values. The on-screen order comes from
     * buildFinanceMenu, not from the numeric ids.
     */
    public final void setupFinanceGrid(){

        try {

            if(!buildFinanceMenu().isEmpty()) {

                menuAdapter = new MenuGridAdapter(getActivity(), buildFinanceMenu(), "");
                financeGrid.setAdapter(menuAdapter);
                financeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // As in the other grids, the list is rebuilt on each tap and indexed by
                        // the tapped position.
                        int itemId = ((MenuTabBean) buildFinanceMenu().get(position)).getId();

                        if (itemId == CID_NSDL_PAN) {

                            Intent intent = new Intent(getActivity(), OperatorsSelectActivity.class);
                            intent.putExtra(AppConstants.EXTRA_TITLE, requireActivity().getResources().getString(ResString.nsdl_pan));
                            intent.putExtra(AppConstants.EXTRA_TYPE, (AppConstants.TYPE_NSDL_PAN));
                            intent.putExtra(AppConstants.EXTRA_OPERATOR, "");
                            requireActivity().startActivity(intent);

                        }else if (itemId == CID_RECHARGE_LIFE_TEL) {

                            Intent intent = new Intent(getActivity(), OperatorsSelectActivity.class);
                            intent.putExtra(AppConstants.EXTRA_TITLE, requireActivity().getResources().getString(ResString.recharge_life_tel));
                            intent.putExtra(AppConstants.EXTRA_TYPE, (AppConstants.TYPE_LIFE_TEL));
                            intent.putExtra(AppConstants.EXTRA_OPERATOR, "");
                            requireActivity().startActivity(intent);

                        }else if (itemId == CID_PAY_EPF) {

                            Intent intent = new Intent(getActivity(), OperatorsSelectActivity.class);
                            intent.putExtra(AppConstants.EXTRA_TITLE, requireActivity().getResources().getString(ResString.pay_epf));
                            intent.putExtra(AppConstants.EXTRA_TYPE, (AppConstants.TYPE_EPF));
                            intent.putExtra(AppConstants.EXTRA_OPERATOR, "");
                            requireActivity().startActivity(intent);

                        }else if (itemId == CID_ICICI_LOAN) {

                            Intent intent = new Intent(getActivity(), OperatorsSelectActivity.class);
                            intent.putExtra(AppConstants.EXTRA_TITLE, requireActivity().getResources().getString(ResString.icici_loan));
                            intent.putExtra(AppConstants.EXTRA_TYPE, (AppConstants.TYPE_ICICI_LOAN));
                            intent.putExtra(AppConstants.EXTRA_OPERATOR, "");
                            requireActivity().startActivity(intent);

                        }else if (itemId == CID_HCL_HEC) {

                            Intent intent = new Intent(getActivity(), OperatorsSelectActivity.class);
                            intent.putExtra(AppConstants.EXTRA_TITLE, requireActivity().getResources().getString(ResString.hcl_hec));
                            intent.putExtra(AppConstants.EXTRA_TYPE, (AppConstants.TYPE_HCL_HEC));
                            intent.putExtra(AppConstants.EXTRA_OPERATOR, "");
                            requireActivity().startActivity(intent);

                        }else if (itemId == CID_CLF_LOAN) {

                            Intent intent = new Intent(getActivity(), OperatorsSelectActivity.class);
                            intent.putExtra(AppConstants.EXTRA_TITLE, requireActivity().getResources().getString(ResString.clf_loan));
                            intent.putExtra(AppConstants.EXTRA_TYPE, (AppConstants.TYPE_CLF_LOAN));
                            intent.putExtra(AppConstants.EXTRA_OPERATOR, "");
                            requireActivity().startActivity(intent);

                        }else if (itemId == CID_IFL_LOAN) {

                            Intent intent = new Intent(getActivity(), OperatorsSelectActivity.class);
                            intent.putExtra(AppConstants.EXTRA_TITLE, requireActivity().getResources().getString(ResString.ifl_loan));
                            intent.putExtra(AppConstants.EXTRA_TYPE, (AppConstants.TYPE_IFL_LOAN));
                            intent.putExtra(AppConstants.EXTRA_OPERATOR, "");
                            requireActivity().startActivity(intent);

                        }else if (itemId == CID_LOAN_REPAY) {

                            Intent intent = new Intent(getActivity(), OperatorsSelectActivity.class);
                            intent.putExtra(AppConstants.EXTRA_TITLE, requireActivity().getResources().getString(ResString.loan_repay));
                            intent.putExtra(AppConstants.EXTRA_TYPE, (AppConstants.TYPE_LOAN_REPAY));
                            intent.putExtra(AppConstants.EXTRA_OPERATOR, "");
                            requireActivity().startActivity(intent);

                        }else if (itemId == CID_LINDE_HEC) {

                            Intent intent = new Intent(getActivity(), OperatorsSelectActivity.class);
                            intent.putExtra(AppConstants.EXTRA_TITLE, requireActivity().getResources().getString(ResString.linde));
                            intent.putExtra(AppConstants.EXTRA_TYPE, (AppConstants.TYPE_LINDE));
                            intent.putExtra(AppConstants.EXTRA_OPERATOR, "");
                            requireActivity().startActivity(intent);

                        }else if (itemId == CID_MAGMA_HEC) {

                            Intent intent = new Intent(getActivity(), OperatorsSelectActivity.class);
                            intent.putExtra(AppConstants.EXTRA_TITLE, requireActivity().getResources().getString(ResString.magma_hec));
                            intent.putExtra(AppConstants.EXTRA_TYPE, (AppConstants.TYPE_MAGMA));
                            intent.putExtra(AppConstants.EXTRA_OPERATOR, "");
                            requireActivity().startActivity(intent);

                        }else if (itemId == CID_MUTHOOT_LOAN) {

                            Intent intent = new Intent(getActivity(), OperatorsSelectActivity.class);
                            intent.putExtra(AppConstants.EXTRA_TITLE, requireActivity().getResources().getString(ResString.muthoot_loan));
                            intent.putExtra(AppConstants.EXTRA_TYPE, (AppConstants.TYPE_MUTHOOT));
                            intent.putExtra(AppConstants.EXTRA_OPERATOR, "");
                            requireActivity().startActivity(intent);

                        }else if (itemId == CID_PEC_LOAN) {

                            Intent intent = new Intent(getActivity(), OperatorsSelectActivity.class);
                            intent.putExtra(AppConstants.EXTRA_TITLE, requireActivity().getResources().getString(ResString.pec_loan));
                            intent.putExtra(AppConstants.EXTRA_TYPE, (AppConstants.TYPE_PEC));
                            intent.putExtra(AppConstants.EXTRA_OPERATOR, "");
                            requireActivity().startActivity(intent);

                        }else if (itemId == CID_PNB_HEC) {

                            Intent intent = new Intent(getActivity(), OperatorsSelectActivity.class);
                            intent.putExtra(AppConstants.EXTRA_TITLE, requireActivity().getResources().getString(ResString.pnb_hec));
                            intent.putExtra(AppConstants.EXTRA_TYPE, (AppConstants.TYPE_PNB_HEC));
                            intent.putExtra(AppConstants.EXTRA_OPERATOR, "");
                            requireActivity().startActivity(intent);

                        }else if (itemId == CID_SHRIRAM_CVL) {

                            Intent intent = new Intent(getActivity(), OperatorsSelectActivity.class);
                            intent.putExtra(AppConstants.EXTRA_TITLE, requireActivity().getResources().getString(ResString.shriram_cvl));
                            intent.putExtra(AppConstants.EXTRA_TYPE, (AppConstants.TYPE_SHRIRAM));
                            intent.putExtra(AppConstants.EXTRA_OPERATOR, "");
                            requireActivity().startActivity(intent);

                        }else if (itemId == CID_TATA_HEC) {

                            Intent intent = new Intent(getActivity(), OperatorsSelectActivity.class);
                            intent.putExtra(AppConstants.EXTRA_TITLE, requireActivity().getResources().getString(ResString.tata_hec));
                            intent.putExtra(AppConstants.EXTRA_TYPE, (AppConstants.TYPE_TATA_HEC));
                            intent.putExtra(AppConstants.EXTRA_OPERATOR, "");
                            requireActivity().startActivity(intent);

                        }else if (itemId == CID_TOYOTA_CVL) {

                            Intent intent = new Intent(getActivity(), OperatorsSelectActivity.class);
                            intent.putExtra(AppConstants.EXTRA_TITLE, requireActivity().getResources().getString(ResString.toyota_cvl));
                            intent.putExtra(AppConstants.EXTRA_TYPE, (AppConstants.TYPE_TOYOTA));
                            intent.putExtra(AppConstants.EXTRA_OPERATOR, "");
                            requireActivity().startActivity(intent);

                        }else if (itemId == CID_USHARE_LOAN) {

                            Intent intent = new Intent(getActivity(), OperatorsSelectActivity.class);
                            intent.putExtra(AppConstants.EXTRA_TITLE, requireActivity().getResources().getString(ResString.ushare_loan));
                            intent.putExtra(AppConstants.EXTRA_TYPE, (AppConstants.TYPE_USHARE));
                            intent.putExtra(AppConstants.EXTRA_OPERATOR, "");
                            requireActivity().startActivity(intent);

                        }

                    }
                });

            }else{

                // The finance section heading is tv_services, distinct from the tv_service heading
                // of the AEPS section.
                rootView.findViewById(ResourceIds.tv_services).setVisibility(View.GONE);

            }

        }catch (Exception e){

            Log.e("Exception", " == " +e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);

        }

    }

    /**
     * Entry point for other screens through the static homeListener, and only the action string is
     * read. READ hides the badge, HOME rebinds the whole screen, and any other value is ignored.
     * Comparisons are case-sensitive, so "home" does nothing, and a null action throws and is
     * caught below.
     */
    @Override
    public void onMenuAction(AppSession session, RechargeBean rechargeBean, String menuAction, String userInput, String updateStatus) {

        try {

            if (menuAction.equals("READ")) {

                notificationBadge.setVisibility(View.INVISIBLE);

            } else if(menuAction.equals("HOME")) {

                // A full rebind: views are looked up again, grids get new adapters and the status
                // request is sent again.
                setupViews();

            }

        }catch (Exception e){
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);

        }

    }

    /**
     * Returns the payment items whose session flags are on, in the order payment, scan-and-pay,
     * money transfer. If a lookup throws partway through, the catch logs it and the items added so
     * far are returned. The list may therefore be partial, but it is never null.
     */
    public List buildPaymentMenu(){

        List menuItems = new ArrayList<>();

        try {

            // One item covers both UPI and gateway payments. The picker it opens lists the
            // individual gateways.
            if (session.isUpiEnabled() || session.isPgEnabled())
                menuItems.add(new MenuTabBean(CID_UPI_PAYMENT, DrawableRes.ic_collect, getResources().getString(ResString.payment), "false"));

            if (session.isScanPayEnabled())
                menuItems.add(new MenuTabBean(CID_SCAN_PAY_NORMAL, DrawableRes.img_scan_pay, getResources().getString(ResString.scan_and_pay), "true"));

            // Added when any of the three transfer flags is on. If only the third flag is on, the
            // item still appears and its picker lists just that provider.
            if (session.isIpayDmtEnabled() || session.isEkoDmtEnabled() || session.isClareDmtEnabled())
                menuItems.add(new MenuTabBean(CID_MONEY_TRANSFER, DrawableRes.img_money_transfer, getResources().getString(ResString.money_transfer), "true"));

        }catch (Exception e){

            Log.e("Exception", " == " +e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);

        }

        return menuItems;

    }

    /**
     * At most two items. The AEPS entry is added when any of four flags is on, and the settlement
     * entry when any of three flags is on.
     */
    public List buildAepsMenu(){

        List menuItems = new ArrayList<>();

        try {

            if (session.isAepsEnabled() || session.isEkoAepsEnabled() || session.isAepsGatewayEnabled() || session.isAadhaarServiceEnabled())
                menuItems.add(new MenuTabBean(CID_PAY_AEPS, DrawableRes.ic_fingerprint, getString(ResString.aeps), "false"));

            if (session.isSettlementEnabled() || session.isEkoSettlementEnabled() || session.isPayoutEnabled())
                menuItems.add(new MenuTabBean(CID_AEPS_SETTLEMENT, DrawableRes.ic_settlement, getString(ResString.aeps_settlement), "false"));

        }catch (Exception e){

            Log.e("Exception", " == " +e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);

        }

        return menuItems;

    }

    /**
     * Adds each recharge item whose flag is on, in display order, and always appends the
     * refresh-balance item last. The recharge grid therefore has at least one item unless an
     * earlier line throws.
     */
    public List buildRechargeMenu(){

        List menuItems = new ArrayList<>();

        try {

            if (session.isMobileRechargeEnabled())
                menuItems.add(new MenuTabBean(CID_MOBILE_RECHARGE, DrawableRes.ic_topup, getResources().getString(ResString.mobile_recharge), "false"));

            if (session.isDthRechargeEnabled())
                menuItems.add(new MenuTabBean(CID_DTH_RECHARGE, DrawableRes.ic_dth, getResources().getString(ResString.dth_recharge), "false"));

            if (session.isPostpaidRechargeEnabled())
                menuItems.add(new MenuTabBean(CID_POSTPAID_RECHARGE, DrawableRes.ic_postpaid, getResources().getString(ResString.postpaid_recharge), "false"));

            if (session.isFastagRechargeEnabled())
                menuItems.add(new MenuTabBean(CID_FASTAG_RECHARGE, DrawableRes.ic_fastag, getResources().getString(ResString.fastag_recharge), "false"));

            if (session.isLandlineRechargeEnabled())
                menuItems.add(new MenuTabBean(CID_LANDLINE_RECHARGE, DrawableRes.ic_landline, getResources().getString(ResString.landline_recharge), "false"));

            // Uses the constant BBPS_TITLE as its label rather than a string resource.
            if (session.isBbpsBillEnabled())
                menuItems.add(new MenuTabBean(CID_FETCH_BILL, DrawableRes.ic_bbps_bill, AppConstants.BBPS_TITLE, "false"));

            if (session.isBrowsePlansEnabled())
                menuItems.add(new MenuTabBean(CID_BROWSE_PLANS, DrawableRes.ic_browse_plans, getResources().getString(ResString.browse_plans), "false"));

            menuItems.add(new MenuTabBean(CID_REFRESH_BALANCE, DrawableRes.ic_refresh, getResources().getString(ResString.refresh_balance), "false"));

        }catch (Exception e){

            Log.e("Exception", " == " +e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);

        }

        return menuItems;

    }

    /**
     * Six flag-gated bill items in a fixed order. With no flags on, the list is empty and
     * setupUtilityGrid hides the utility heading.
     */
    public List buildUtilityMenu(){

        List menuItems = new ArrayList<>();

        try {

            if (session.isWaterBillEnabled())
                menuItems.add(new MenuTabBean(CID_WATER_BILL, DrawableRes.ic_topup, getResources().getString(ResString.water_bills), "false"));

            if (session.isElectricityBillEnabled())
                menuItems.add(new MenuTabBean(CID_ELECTRICITY_BILL, DrawableRes.img_bolt, getResources().getString(ResString.elec_bills), "false"));

            if (session.isBroadbandBillEnabled())
                menuItems.add(new MenuTabBean(CID_BROADBAND_BILL, DrawableRes.ic_broadband, getResources().getString(ResString.broadband_bills), "false"));

            if (session.isLandlineBillEnabled())
                menuItems.add(new MenuTabBean(CID_LANDLINE_BILL, DrawableRes.ic_landline_bill, getResources().getString(ResString.landline_bills), "false"));

            if (session.isGasBillEnabled())
                menuItems.add(new MenuTabBean(CID_GAS_BILL, DrawableRes.ic_piped_gas, getResources().getString(ResString.gas_bills), "false"));

            if (session.isLicBillEnabled())
                menuItems.add(new MenuTabBean(CID_LIC_BILL, DrawableRes.ic_lic_bill, getResources().getString(ResString.lic_payments), "false"));

        }catch (Exception e){

            Log.e("Exception", " == " +e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);

        }

        return menuItems;

    }

    /**
     * Seventeen flag-gated items. The order of the checks below sets their grid positions, and it
     * differs from the numeric id order.
     */
    public List buildFinanceMenu(){

        List menuItems = new ArrayList<>();

        try {

            if (session.isLifeTelEnabled())
                menuItems.add(new MenuTabBean(CID_RECHARGE_LIFE_TEL, DrawableRes.ic_insurance, getResources().getString(ResString.recharge_life_tel), "false"));

            if (session.isEpfEnabled())
                menuItems.add(new MenuTabBean(CID_PAY_EPF, DrawableRes.ic_epf, getResources().getString(ResString.pay_epf), "false"));

            if (session.isNsdlPanEnabled())
                menuItems.add(new MenuTabBean(CID_NSDL_PAN, DrawableRes.ic_pan, getResources().getString(ResString.nsdl_pan), "false"));

            if (session.isIciciLoanEnabled())
                menuItems.add(new MenuTabBean(CID_ICICI_LOAN, DrawableRes.ic_icici, getResources().getString(ResString.icici_loan), "false"));

            if (session.isHclHecEnabled())
                menuItems.add(new MenuTabBean(CID_HCL_HEC, DrawableRes.ic_hcl, getResources().getString(ResString.hcl_hec), "false"));

            if (session.isClfLoanEnabled())
                menuItems.add(new MenuTabBean(CID_CLF_LOAN, DrawableRes.ic_clf, getResources().getString(ResString.clf_loan), "302"));

            if (session.isIflLoanEnabled())
                menuItems.add(new MenuTabBean(CID_IFL_LOAN, DrawableRes.ic_ifl, getResources().getString(ResString.ifl_loan), "false"));

            if (session.isLoanRepayEnabled())
                menuItems.add(new MenuTabBean(CID_LOAN_REPAY, DrawableRes.ic_loan_repayment, getResources().getString(ResString.loan_repay), "false"));

            if (session.isLindeEnabled())
                menuItems.add(new MenuTabBean(CID_LINDE_HEC, DrawableRes.ic_linde, getResources().getString(ResString.linde), "false"));

            if (session.isMagmaHecEnabled())
                menuItems.add(new MenuTabBean(CID_MAGMA_HEC, DrawableRes.ic_magma, getResources().getString(ResString.magma_hec), "false"));

            if (session.isMuthootLoanEnabled())
                menuItems.add(new MenuTabBean(CID_MUTHOOT_LOAN, DrawableRes.ic_mutoot, getResources().getString(ResString.muthoot_loan), "false"));

            if (session.isPecLoanEnabled())
                menuItems.add(new MenuTabBean(CID_PEC_LOAN, DrawableRes.ic_pec, getResources().getString(ResString.pec_loan), "false"));

            if (session.isPnbHecEnabled())
                menuItems.add(new MenuTabBean(CID_PNB_HEC, DrawableRes.ic_pnb, getResources().getString(ResString.pnb_hec), "false"));

            if (session.isShriramCvlEnabled())
                menuItems.add(new MenuTabBean(CID_SHRIRAM_CVL, DrawableRes.ic_shriram, getResources().getString(ResString.shriram_cvl), "false"));

            if (session.isTataHecEnabled())
                menuItems.add(new MenuTabBean(CID_TATA_HEC, DrawableRes.ic_tata, getResources().getString(ResString.tata_hec), "false"));

            if (session.isToyotaCvlEnabled())
                menuItems.add(new MenuTabBean(CID_TOYOTA_CVL, DrawableRes.ic_toyoto, getResources().getString(ResString.toyota_cvl), "false"));

            if (session.isUshareLoanEnabled())
                menuItems.add(new MenuTabBean(CID_USHARE_LOAN, DrawableRes.ic_ushare, getResources().getString(ResString.ushare_loan), "false"));

        }catch (Exception e){

            Log.e("Exception", " == " +e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);

        }

        return menuItems;

    }

    /**
     * Always three items with no flag checks, so the support grid always shows unless a resource
     * lookup throws.
     */
    public List buildSupportMenu(){

        List menuItems = new ArrayList<>();

        try {

            menuItems.add(new MenuTabBean(CID_SUPPORT, DrawableRes.ic_support, getResources().getString(ResString.support), "false"));
            menuItems.add(new MenuTabBean(CID_EMAIL_US, DrawableRes.ic_about, getResources().getString(ResString.emailus), "false"));
            menuItems.add(new MenuTabBean(CID_ABOUT_US, DrawableRes.ic_about, getResources().getString(ResString.aboutus), "false"));

        }catch (Exception e){

            Log.e("Exception", " == " +e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);

        }

        return menuItems;

    }

    /**
     * Inflates the home layout without attaching it to the container, because the fragment manager
     * attaches it, then binds all views before returning.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(LayoutRes.fragment_home, container, false);

        setupViews();

        return rootView;

    }

    /**
     * Dispatches taps from the two views registered in setupViews. Each branch has its own try
     * that logs to logcat only, and the outer try also records to Crashlytics.
     */
    @Override
    public void onClick(View view) {

        try {

            if (view.getId() == ResourceIds.rl_wallet_balance) {

                try {
                    // Forwards a "Menu" action to the static listener set elsewhere. Nothing
                    // happens when that listener is null.
                    if (AppConstants.menuListener != null)
                        AppConstants.menuListener.onMenuAction(session, null, "Menu", "", "");
                } catch (Exception e) {

                    Log.e("Exception", " == " + e);

                }

            } else if (view.getId() == ResourceIds.tv_check_status) {

                try {

                    // Sends the check-status request with a progress dialog, and the reply comes
                    // back to onResult.
                    requestBalanceCheck();

                } catch (Exception e) {

                    Log.e("Exception", " == " + e);

                }

            }

        }catch (Exception e) {

            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);

        }

    }

    /**
     * Single handler for every reply sent with this fragment as listener. It first dismisses the
     * stored progress dialog, then matches the code. ND updates the badge and LAST refreshes the
     * transaction strip. SUCCESS defers to the session, and a failed login logs the user out.
     * 1317, 1282 and 302 open the input dialog, 876 opens KycUpdateActivity, and any other code
     * shows an alert.
     */
    @Override
    public void onResult(String code, String msg) {

        try {

            // Runs before any branch, including the codes that then open a new dialog or leave the
            // screen.
            dismissProgress();

            // Codes are checked in this order and compared case-sensitively. Only the FAILED /
            // LOGIN FAILED pair ignores case. A null code throws here and ends in the catch,
            // after the progress dialog has already been dismissed.
            if(code.equals("ND")){

                // "0" or an empty message hides the badge, and "5" shows it with 5. A non-numeric
                // message such as "abc" makes parseInt throw, so the badge keeps its previous
                // state.
                if(msg.equals("0")){

                    notificationBadge.setVisibility(View.INVISIBLE);

                }else if(!msg.isEmpty()){

                    int count = Integer.parseInt(msg);
                    notificationBadge.setVisibility(View.VISIBLE);
                    notificationBadge.setNumber(count);

                }else{

                    notificationBadge.setVisibility(View.INVISIBLE);

                }

            }else if(code.equals("LAST")) {

                // A fresh adapter over the same static list, so the strip shows whatever
                // ReportStore.lastTenList holds now.
                lastTransactionAdapter = new TransactionAdapter(ReportStore.lastTenList);

                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                lastTransactionsList.setLayoutManager(layoutManager);
                lastTransactionsList.setAdapter(lastTransactionAdapter);

            }else if(code.equals("SUCCESS")) {

                // The session handles success; the fragment itself changes nothing.
                session.handleSuccess(getActivity());

            }else if(code.equalsIgnoreCase("FAILED") && msg.equalsIgnoreCase("LOGIN FAILED")) {

                // Marks the session logged out before leaving. Finishing the host activity after
                // starting the login screen removes it from the back stack, so pressing back from
                // login does not return here.
                session.setLoggedIn(AppConstants.LOGGED_OUT);

                Intent intent = new Intent(getActivity(), LoginPageActivity.class);
                startActivity(intent);
                getActivity().finish();
                getActivity().overridePendingTransition(AnimRes.slide_up, AnimRes.slide_stay);

                Toast.makeText(getActivity(), "" + msg, Toast.LENGTH_LONG).show();

            }else if(code.equals("1317")) {

                // Shows the message in the input dialog, whose verify button sends the entered
                // text back through sendInputRequest.
                showMessageDialog(msg);

            }else if(code.equals("1282")) {

                showMessageDialog(msg);

            }else if(code.equals("876")) {

                // The message is shown centred, then KycUpdateActivity starts with its type extra
                // set to the string "false".
                Toast toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);
                toast.show();

                Intent intent = new Intent(getActivity(), KycUpdateActivity.class);
                intent.putExtra(AppConstants.EXTRA_TYPE, ("false"));
                getActivity().startActivity(intent);

                getActivity().overridePendingTransition(AnimRes.slide_up, AnimRes.slide_stay);

            }else if(!code.equals("302")) {

                // Every remaining code except 302 shows a non-cancelable alert. ERROR gets the
                // localized alert title, while any other code, such as "TIMEOUT", is itself used
                // as the title. The confirm callbacks add nothing beyond the base behaviour.
                if (code.equals("ERROR")) {

                    DialogHelper.with(getActivity())
                            .setType(DialogType.ALERT)
                            .setTitle(getString(ResString.alert_title))
                            .setMessage(msg)
                            .setCancelable(false)
                            .show(new DialogCallback() {

                                @Override
                                public void onConfirm(Dialog dialog) {
                                    super.onConfirm(dialog);

                                }
                            });

                } else {

                    DialogHelper.with(getActivity())
                            .setType(DialogType.ALERT)
                            .setTitle(code)
                            .setMessage(msg)
                            .setCancelable(false)
                            .show(new DialogCallback() {
                                @Override
                                public void onConfirm(Dialog dialog) {
                                    super.onConfirm(dialog);

                                }
                            });

                }

            }else {

                // Code 302 goes to the same input dialog as 1317 and 1282.
                showMessageDialog(msg);

            }

        }catch (Exception e){

            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);

            Log.e("Exception", " == " +e);

        }

    }

    /**
     * The null check covers replies that arrive before any request has created a progress dialog,
     * such as the status reply sent during the first setupViews.
     */
    private void dismissProgress(){

        if(progressDialog != null)
            progressDialog.dismiss();

    }

    /**
     * Shows a progress dialog, then posts the user id and format value to CHECK_STATUS_URL through
     * TransactionListLoader. Without a connection it shows a network alert, sends nothing and
     * creates no dialog.
     */
    private void requestBalanceCheck(){

        try {

            if (AppSession.connectivity.isConnected(getActivity())) {

                // Created before the request is sent, so the dialog already exists when its reply
                // reaches onResult.
                progressDialog = session.createDialog(getActivity(), DialogType.PROGRESS, 0, false);

                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.KEY_USER_ID, session.getUserId());
                params.put(AppConstants.FORMAT_KEY, AppConstants.FORMAT_VALUE);

                TransactionListLoader.getInstance(getActivity())
                        .sendRequest(responseHandler, AppConstants.CHECK_STATUS_URL, params);

            } else {

                session.showAlert(getActivity(), DialogType.ALERT, getString(ResString.alert_title), getString(ResString.network_error));

            }

        }catch (Exception e){

            Log.e("Exception", " == " +e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);

        }

    }

    /**
     * Shows message as a prompt with an input field. The dialog is not cancelable, so only its two
     * buttons close it.
     */
    private void showMessageDialog(String message) {

        try {

            Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setContentView(LayoutRes.dialog_input);

            // The message goes into the dialog text, and the input field starts empty.
            TextView textMsg = dialog.findViewById(ResourceIds.tv_message);

            textMsg.setText(message);

            EditText editInput = dialog.findViewById(ResourceIds.input_otp);

            // The btn_submit button only closes the dialog. Input is sent only by the separate
            // verify button.
            Button closeBtn = dialog.findViewById(ResourceIds.btn_submit);
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();

                }
            });

            Button verifyBtn = dialog.findViewById(ResourceIds.btn_verify_otp);
            verifyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Input is sent only when it has at least two characters after trimming. " 7 "
                    // is ignored and the dialog stays open, while "12" is sent. The dialog closes
                    // before the request starts. The reply comes back through onResult and
                    // may open this dialog again.
                    if(editInput.getText().toString().trim().length()>1) {

                        dialog.dismiss();
                        sendInputRequest(editInput.getText().toString().trim());

                    }

                }
            });

            dialog.show();

        }catch (Exception e){

            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();

        }

    }

    /**
     * Sends the trimmed input with the user id to INPUT_URL. The reply is handled in
     * onResult.
     */
    private void sendInputRequest(String input){

        try {

            if (AppSession.connectivity.isConnected(getActivity())) {

                // The progress dialog shown here is dismissed by onResult when the reply arrives.
                progressDialog = session.createDialog(getActivity(), DialogType.PROGRESS, 0, false);

                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.KEY_USER_ID, session.getUserId());
                params.put(AppConstants.INPUT_KEY, input);
                params.put(AppConstants.FORMAT_KEY, AppConstants.FORMAT_VALUE);

                PaymentApi.getInstance(getActivity())
                        .request(responseHandler, AppConstants.INPUT_URL, params);

            } else {

                session.showAlert(getActivity(), DialogType.ALERT, getString(ResString.alert_title), getString(ResString.network_error));

            }

        }catch (Exception e){

            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();

        }

    }

    /**
     * Posts the user id and format value to WALLET_URL through WalletApi, with a progress dialog.
     * It is called from the AEPS picker when the account is not yet activated, and onResult
     * handles the reply like any other.
     */
    private void requestWalletBalance(){

        try {

            if (AppSession.connectivity.isConnected(getActivity())) {

                progressDialog = session.createDialog(getActivity(), DialogType.PROGRESS, 0, false);

                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.KEY_USER_ID, session.getUserId());
                params.put(AppConstants.FORMAT_KEY, AppConstants.FORMAT_VALUE);

                WalletApi.getInstance(getActivity())
                        .request(responseHandler, AppConstants.WALLET_URL, params);

            } else {

                session.showAlert(getActivity(), DialogType.ALERT, getString(ResString.alert_title), getString(ResString.network_error));

            }

        }catch (Exception e){

            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == "+e);

        }

    }

    /**
     * Same shape as requestWalletBalance, but it goes through BalanceRequester to
     * BANK_BALANCE_URL. It is triggered by the refresh area in the header.
     */
    private void requestBankBalance(){

        try {

            if (AppSession.connectivity.isConnected(getActivity())) {

                progressDialog = session.createDialog(getActivity(), DialogType.PROGRESS, 0, false);

                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.KEY_USER_ID, session.getUserId());
                params.put(AppConstants.FORMAT_KEY, AppConstants.FORMAT_VALUE);

                BalanceRequester.getInstance(getActivity())
                        .request(responseHandler, AppConstants.BANK_BALANCE_URL, params);

            } else {

                session.showAlert(getActivity(), DialogType.ALERT, getString(ResString.alert_title), getString(ResString.network_error));

            }

        }catch (Exception e){

            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == "+e);

        }

    }

    /**
     * Creates no progress dialog, so onResult has nothing of its own to dismiss for this request.
     * Without a connection the network alert appears, and the payment picker still opens
     * afterwards because the caller does not check the outcome.
     */
    public final void requestAccountStatus(){

        try {

            if (AppSession.connectivity.isConnected(getActivity())) {

                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.KEY_USER_ID, session.getUserId());
                params.put(AppConstants.FORMAT_KEY, AppConstants.FORMAT_VALUE);

                AccountApi.getInstance(getActivity())
                        .request(null, AppConstants.ACCOUNT_URL, params);

            } else {

                session.showAlert(getActivity(), DialogType.ALERT, getString(ResString.alert_title), getString(ResString.network_error));

            }

        }catch (Exception e){

            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == "+e);

        }

    }

    /**
     * Runs on every setupViews and creates no progress dialog. Its reply still passes through
     * onResult, which dismisses whatever progress dialog is stored at that moment. Without a
     * connection, a network alert is shown while the view is still being created.
     */
    public final void requestStatusCheck(){

        try {

            if (AppSession.connectivity.isConnected(getActivity())) {

                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.KEY_USER_ID, session.getUserId());
                params.put(AppConstants.FORMAT_KEY, AppConstants.FORMAT_VALUE);

                NotificationFetcher.getInstance(getActivity())
                        .request(responseHandler, AppConstants.STATUS_URL, params);

            } else {

                session.showAlert(getActivity(), DialogType.ALERT, getString(ResString.alert_title), getString(ResString.network_error));

            }

        }catch (Exception e){

            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == "+e);

        }

    }

    /**
     * Opens a cancelable picker with at most one AEPS entry, tab id 1, added when its session flag
     * is on. Tapping it either sends a wallet request or starts the AEPS SDK's splash screen with
     * a built configuration. The dialog closes after any tap.
     */
    public final void showAepsDialog(){

        try {

            Dialog dialog = new Dialog(requireActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // requireNonNull makes a missing window fail here with a clear exception. The
            // transparent background lets the layout's own shape show through.
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setContentView(LayoutRes.items_bank_detail_recycler);

            GridView tabGrid = dialog.findViewById(ResourceIds.items_bank_recycler);
            BaseTabAdapter tabAdapter;

            List tabItems = new ArrayList<>();

            // The tab's name and description come from the session's provider config. With the
            // flag off, the grid has no items.
            if(session.isEkoAepsEnabled()) {

                tabItems.add(new TabBean(1, DrawableRes.ic_fingerprint, session.getEkoConfig().getAepsname(),session.getEkoConfig().getAepsdesc(), "#eef5ff"));

            }

            tabAdapter = new TabGridAdapter(getActivity(), tabItems, "0");
            tabAdapter.notifyDataSetChanged();
            tabGrid.setAdapter(tabAdapter);

            tabGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Positions index directly into tabItems, the same list given to the adapter,
                    // so no rebuild is needed as in the main grids.
                    long tabId = ((TabBean) tabItems.get(position)).getId();

                    if (tabId == 1) {

                        // Accounts not yet activated for AEPS get a wallet request instead of the
                        // SDK. The reply is handled in onResult.
                        if (!session.isAepsActivated()){

                            requestWalletBalance();

                        }else {

                            // Service order is cash withdrawal, Aadhaar pay if enabled, balance
                            // enquiry, mini statement, then authenticate if enabled. With both
                            // optional flags off the SDK gets three services; with both on it gets
                            // five.
                            ArrayList tabServiceItems = new ArrayList<>();

                            tabServiceItems.add(MenuAction.CASH_WITHDRAWAL);

                            if (session.isAadharPayEnabled()) {
                                tabServiceItems.add(MenuAction.AADHAR_PAY);
                            }

                            tabServiceItems.add(MenuAction.BALANCE_ENQUIRY);
                            tabServiceItems.add(MenuAction.MINI_STATEMENT);

                            if (session.isAuthenticateEnabled()) {
                                tabServiceItems.add(MenuAction.AUTHENTICATE);
                            }

                            AepsConfiguration.Builder aepsConfig = new AepsConfiguration.Builder()
                                    .doRootCheck(false)
                                    .doTestDeviceCheck(false)
                                    .doVersionCheck(false)
                                    .provider(Provider.EKO)
                                    .menus(tabServiceItems)
                                    .sslPinning(new SslPinningConfiguration(false, AppConstants.BASE_URL.replace("https://", ""), Collections.singletonList("")))
                                    .retailerDetail(new RetailerDetail(session.getUserId(), session.getUserKey()));

                            // The SDK screen starts with the built configuration, and the picker
                            // is then dismissed below whatever the outcome.
                            SplashActivity.Companion.start(getActivity(), aepsConfig.build());

                        }

                    }

                    dialog.dismiss();

                }

            });

            dialog.show();

        }catch (Exception e){

            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " +e);

        }

    }

    /**
     * Uses the same dialog layout as the AEPS picker, with at most one entry, tab id 1, added when
     * that provider's settlement flag is on. Tapping it starts EkoSettlementActivity, and any tap
     * closes the dialog.
     */
    public final void showSettlementDialog(){

        try {

            Dialog dialog = new Dialog(requireActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setContentView(LayoutRes.items_bank_detail_recycler);

            GridView tabGrid = dialog.findViewById(ResourceIds.items_bank_recycler);
            BaseTabAdapter tabAdapter;

            List tabItems = new ArrayList<>();

            if(session.isEkoSettlementEnabled()) {

                tabItems.add(new TabBean(1, DrawableRes.ic_settlement, session.getEkoConfig().getSettlementname(),session.getEkoConfig().getSettlementnamedesc(), "#eef5ff"));

            }

            tabAdapter = new TabGridAdapter(getActivity(), tabItems, "0");
            tabAdapter.notifyDataSetChanged();
            tabGrid.setAdapter(tabAdapter);

            tabGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    long tabId = ((TabBean) tabItems.get(position)).getId();

                    if (tabId == 1) {

                        Intent intent = new Intent(getActivity(), EkoSettlementActivity.class);
                        requireActivity().startActivity(intent);

                        requireActivity().overridePendingTransition(AnimRes.slide_up, AnimRes.slide_stay);

                    }

                    dialog.dismiss();

                }

            });

            dialog.show();

        }catch (Exception e){

            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " +e);

        }

    }

    /**
     * Lists payment gateways as tabs, each needing both its group flag and an active gateway key.
     * The first four tabs need the UPI flag and the last two need the gateway-payment flag. Tabs
     * appear in the order of the checks below, not by tab id: 7, 1, 4, 10, 11, 12.
     */
    public final void showUpiPaymentDialog(){

        try {

            Dialog dialog = new Dialog(requireActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setContentView(LayoutRes.items_bank_detail_recycler);

            GridView tabGrid = dialog.findViewById(ResourceIds.items_bank_recycler);
            BaseTabAdapter tabAdapter;

            List tabItems = new ArrayList<>();

            // With the UPI flag on but none of its four gateway keys active, none of the first
            // four tabs is added.
            if(session.isUpiEnabled()) {

                if(session.isGatewayActive("payumoney")) {

                    tabItems.add(new TabBean(7, DrawableRes.ic_upi, session.getPayuName(), session.getPayuDesc(), "#eef5ff"));

                }

            }

            if(session.isUpiEnabled()) {

                if(session.isGatewayActive("icici")) {

                    tabItems.add(new TabBean(1, DrawableRes.ic_upi, session.getIciciName(), session.getIciciDesc(), "#eef5ff"));

                }

            }

            if(session.isUpiEnabled()) {

                if(session.isGatewayActive("mrobo")) {

                    tabItems.add(new TabBean(4, DrawableRes.ic_upi, session.getMroboName(), session.getMroboDesc(), "#eef5ff"));

                }

            }

            if(session.isUpiEnabled()) {

                if(session.isGatewayActive("airpay")) {

                    tabItems.add(new TabBean(10, DrawableRes.ic_upi, session.getAirpayName(), session.getAirpayDesc(), "#eef5ff"));

                }

            }

            // These two tabs depend on isPgEnabled instead of isUpiEnabled. The payment grid item
            // appears when either flag is on, so this picker can open with no tabs when no gateway
            // is active.
            if(session.isPgEnabled()) {

                if(session.isGatewayActive("phonepepg")) {

                    tabItems.add(new TabBean(11, DrawableRes.ic_upi, session.getPhonepeName(), session.getPhonepeDesc(), "#eef5ff"));

                }

            }

            if(session.isPgEnabled()) {

                if(session.isGatewayActive("cashfreepg")) {

                    tabItems.add(new TabBean(12, DrawableRes.ic_upi, session.getCashfreeName(), session.getCashfreeDesc(), "#eef5ff"));

                }

            }

            tabAdapter = new TabGridAdapter(getActivity(), tabItems, "0");
            tabAdapter.notifyDataSetChanged();
            tabGrid.setAdapter(tabAdapter);

            tabGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // The id, not the position, chooses the activity. If only the gateways for ids
                    // 1 and 11 are active, position 1 holds id 11 and starts that id's activity.
                    long tabId = ((TabBean) tabItems.get(position)).getId();

                    if (tabId == 1) {

                        Intent intent = new Intent(getActivity(), UsingUPIActivity.class);
                        requireActivity().startActivity(intent);

                        requireActivity().overridePendingTransition(AnimRes.slide_up, AnimRes.slide_stay);

                    } else if (tabId == 2) {

                        dialog.dismiss();

                    } else if (tabId == 3) {

                        dialog.dismiss();

                    } else if (tabId == 4) {

                        Intent intent = new Intent(getActivity(), UsingMobRobUPIActivity.class);
                        requireActivity().startActivity(intent);

                        requireActivity().overridePendingTransition(AnimRes.slide_up, AnimRes.slide_stay);

                    }  else if (tabId == 5) {

                        Intent intent = new Intent(getActivity(), UsingMobRobIntentUPIActivity.class);
                        requireActivity().startActivity(intent);

                        requireActivity().overridePendingTransition(AnimRes.slide_up, AnimRes.slide_stay);

                    } else if (tabId == 6) {

                        dialog.dismiss();

                    } else if (tabId == 7) {

                        Intent intent = new Intent(getActivity(), UsingUPIPayuActivity.class);
                        requireActivity().startActivity(intent);

                        requireActivity().overridePendingTransition(AnimRes.slide_up, AnimRes.slide_stay);

                    } else if (tabId == 8) {

                        Intent intent = new Intent(getActivity(), AcceptPaymentActivity.class);
                        requireActivity().startActivity(intent);

                        requireActivity().overridePendingTransition(AnimRes.slide_up, AnimRes.slide_stay);

                    } else if (tabId == 9) {

                        Intent intent = new Intent(getActivity(), AcceptPaymentPayuActivity.class);
                        requireActivity().startActivity(intent);

                        requireActivity().overridePendingTransition(AnimRes.slide_up, AnimRes.slide_stay);

                    } else if (tabId == 10) {

                        Intent intent = new Intent(getActivity(), UsingUPIAirpayActivity.class);
                        requireActivity().startActivity(intent);

                        requireActivity().overridePendingTransition(AnimRes.slide_up, AnimRes.slide_stay);

                    } else if (tabId == 11) {

                        Intent intent = new Intent(getActivity(), PhonePePgActivity.class);
                        requireActivity().startActivity(intent);

                        requireActivity().overridePendingTransition(AnimRes.slide_up, AnimRes.slide_stay);

                    } else if (tabId == 12) {

                        // The only branch that adds an extra, a mode of "intent", and the only one
                        // that uses the slide_in animation instead of slide_up.
                        Intent intent = new Intent(requireActivity(), CashFreePgActivity.class);
                        intent.putExtra(AppConstants.EXTRA_MODE, "intent");
                        requireActivity().startActivity(intent);

                        requireActivity().overridePendingTransition(AnimRes.slide_in, AnimRes.slide_stay);

                    }

                    // Runs after every branch, so the picker closes after each tap. Branches that
                    // already dismissed make this a second call, which has no further effect.
                    dialog.dismiss();

                }

            });

            dialog.show();

        }catch (Exception e){

            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " +e);

        }

    }

    /**
     * Lists the enabled money transfer providers as tabs 1 to 3, with titles and messages from
     * each provider's session config. Tab 1 chooses between the transfer and KYC screens from two
     * session flags, while tabs 2 and 3 start their activities directly. Any tap closes the
     * dialog.
     */
    public final void showMoneyTransferDialog(){

        try {

            Dialog dialog = new Dialog(requireActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setContentView(LayoutRes.items_bank_detail_recycler);

            GridView tabGrid = dialog.findViewById(ResourceIds.items_bank_recycler);
            BaseTabAdapter tabAdapter;

            List tabItems = new ArrayList<>();

            if(session.isIpayDmtEnabled()) {

                tabItems.add(new TabBean(1, DrawableRes.ic_send_money, session.getIpayConfig().getName(), session.getIpayConfig().getDisplaymessage(), "#eef5ff"));

            }

            if(session.isEkoDmtEnabled()) {

                tabItems.add(new TabBean(2, DrawableRes.ic_send_money, session.getEkoConfig().getName(), session.getEkoConfig().getDisplaymessage(), "#eef5ff"));

            }

            if(session.isClareDmtEnabled()) {

                tabItems.add(new TabBean(3, DrawableRes.ic_send_money, session.getClareConfig().getName(), session.getClareConfig().getDisplaymessage(), "#eef5ff"));

            }

            tabAdapter = new TabGridAdapter(getActivity(), tabItems, "0");
            tabAdapter.notifyDataSetChanged();
            tabGrid.setAdapter(tabAdapter);

            tabGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    long tabId = ((TabBean) tabItems.get(position)).getId();

                    if (tabId == 1) {

                        // Records the chosen transfer mode in the session before either screen
                        // opens, so the mode is set whichever one starts.
                        session.setMoneyTransferMode(AppConstants.IPAY_MODE);

                        Intent intent;

                        // Only a required KYC that is not yet done leads to KYCIPayActivity. A
                        // required and completed KYC, or no KYC requirement at all, leads to
                        // MoneyIPayActivity.
                        if (session.isIpayKycRequired()) {

                            if (session.isIpayKycDone()) {
                                intent = new Intent(requireActivity(), MoneyIPayActivity.class);
                            } else {
                                intent = new Intent(requireActivity(), KYCIPayActivity.class);
                            }

                        } else {

                            intent = new Intent(requireActivity(), MoneyIPayActivity.class);
                        }

                        requireActivity().startActivity(intent);

                        requireActivity().overridePendingTransition(AnimRes.slide_up, AnimRes.slide_stay);

                    } else if (tabId == 2) {

                        Intent intent = new Intent(requireActivity(), EkoMoneyActivity.class);
                        requireActivity().startActivity(intent);

                        requireActivity().overridePendingTransition(AnimRes.slide_up, AnimRes.slide_stay);

                    } else if (tabId == 3) {

                        Intent intent = new Intent(requireActivity(), ClareMoneyActivity.class);
                        requireActivity().startActivity(intent);

                        requireActivity().overridePendingTransition(AnimRes.slide_up, AnimRes.slide_stay);

                    }

                    dialog.dismiss();

                }

            });

            dialog.show();

        }catch (Exception e){

            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " +e);

        }

    }

    /**
     * A non-static inner class, because rows read the fragment's session. It stores the list it
     * is given, not a copy, and shows one horizontal card per entry.
     */
    public class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.TransactionViewHolder> {

        /**
         * The same list object passed to the constructor, normally ReportStore.lastTenList.
         * Entries are cast to LastTenBean at bind time.
         */
        public List transactions;

        /**
         * Looks up the row's views once, when the holder is created, so binding does not search
         * the layout again.
         */
        public class TransactionViewHolder extends RecyclerView.ViewHolder {

            public TextView providerText,numberText,statusText,dateText,amountText;
            public ImageView providerLogo;
            public ProgressBar progressBar;

            public TransactionViewHolder(View v){
                super(v);

                progressBar = v.findViewById(ResourceIds.progress_circular);
                numberText = v.findViewById(ResourceIds.tv_number);
                amountText = v.findViewById(ResourceIds.tv_amount);
                statusText = v.findViewById(ResourceIds.tv_status);
                providerLogo = v.findViewById(ResourceIds.img_service_logo);
                providerText = v.findViewById(ResourceIds.tv_provider_name);
                dateText = v.findViewById(ResourceIds.tv_date);

            }

        }

        public TransactionAdapter(List transactions) {

            this.transactions = transactions;

        }

        /**
         * Inflates the card against the parent for layout params without attaching it, as
         * RecyclerView requires.
         */
        @Override
        public TransactionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View recRow = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.item_last_transaction, parent, false);

            return new TransactionViewHolder(recRow);

        }

        /**
         * Binds one card per entry. The status sets the text colour and whether the spinner shows:
         * success, refund and failed use their colour constants with the spinner hidden, pending
         * shows it, and any other status is black. Each branch fills the remaining fields the same
         * way. A failure outside the date step, such as a null status or a non-numeric amount, is
         * logged and leaves the recycled card showing its previous content.
         */
        @Override
        public void onBindViewHolder(final TransactionViewHolder holder, int position) {

            try {

                // With an empty list getItemCount is zero and no bind happens, so this check
                // matters only if the list is emptied between counting and binding.
                if(!transactions.isEmpty()) {

                    if(((LastTenBean) transactions.get(position)).getStatus().equals(AppConstants.STATUS_SUCCESS)){

                        holder.progressBar.setVisibility(View.GONE);

                        // The amount string is parsed and printed back as a double, so "50" shows
                        // as "50.0" and "12.5" as "12.5".
                        holder.amountText.setText(Double.valueOf(((LastTenBean) transactions.get(position)).getAmt()).toString());
                        holder.numberText.setText(((LastTenBean) transactions.get(position)).getMn());
                        holder.statusText.setText(((LastTenBean) transactions.get(position)).getStatus());
                        holder.statusText.setTextColor(Color.parseColor(AppConstants.SUCCESS_COLOR));
                        holder.providerText.setText(((LastTenBean) transactions.get(position)).getProvidername());

                        // The logo URL joins the session's base URL, image path, provider name and
                        // IMAGE_EXTENSION with nothing between them, and a provider name with
                        // spaces goes in unchanged. Picasso loads the image asynchronously into
                        // the reused view.
                        String logoUrl = session.getBaseUrl()+session.getImagePath()+((LastTenBean) transactions.get(position)).getProvidername()+AppConstants.IMAGE_EXTENSION;

                        Picasso.get().load(logoUrl).into(holder.providerLogo);

                        try {

                            // A timestamp equal to EMPTY_TIMESTAMP is shown as is. Any other value
                            // is parsed and reformatted by DateUtils, and a parse failure falls
                            // back to the raw text in the catch below.
                            if (!((LastTenBean) transactions.get(position)).getTimestamp().equals(AppConstants.EMPTY_TIMESTAMP)){

                                Date dateTransaction = (DateUtils.parse(((LastTenBean) transactions.get(position)).getTimestamp()));
                                holder.dateText.setText(DateUtils.format(dateTransaction));

                            }else{

                                holder.dateText.setText(((LastTenBean) transactions.get(position)).getTimestamp());

                            }

                        }catch (Exception e){

                            Log.e("Exception", " == " +e);
                            holder.dateText.setText(((LastTenBean) transactions.get(position)).getTimestamp());
                            FirebaseCrashlytics.getInstance().recordException(e);

                        }

                    }else if(((LastTenBean) transactions.get(position)).getStatus().equals(AppConstants.STATUS_PENDING)){

                        // Pending entries show the spinner and every other branch hides it. Each
                        // branch has to set it because card views are reused across rows.
                        holder.progressBar.setVisibility(View.VISIBLE);

                        holder.amountText.setText(Double.valueOf(((LastTenBean) transactions.get(position)).getAmt()).toString());
                        holder.numberText.setText(((LastTenBean) transactions.get(position)).getMn());
                        holder.statusText.setText(((LastTenBean) transactions.get(position)).getStatus());
                        holder.statusText.setTextColor(Color.parseColor(AppConstants.PENDING_COLOR));
                        holder.providerText.setText(((LastTenBean) transactions.get(position)).getProvidername());

                        String logoUrl = session.getBaseUrl()+session.getImagePath()+((LastTenBean) transactions.get(position)).getProvidername()+AppConstants.IMAGE_EXTENSION;
                        Picasso.get().load(logoUrl).into(holder.providerLogo);

                        try {

                            if (!((LastTenBean) transactions.get(position)).getTimestamp().equals(AppConstants.EMPTY_TIMESTAMP)){

                                Date dateTransaction = (DateUtils.parse(((LastTenBean) transactions.get(position)).getTimestamp()));
                                holder.dateText.setText(DateUtils.format(dateTransaction));

                            }else{

                                holder.dateText.setText(((LastTenBean) transactions.get(position)).getTimestamp());

                            }

                        }catch (Exception e){

                            Log.e("Exception", " == " +e);
                            holder.dateText.setText(((LastTenBean) transactions.get(position)).getTimestamp());
                            FirebaseCrashlytics.getInstance().recordException(e);

                        }

                    }else if(((LastTenBean) transactions.get(position)).getStatus().equals(AppConstants.STATUS_REFUND)){

                        holder.progressBar.setVisibility(View.GONE);

                        holder.numberText.setText(((LastTenBean) transactions.get(position)).getMn());
                        holder.amountText.setText(Double.valueOf(((LastTenBean) transactions.get(position)).getAmt()).toString());
                        holder.statusText.setText(((LastTenBean) transactions.get(position)).getStatus());
                        holder.statusText.setTextColor(Color.parseColor(AppConstants.REFUND_COLOR));
                        holder.providerText.setText(((LastTenBean) transactions.get(position)).getProvidername());

                        String logoUrl = session.getBaseUrl()+session.getImagePath()+((LastTenBean) transactions.get(position)).getProvidername()+AppConstants.IMAGE_EXTENSION;
                        Picasso.get().load(logoUrl).into(holder.providerLogo);

                        try {

                            if (!((LastTenBean) transactions.get(position)).getTimestamp().equals(AppConstants.EMPTY_TIMESTAMP)){

                                Date dateTransaction = (DateUtils.parse(((LastTenBean) transactions.get(position)).getTimestamp()));
                                holder.dateText.setText(DateUtils.format(dateTransaction));

                            }else{

                                holder.dateText.setText(((LastTenBean) transactions.get(position)).getTimestamp());

                            }

                        }catch (Exception e){

                            Log.e("Exception", " == " +e);
                            holder.dateText.setText(((LastTenBean) transactions.get(position)).getTimestamp());
                            FirebaseCrashlytics.getInstance().recordException(e);

                        }

                    }else if(((LastTenBean) transactions.get(position)).getStatus().equals(AppConstants.STATUS_FAILED)){

                        holder.progressBar.setVisibility(View.GONE);

                        holder.numberText.setText(((LastTenBean) transactions.get(position)).getMn());
                        holder.amountText.setText(Double.valueOf(((LastTenBean) transactions.get(position)).getAmt()).toString());
                        holder.statusText.setText(((LastTenBean) transactions.get(position)).getStatus());
                        holder.statusText.setTextColor(Color.parseColor(AppConstants.FAILED_COLOR));
                        holder.providerText.setText(((LastTenBean) transactions.get(position)).getProvidername());

                        String logoUrl = session.getBaseUrl()+session.getImagePath()+((LastTenBean) transactions.get(position)).getProvidername()+AppConstants.IMAGE_EXTENSION;
                        Picasso.get().load(logoUrl).into(holder.providerLogo);

                        try {

                            if (!((LastTenBean) transactions.get(position)).getTimestamp().equals(AppConstants.EMPTY_TIMESTAMP)){

                                Date dateTransaction = (DateUtils.parse(((LastTenBean) transactions.get(position)).getTimestamp()));
                                holder.dateText.setText(DateUtils.format(dateTransaction));

                            }else{

                                holder.dateText.setText(((LastTenBean) transactions.get(position)).getTimestamp());

                            }

                        }catch (Exception e){

                            Log.e("Exception", " == " +e);
                            holder.dateText.setText(((LastTenBean) transactions.get(position)).getTimestamp());
                            FirebaseCrashlytics.getInstance().recordException(e);

                        }

                    }else {

                        holder.progressBar.setVisibility(View.GONE);

                        holder.amountText.setText(Double.valueOf(((LastTenBean) transactions.get(position)).getAmt()).toString());
                        holder.numberText.setText(((LastTenBean) transactions.get(position)).getMn());
                        holder.statusText.setText(((LastTenBean) transactions.get(position)).getStatus());
                        // Statuses outside the four constants are shown in plain black, with the
                        // spinner hidden.
                        holder.statusText.setTextColor(Color.BLACK);
                        holder.providerText.setText(((LastTenBean) transactions.get(position)).getProvidername());

                        String logoUrl = session.getBaseUrl()+session.getImagePath()+((LastTenBean) transactions.get(position)).getProvidername()+AppConstants.IMAGE_EXTENSION;
                        Picasso.get().load(logoUrl).into(holder.providerLogo);

                        try {

                            if (!((LastTenBean) transactions.get(position)).getTimestamp().equals(AppConstants.EMPTY_TIMESTAMP)){

                                Date dateTransaction = (DateUtils.parse(((LastTenBean) transactions.get(position)).getTimestamp()));
                                holder.dateText.setText(DateUtils.format(dateTransaction));

                            }else{

                                holder.dateText.setText(((LastTenBean) transactions.get(position)).getTimestamp());

                            }

                        }catch (Exception e){

                            Log.e("Exception", " == " +e);
                            holder.dateText.setText(((LastTenBean) transactions.get(position)).getTimestamp());
                            FirebaseCrashlytics.getInstance().recordException(e);

                        }

                    }

                }

            }catch (Exception e){

                Log.e("Exception", " == " +e);
                FirebaseCrashlytics.getInstance().recordException(e);

            }

        }

        @Override
        public int getItemCount() {

            // Reads the current size of the shared list. The strip is redrawn only when the
            // adapter is notified or replaced, as onResult does for LAST.
            return transactions.size();

        }

    }

}
