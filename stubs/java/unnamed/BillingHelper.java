/*
 * Every callback is posted to the main looper rather than called directly. A purchase reads and
 * clears the static paid flag when launched; a paid one is added to the static owned inventory,
 * which queries return and consuming removes by sku, giving 8 when absent. Disposing before a
 * posted setup runs makes it report 6.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.UUID;

/**
 * Stand-in for the Google Play in-app billing helper. Set-up, inventory and consuming work, but
 * there is no Play store here: every purchase answers unpaid, unless a test's own call to
 * payNextPurchaseForTest makes the next one paid. Callbacks come on the main thread.
 */
public class BillingHelper {
    public interface SetupFinishedListener {
        void onSetupFinished(PurchaseResult result);
    }

    public interface InventoryListener {
        void onInventoryLoaded(PurchaseResult result, PurchaseInventory inventory);
    }

    public interface PurchaseFinishedListener {
        void onPurchaseFinished(PurchaseResult result, PurchaseInfo info);
    }

    public interface ConsumeFinishedListener {
        void onConsumeFinished(PurchaseInfo purchase, PurchaseResult result);
    }

    private static boolean nextPurchasePaid;
    /** Bought and not yet consumed, as a device keeps them between sessions. */
    private static final PurchaseInventory owned = new PurchaseInventory();
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean setupDone, disposed;

    public BillingHelper(Context context, String base64PublicKey) {
    }

    /** Only a test calls this: the next purchase is answered as paid. */
    public static void payNextPurchaseForTest() {
        nextPurchasePaid = true;
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(final SetupFinishedListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                setupDone = !disposed;
                listener.onSetupFinished(new PurchaseResult(setupDone ? 0 : 6, setupDone ? "Setup successful." : "Disposed."));
            }
        });
    }

    public boolean isSetupDone() {
        return setupDone;
    }

    public boolean isAsyncInProgress() {
        return false;
    }

    public void queryInventoryAsync(final InventoryListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onInventoryLoaded(new PurchaseResult(0, "Inventory refresh successful."), owned);
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, final String sku, int requestCode, final PurchaseFinishedListener listener) {
        final boolean paid = nextPurchasePaid;
        nextPurchasePaid = false;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!paid) {
                    listener.onPurchaseFinished(new PurchaseResult(1, "User canceled."), null);
                    return;
                }
                try {
                    String token = UUID.randomUUID().toString();
                    String orderId = "GPA." + token.substring(0, 8);
                    String data = new JSONObject().put("orderId", orderId).put("productId", sku)
                            .put("purchaseToken", token).put("purchaseTime", System.currentTimeMillis()).toString();
                    PurchaseInfo info = new PurchaseInfo(sku, orderId, token, data, "");
                    owned.purchases.put(sku, info);
                    listener.onPurchaseFinished(new PurchaseResult(0, "Success"), info);
                } catch (Exception e) {
                    listener.onPurchaseFinished(new PurchaseResult(6, e.toString()), null);
                }
            }
        });
    }

    public void consumeAsync(final PurchaseInfo purchase, final ConsumeFinishedListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                boolean consumed = owned.purchases.remove(purchase.getSku()) != null;
                listener.onConsumeFinished(purchase, new PurchaseResult(consumed ? 0 : 8, consumed ? "Consumed." : "Item not owned."));
            }
        });
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        disposed = true;
        setupDone = false;
    }
}
