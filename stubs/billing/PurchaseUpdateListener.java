/*
 * Stand-in for the billing library's PurchasesUpdatedListener: told the result of a purchase flow.
 */
package billing;

import java.util.List;

public interface PurchaseUpdateListener {
    void onPurchasesUpdated(BillingResponse result, List purchases);
}
