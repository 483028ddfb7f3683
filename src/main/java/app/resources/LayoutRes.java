package app.resources;

/**
 * The layouts the screens inflate.
 */
public class LayoutRes {

    public static final int activityLogin = com.norbemex.manrecharge.R.layout.activity_login;
    public static final int fragment_register_page = com.norbemex.manrecharge.R.layout.fragment_register_page;
    public static final int activity_otp_page = com.norbemex.manrecharge.R.layout.activity_otp_page;
    public static final int activity_app_policy = com.norbemex.manrecharge.R.layout.activity_app_policy;
    public static final int activity_contact_details = com.norbemex.manrecharge.R.layout.activity_contact_details;
    public static final int activity_main_gate = com.norbemex.manrecharge.R.layout.activity_main_gate;
}
