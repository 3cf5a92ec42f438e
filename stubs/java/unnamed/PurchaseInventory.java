package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Play billing helper's inventory: the purchases owned and not yet consumed.
 */
public class PurchaseInventory {
    final Map<String, PurchaseInfo> purchases = new HashMap<>();

    public PurchaseInfo getPurchase(String sku) {
        return purchases.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }
}
