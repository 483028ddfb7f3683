/*
 * An immutable plan record: all eight fields are final and set once in the constructor, and prices
 * are kept as strings.
 */
package model;

/**
 * A DTH plan with its 1, 3, 6 and 12 month prices.
 */
public class PlanItem {

    public final String rate;
    public final String rate3Months;
    public final String rate6Months;
    public final String rateYear;
    public final String desc;
    public final String planName;
    public final String lastUpdate;
    public final String type;

    /**
     * All arguments are Strings in a fixed order, so swapping two, such as rate and rateYear,
     * still compiles.
     */
    public PlanItem(String rate, String rate3Months, String rate6Months, String rateYear, String desc,
                    String planName, String lastUpdate, String type) {
        this.rate = rate;
        this.rate3Months = rate3Months;
        this.rate6Months = rate6Months;
        this.rateYear = rateYear;
        this.desc = desc;
        this.planName = planName;
        this.lastUpdate = lastUpdate;
        this.type = type;
    }
}
