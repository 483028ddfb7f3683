package com.norbemex.manrecharge.model;

/**
 * A downline user as the user list loads it.
 */
public class DownLineUserBean extends UserListBean {
}
