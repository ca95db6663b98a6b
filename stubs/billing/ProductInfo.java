/*
 * Stand-in for the billing library's ProductDetails: a one-time ("inapp") product with a
 * one-time offer that carries the price.
 */
package billing;

import org.json.JSONObject;

public final class ProductInfo {
    public final String productId;
    public final String productType;
    public final String skuDetailsToken = "";
    public final String serializedDocId = null;
    public final JSONObject productJson = new JSONObject();
    public final Object subscriptionOfferDetails = null;
    private final OneTimeOffer oneTimeOffer;

    public ProductInfo(String productId, String productType, String formattedPrice) {
        this.productId = productId;
        this.productType = productType;
        // The offer is made for any product type, while ProductDetails gives null from
        // getOneTimePurchaseOfferDetails() for subscriptions.
        this.oneTimeOffer = new OneTimeOffer(formattedPrice);
    }

    public OneTimeOffer getOneTimePurchaseOfferDetails() {
        return oneTimeOffer;
    }

    /** Stand-in for ProductDetails.OneTimePurchaseOfferDetails. */
    public static final class OneTimeOffer {
        public final String offerToken = "";
        public final String formattedPrice;

        OneTimeOffer(String formattedPrice) {
            this.formattedPrice = formattedPrice;
        }
    }
}
