/*
 * Stand-in for the billing library's internal timeout task: tells the listener that a service
 * call timed out (12 = product details, 14 = acknowledge).
 */
package util;

import java.util.ArrayList;

import billing.BillingConnection;
import billing.BillingResults;
import billing.BillingServiceListener;
import billing.ProductDetailsListener;

public final class TimeoutRunnable implements Runnable {
    private final Object listener;
    private final int code;

    public TimeoutRunnable(BillingConnection client, Object listener, int code) {
        this.listener = listener;
        this.code = code;
    }

    @Override
    public void run() {
        if (code == 12) {
            ((ProductDetailsListener) listener).onProductDetailsResponse(BillingResults.serviceTimeout, new ArrayList());
        } else {
            ((BillingServiceListener) listener).logAcknowledgeResult(BillingResults.serviceTimeout);
        }
    }
}
