/*
 * Stand-in for the billing library's internal service calls run by submitTask.
 * Mode 0: product details for the queried ids, with a placeholder price.
 * Mode 2: the buy intent, which the stand-in always refuses with BILLING_UNAVAILABLE (3).
 * Mode 3: acknowledge a purchase, which succeeds.
 */
package billing;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class BillingRunnable implements Callable {
    static final String PLACEHOLDER_PRICE = "\u2014";

    private final BillingConnection client;
    private final Object a;
    private final Object b;
    private final int mode;

    public BillingRunnable(BillingConnection client, Object a, Object b, int mode) {
        this.client = client;
        this.a = a;
        this.b = b;
        this.mode = mode;
    }

    /** The answer of the billing service to any buy request: billing unavailable. */
    static Bundle unavailableBuyIntent() {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 3);
        bundle.putString("DEBUG_MESSAGE", "Billing is not available.");
        return bundle;
    }

    @Override
    public Object call() {
        switch (mode) {
            case 0: {
                final ArrayList<ProductInfo> details = new ArrayList<>();
                // Every queried id gets an entry priced PLACEHOLDER_PRICE with an OK result, even
                // one that matches no product, while the real library returns no details for ids
                // Google Play does not know.
                for (ProductEntry entry : ((ProductQueryParams) a).productList) {
                    details.add(new ProductInfo(entry.productId, entry.productType, PLACEHOLDER_PRICE));
                }
                final ProductDetailsListener listener = (ProductDetailsListener) b;
                client.backgroundExecutor.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onProductDetailsResponse(BillingResults.ok, details);
                    }
                });
                return null;
            }
            case 2:
                return unavailableBuyIntent();
            default: {
                final BillingServiceListener listener = (BillingServiceListener) b;
                client.backgroundExecutor.post(new Runnable() {
                    @Override
                    public void run() {
                        // This reports OK for any purchase token, where the real library has
                        // Google Play check the token.
                        listener.logAcknowledgeResult(BillingResults.ok);
                    }
                });
                return null;
            }
        }
    }
}
