/*
 * Stand-in for the billing library's QueryProductDetailsParams.Product.Builder.
 */
package billing;

public final class ProductEntryBuilder {
    public String productId;
    public String productType;

    public ProductEntryBuilder(int unused) {
    }

    public ProductEntry build() {
        // This builds even with a null id or type, where the library's Product.Builder.build()
        // throws IllegalArgumentException.
        return new ProductEntry(productId, productType);
    }
}
