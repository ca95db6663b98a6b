/*
 * Stand-in for the billing library's BillingFlowParams: what a buy is launched with.
 */
package billing;

import com.google.android.gms.internal.play_billing.zzai;

import java.util.ArrayList;

import params.UpdateParams;

public final class FlowParams {
    public boolean hasProductPackage;
    public boolean isOfferPersonalized;
    public String accountId;
    public String obfuscatedProfileId;
    public UpdateParams subscriptionUpdateParams;
    public ArrayList oldSkus;
    public zzai productDetailsParamsList;
}
