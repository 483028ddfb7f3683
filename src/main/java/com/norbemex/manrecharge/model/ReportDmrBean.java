package com.norbemex.manrecharge.model;

/**
 * The DMR wallet day report: the same figures as the main wallet's.
 */
public class ReportDmrBean extends ReportMainBean {
}
