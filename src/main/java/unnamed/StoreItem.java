package unnamed;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * A chips pack of the store: its ids, price, chips and offer tag (0 plain, 1 best offer, 2 most
 * popular) with the tag's colour.
 */
public class StoreItem {
    private String id;
    private String inAppId;
    private double price;
    private long chips;
    private long freeChips;
    private int tag;
    private String tagColor;

    public StoreItem(String id, String inAppId, double price, long chips, long freeChips, int tag, String tagColor) {
        this.id = id;
        this.inAppId = inAppId;
        this.price = price;
        this.chips = chips;
        this.freeChips = freeChips;
        this.tag = tag;
        this.tagColor = tagColor;
    }

    /** The price with two decimals, as shown after "$". */
    public String getPriceLabel() {
        return new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(price);
    }

    public long getChips() {
        return chips;
    }

    public long getFreeChips() {
        return freeChips;
    }

    public int getTag() {
        return tag;
    }

    public String getTagColor() {
        return tagColor;
    }
}
