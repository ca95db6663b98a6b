/*
 * Stand-in for the billing library's QueryProductDetailsParams.Product: one product id and type to query.
 */
package billing;

public final class ProductEntry {
    public final String productId;
    public final String productType;

    public ProductEntry(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
    }
}
