/*
 * Stand-in for the billing library's internal table of ready-made results.
 * The codes are the public BillingResponseCode values.
 */
package billing;

public final class BillingResults {
    public static final BillingResponse ok = buildResult("", 0);
    public static final BillingResponse serviceDisconnected = buildResult("Service connection is disconnected.", -1);
    public static final BillingResponse serviceTimeout = buildResult("Timeout communicating with service.", -3);
    public static final BillingResponse featureNotSupported = buildResult("Feature is not supported.", -2);
    public static final BillingResponse subscriptionsNotSupported = buildResult("Subscriptions are not supported.", -2);
    public static final BillingResponse extraParamsNotSupported = buildResult("Extra params are not supported.", -2);
    public static final BillingResponse multiItemNotSupported = buildResult("Multi-item purchases are not supported.", -2);
    public static final BillingResponse offerTokenNotSupported = buildResult("Offer tokens are not supported.", -2);
    public static final BillingResponse acknowledgeNotSupported = buildResult("Acknowledging purchases is not supported.", -2);
    public static final BillingResponse missingProductDetails = buildResult("Product details are missing.", 5);
    public static final BillingResponse invalidPurchaseToken = buildResult("Invalid purchase token.", 5);

    private BillingResults() {
    }

    public static BillingResponse buildResult(String debugMessage, int responseCode) {
        BillingResponse result = new BillingResponse();
        result.responseCode = responseCode;
        result.debugMessage = debugMessage;
        return result;
    }
}
