/*
 * Stand-in for the billing library's BillingFlowParams.ProductDetailsParams: the product to buy
 * and its offer token.
 */
package billing;

import util.OfferParamsBuilder;

public final class OfferParams {
    public final ProductInfo productDetails;
    public final String offerToken;

    public OfferParams(OfferParamsBuilder builder) {
        this.productDetails = builder.productDetails;
        this.offerToken = builder.offerToken;
    }
}
