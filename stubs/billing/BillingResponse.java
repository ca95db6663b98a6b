/*
 * Stand-in for the billing library's BillingResult: a response code and a debug message.
 */
package billing;

public final class BillingResponse {
    /**
     * Both fields are public and can be changed after creation, while BillingResult gives its code
     * and message only through getResponseCode() and getDebugMessage().
     */
    public int responseCode;
    public String debugMessage;
}
