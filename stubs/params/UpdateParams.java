/*
 * Stand-in for the billing library's BillingFlowParams.SubscriptionUpdateParams.
 */
package params;

public final class UpdateParams {
    public String oldPurchaseToken;
    public String originalExternalTransactionId;
    public int prorationMode;
}
