package com.norbemex.manrecharge.activity;

import app.resources.ResString;
import config.AppConstants;

/**
 * The mobile (prepaid) recharge: the operator form for TYPE_PREPAID, which the home tile opens
 * without extras.
 */
public class MobileRechActivity extends OperatorsSelectActivity {

    @Override
    protected String type() {
        return AppConstants.TYPE_PREPAID;
    }

    @Override
    protected String title() {
        return getString(ResString.mobile_recharge);
    }
}
