/*
 * Stand-in for the billing library's PendingPurchasesParams. Pending one-time purchases are always
 * enabled, as the callers require.
 */
package billing;

public final class PendingPurchaseOptions {
    public final boolean oneTimeProductsEnabled;
    public final boolean subscriptionsEnabled;

    public PendingPurchaseOptions(boolean subscriptionsEnabled) {
        this.oneTimeProductsEnabled = true;
        this.subscriptionsEnabled = subscriptionsEnabled;
    }
}
