/*
 * Stand-in for the billing library's ProductDetailsResponseListener: gets the details of the queried products.
 */
package billing;

import java.util.ArrayList;

public interface ProductDetailsListener {
    void onProductDetailsResponse(BillingResponse result, ArrayList productDetailsList);
}
