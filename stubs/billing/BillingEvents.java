/*
 * Stand-in for the billing library's internal log-event builder. The stand-in keeps no log, so the
 * record is empty.
 */
package billing;

import com.google.android.gms.internal.play_billing.zzga;

public final class BillingEvents {
    private BillingEvents() {
    }

    public static zzga build(int eventCode, int operation, BillingResponse result) {
        return new zzga();
    }
}
