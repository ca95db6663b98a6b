/*
 * Stand-in for the billing library's one-string request params and their builder
 * (QueryPurchasesParams: the product type; AcknowledgePurchaseParams: the purchase token).
 * The int constructor is the builder (1 = acknowledge, 2 = purchases query), the copy constructor is build().
 */
package billing;

public final class RequestBuilder {
    public String value;

    public RequestBuilder(int kind) {
    }

    public RequestBuilder(RequestBuilder builder) {
        // The value is copied unchecked, while the library's AcknowledgePurchaseParams and
        // QueryPurchasesParams builders throw IllegalArgumentException when it was never set.
        this.value = builder.value;
    }
}
