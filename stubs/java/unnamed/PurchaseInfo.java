package unnamed;

/**
 * Stand-in for the Play billing helper's purchase: the bought SKU, its order id and token, the
 * purchase JSON and its signature.
 */
public class PurchaseInfo {
    private final String sku, orderId, token, purchaseData, signature;

    PurchaseInfo(String sku, String orderId, String token, String purchaseData, String signature) {
        this.sku = sku;
        this.orderId = orderId;
        this.token = token;
        this.purchaseData = purchaseData;
        this.signature = signature;
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getToken() {
        return token;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public String getSignature() {
        return signature;
    }
}
