/*
 * Stand-in for the billing library's BillingFlowParams.ProductDetailsParams.Builder.
 */
package util;

import billing.ProductInfo;

public final class OfferParamsBuilder {
    public ProductInfo productDetails;
    public String offerToken;
}
