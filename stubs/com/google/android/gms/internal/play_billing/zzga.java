/*
 * Stand-in for the billing library's internal log-event record. The stand-in keeps no log.
 */
package com.google.android.gms.internal.play_billing;

public final class zzga {
}
