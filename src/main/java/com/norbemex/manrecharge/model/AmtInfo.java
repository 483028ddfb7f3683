package com.norbemex.manrecharge.model;

/**
 * One amount row of a fetched bill: a name and its value, like the additional-information rows.
 */
public class AmtInfo extends AddInfo {
}
