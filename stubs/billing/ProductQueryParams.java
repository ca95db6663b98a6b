/*
 * Stand-in for the billing library's QueryProductDetailsParams. The no-arg constructor is the
 * builder, the copy constructor is build().
 */
package billing;

import com.google.android.gms.internal.play_billing.zzai;

public final class ProductQueryParams {
    public zzai<ProductEntry> productList;

    public ProductQueryParams() {
    }

    public ProductQueryParams(ProductQueryParams builder) {
        this.productList = builder.productList;
    }
}
