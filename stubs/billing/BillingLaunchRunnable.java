/*
 * Stand-in for the billing library's internal buy-intent call with extra params. The stand-in
 * always refuses with BILLING_UNAVAILABLE (3).
 */
package billing;

import android.os.Bundle;

import java.util.concurrent.Callable;

public final class BillingLaunchRunnable implements Callable {
    public BillingLaunchRunnable(BillingConnection client, int buyState, String sku, String type, FlowParams flowParams, Bundle extraParams) {
    }

    @Override
    public Object call() {
        return BillingRunnable.unavailableBuyIntent();
    }
}
