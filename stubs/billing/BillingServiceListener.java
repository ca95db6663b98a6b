/*
 * Stand-in for the billing library's AcknowledgePurchaseResponseListener: gets the result of acknowledging a purchase.
 */
package billing;

public interface BillingServiceListener {
    /**
     * The method is named logAcknowledgeResult here, while AcknowledgePurchaseResponseListener
     * names it onAcknowledgePurchaseResponse.
     */
    void logAcknowledgeResult(BillingResponse result);
}
