/*
 * Stand-in for the billing library's ProxyBillingActivity, which shows a buy intent. The stand-in
 * never hands out a buy intent, so it is never started.
 */
package com.android.billingclient.api;

import android.app.Activity;

public class ProxyBillingActivity extends Activity {
}
