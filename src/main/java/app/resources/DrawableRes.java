/*
 * Gathers the drawable resource ids the screens use, each read from the generated R class, so code
 * refers to images through this one class. Most constants keep the resource's own name, but some
 * are renamed in camel case or upper case. Deleting or renaming a drawable file removes its R
 * field and breaks compilation here. The values are ids, not images, and must be resolved through
 * a Context or passed to calls such as setImageResource.
 */
package app.resources;

/**
 * The drawables the screens show.
 */
public class DrawableRes {

    /**
     * Upper-case names here map to lower-case files, so search for icon_confirm, not ICON_CONFIRM,
     * to find the image.
     */
    public static final int ICON_CONFIRM = com.norbemex.manrecharge.R.drawable.icon_confirm;
    public static final int ICON_SUCCESS = com.norbemex.manrecharge.R.drawable.icon_success;
    public static final int NAVIGATION_ICON = com.norbemex.manrecharge.R.drawable.navigation_icon;
    /**
     * TAB_SELECTED and bg_tab_selected, and likewise their unselected partners, point at different
     * files; swapping one constant for the other changes which image is drawn.
     */
    public static final int TAB_SELECTED = com.norbemex.manrecharge.R.drawable.tab_selected;
    public static final int TAB_UNSELECTED = com.norbemex.manrecharge.R.drawable.tab_unselected;
    public static final int back_icon = com.norbemex.manrecharge.R.drawable.back_icon;
    public static final int bg_tab_selected = com.norbemex.manrecharge.R.drawable.bg_tab_selected;
    public static final int bg_tab_unselected = com.norbemex.manrecharge.R.drawable.bg_tab_unselected;
    /**
     * The Java name is camel case while the file is button_disabled; the same holds for
     * buttonEnabled.
     */
    public static final int buttonDisabled = com.norbemex.manrecharge.R.drawable.button_disabled;
    public static final int buttonEnabled = com.norbemex.manrecharge.R.drawable.button_enabled;
    public static final int ic_about = com.norbemex.manrecharge.R.drawable.ic_about;
    public static final int ic_back = com.norbemex.manrecharge.R.drawable.ic_back;
    /**
     * The ic_ constants up to ic_verify each map to a file of exactly the same name, so the
     * resource name can be used to search.
     */
    public static final int ic_bbps_bill = com.norbemex.manrecharge.R.drawable.ic_bbps_bill;
    public static final int ic_broadband = com.norbemex.manrecharge.R.drawable.ic_broadband;
    public static final int ic_browse_plans = com.norbemex.manrecharge.R.drawable.ic_browse_plans;
    public static final int ic_clf = com.norbemex.manrecharge.R.drawable.ic_clf;
    public static final int ic_collect = com.norbemex.manrecharge.R.drawable.ic_collect;
    public static final int ic_dth = com.norbemex.manrecharge.R.drawable.ic_dth;
    public static final int ic_epf = com.norbemex.manrecharge.R.drawable.ic_epf;
    public static final int ic_fastag = com.norbemex.manrecharge.R.drawable.ic_fastag;
    public static final int ic_fingerprint = com.norbemex.manrecharge.R.drawable.ic_fingerprint;
    public static final int ic_hcl = com.norbemex.manrecharge.R.drawable.ic_hcl;
    public static final int ic_icici = com.norbemex.manrecharge.R.drawable.ic_icici;
    public static final int ic_ifl = com.norbemex.manrecharge.R.drawable.ic_ifl;
    public static final int ic_insurance = com.norbemex.manrecharge.R.drawable.ic_insurance;
    public static final int ic_landline = com.norbemex.manrecharge.R.drawable.ic_landline;
    public static final int ic_landline_bill = com.norbemex.manrecharge.R.drawable.ic_landline_bill;
    public static final int ic_lic_bill = com.norbemex.manrecharge.R.drawable.ic_lic_bill;
    public static final int ic_linde = com.norbemex.manrecharge.R.drawable.ic_linde;
    public static final int ic_loan_repayment = com.norbemex.manrecharge.R.drawable.ic_loan_repayment;
    public static final int ic_magma = com.norbemex.manrecharge.R.drawable.ic_magma;
    public static final int ic_mutoot = com.norbemex.manrecharge.R.drawable.ic_mutoot;
    public static final int ic_pan = com.norbemex.manrecharge.R.drawable.ic_pan;
    public static final int ic_pec = com.norbemex.manrecharge.R.drawable.ic_pec;
    public static final int ic_pin_dialog = com.norbemex.manrecharge.R.drawable.ic_pin_dialog;
    public static final int ic_piped_gas = com.norbemex.manrecharge.R.drawable.ic_piped_gas;
    public static final int ic_pnb = com.norbemex.manrecharge.R.drawable.ic_pnb;
    public static final int ic_postpaid = com.norbemex.manrecharge.R.drawable.ic_postpaid;
    public static final int ic_refresh = com.norbemex.manrecharge.R.drawable.ic_refresh;
    public static final int ic_send_money = com.norbemex.manrecharge.R.drawable.ic_send_money;
    public static final int ic_settlement = com.norbemex.manrecharge.R.drawable.ic_settlement;
    public static final int ic_shriram = com.norbemex.manrecharge.R.drawable.ic_shriram;
    /**
     * Like every drawable here, this is only an id; nothing in this class checks that the image
     * fits the view that shows it.
     */
    public static final int ic_slip_placeholder = com.norbemex.manrecharge.R.drawable.ic_slip_placeholder;
    public static final int ic_support = com.norbemex.manrecharge.R.drawable.ic_support;
    public static final int ic_tata = com.norbemex.manrecharge.R.drawable.ic_tata;
    public static final int ic_topup = com.norbemex.manrecharge.R.drawable.ic_topup;
    public static final int ic_toyoto = com.norbemex.manrecharge.R.drawable.ic_toyoto;
    public static final int ic_upi = com.norbemex.manrecharge.R.drawable.ic_upi;
    public static final int ic_ushare = com.norbemex.manrecharge.R.drawable.ic_ushare;
    public static final int ic_verify = com.norbemex.manrecharge.R.drawable.ic_verify;
    public static final int img_bolt = com.norbemex.manrecharge.R.drawable.img_bolt;
    public static final int img_money_transfer = com.norbemex.manrecharge.R.drawable.img_money_transfer;
    public static final int img_scan_pay = com.norbemex.manrecharge.R.drawable.img_scan_pay;
    /**
     * The file is location_icon; only the Java name is camel case.
     */
    public static final int locationIcon = com.norbemex.manrecharge.R.drawable.location_icon;
    public static final int navigation_back = com.norbemex.manrecharge.R.drawable.navigation_back;
    /**
     * selected_tab_background and tab_selected_background, and likewise the unselected pair, are
     * four separate files, so each name must match the intended image exactly.
     */
    public static final int selected_tab_background = com.norbemex.manrecharge.R.drawable.selected_tab_background;
    public static final int tab_selected_background = com.norbemex.manrecharge.R.drawable.tab_selected_background;
    public static final int tab_unselected_background = com.norbemex.manrecharge.R.drawable.tab_unselected_background;
    public static final int unselected_tab_background = com.norbemex.manrecharge.R.drawable.unselected_tab_background;
    public static final int user_collect = com.norbemex.manrecharge.R.drawable.user_collect;
}
