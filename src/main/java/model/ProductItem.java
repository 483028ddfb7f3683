package model;

/**
 * A recharge plan or offer: its price, description, validity and category.
 */
public class ProductItem {

    public final String rate;
    public final String desc;
    public final String validity;
    public final String lastUpdate;
    public final String title;

    public ProductItem(String rate, String desc, String validity, String lastUpdate, String title) {
        this.rate = rate;
        this.desc = desc;
        this.validity = validity;
        this.lastUpdate = lastUpdate;
        this.title = title;
    }
}
