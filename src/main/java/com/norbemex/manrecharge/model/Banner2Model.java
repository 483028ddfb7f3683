package com.norbemex.manrecharge.model;

/**
 * A banner of the home screen's second slider.
 */
public class Banner2Model extends BannerModel {
}
