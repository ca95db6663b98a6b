/*
 * Stand-in for the billing library's BillingClientStateListener: told when the connection is set up or lost.
 */
package billing;

public interface BillingStateListener {
    void onBillingSetupFinished(BillingResponse result);

    void onBillingServiceDisconnected();
}
