/*
 * Stand-in for the billing library's PurchasesResponseListener: gets the owned purchases.
 */
package billing;

import java.util.List;

public interface PurchasesQueryListener {
    void onQueryPurchasesResponse(BillingResponse result, List purchases);
}
