package com.norbemex.manrecharge.model;

/**
 * A transaction of the transaction list: the same row as the home screen's last ten.
 */
public class TransactionBean extends LastTenBean {
}
