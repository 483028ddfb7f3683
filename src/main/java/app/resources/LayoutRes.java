/*
 * Gathers the layout resource ids the screens and adapters inflate, each read from the generated R
 * class. Naming is mixed: most constants keep the file name, but some are camel case or upper
 * case. The grid adapters inflate item_menu_tile and item_chooser_tab, and RecordAdapter inflates
 * itemRecord. Removing a layout file removes its R field and stops compilation here.
 */
package app.resources;

/**
 * The layouts the screens inflate.
 */
public class LayoutRes {

    /**
     * The file is activity_login; the camel-case names in this class all map to snake-case files
     * in the same way.
     */
    public static final int activityLogin = com.norbemex.manrecharge.R.layout.activity_login;
    public static final int fragment_register_page = com.norbemex.manrecharge.R.layout.fragment_register_page;
    public static final int activity_otp_page = com.norbemex.manrecharge.R.layout.activity_otp_page;
    public static final int activity_app_policy = com.norbemex.manrecharge.R.layout.activity_app_policy;
    public static final int activity_contact_details = com.norbemex.manrecharge.R.layout.activity_contact_details;
    public static final int activity_main_gate = com.norbemex.manrecharge.R.layout.activity_main_gate;
    public static final int fragment_home = com.norbemex.manrecharge.R.layout.fragment_home;
    public static final int item_last_transaction = com.norbemex.manrecharge.R.layout.item_last_transaction;
    public static final int items_bank_detail_recycler = com.norbemex.manrecharge.R.layout.items_bank_detail_recycler;
    public static final int dialog_input = com.norbemex.manrecharge.R.layout.dialog_input;
    /**
     * MenuGridAdapter looks up tile_icon and tile_name in this layout; both views must exist in
     * it, or findViewById returns null and the cell fails when filled.
     */
    public static final int item_menu_tile = com.norbemex.manrecharge.R.layout.item_menu_tile;
    /**
     * TabGridAdapter needs tile_icon, tile_name and tile_desc in this layout and paints its root
     * background.
     */
    public static final int item_chooser_tab = com.norbemex.manrecharge.R.layout.item_chooser_tab;
    public static final int activity_plain = com.norbemex.manrecharge.R.layout.activity_plain;
    public static final int activity_notification = com.norbemex.manrecharge.R.layout.activity_notification;
    public static final int activityIpayTabs = com.norbemex.manrecharge.R.layout.activity_ipay_tabs;
    public static final int fragment_add_beneficiary = com.norbemex.manrecharge.R.layout.fragment_add_beneficiary;
    public static final int dialog_bank_picker = com.norbemex.manrecharge.R.layout.dialog_bank_picker;
    public static final int activity_ipay_otp = com.norbemex.manrecharge.R.layout.activity_ipay_otp;
    public static final int fragment_ipay_beneficiary = com.norbemex.manrecharge.R.layout.fragment_ipay_beneficiary;
    public static final int activity_transaction_pin = com.norbemex.manrecharge.R.layout.activity_transaction_pin;
    /**
     * view_pin_code and pin_code_box are two separate layouts.
     */
    public static final int view_pin_code = com.norbemex.manrecharge.R.layout.view_pin_code;
    public static final int pin_code_box = com.norbemex.manrecharge.R.layout.pin_code_box;
    public static final int activity_operators_select = com.norbemex.manrecharge.R.layout.activity_operators_select;
    public static final int activity_bbps_bills = com.norbemex.manrecharge.R.layout.activity_bbps_bills;
    public static final int fragment_payment_request = com.norbemex.manrecharge.R.layout.fragment_payment_request;
    public static final int activity_balance_transfer = com.norbemex.manrecharge.R.layout.activity_balance_transfer;
    public static final int activity_pin_enable_dis = com.norbemex.manrecharge.R.layout.activity_pin_enable_dis;
    /**
     * BENEFICIARY_FORM and BANK_PICKER map to beneficiary_form and bank_picker; they are separate
     * files from fragment_add_beneficiary and dialog_bank_picker.
     */
    public static final int BENEFICIARY_FORM = com.norbemex.manrecharge.R.layout.beneficiary_form;
    public static final int BANK_PICKER = com.norbemex.manrecharge.R.layout.bank_picker;
    public static final int activityEkoMoney = com.norbemex.manrecharge.R.layout.activity_eko_money;
    public static final int activityAddBeneMain = com.norbemex.manrecharge.R.layout.activity_add_bene_main;
    public static final int activityEkoSettlement = com.norbemex.manrecharge.R.layout.activity_eko_settlement;
    public static final int fragmentTransfer = com.norbemex.manrecharge.R.layout.fragment_transfer;
    public static final int fragmentRecordList = com.norbemex.manrecharge.R.layout.fragment_record_list;
    /**
     * RecordAdapter casts the inflated root of this layout to TextView, so its root element must
     * stay a TextView.
     */
    public static final int itemRecord = com.norbemex.manrecharge.R.layout.item_record;
    public static final int activity_cash_free_pg = com.norbemex.manrecharge.R.layout.activity_cash_free_pg;
    public static final int activity_phone_pe_pg = com.norbemex.manrecharge.R.layout.activity_phone_pe_pg;
    public static final int activity_using_mob_rob_intent_upi = com.norbemex.manrecharge.R.layout.activity_using_mob_rob_intent_upi;
    public static final int ACTIVITY_UPI = com.norbemex.manrecharge.R.layout.activity_upi;
    public static final int activity_using_upi_payu = com.norbemex.manrecharge.R.layout.activity_using_upi_payu;
    public static final int activity_web_view = com.norbemex.manrecharge.R.layout.activity_web_view;
}
