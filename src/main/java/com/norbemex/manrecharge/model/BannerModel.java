package com.norbemex.manrecharge.model;

/**
 * A banner of the home screen's first slider.
 */
public class BannerModel {

    private String bannerurl = "";

    public String getBannerurl() {
        return bannerurl;
    }

    public void setBannerurl(String bannerurl) {
        this.bannerurl = bannerurl;
    }
}
