/*
 * Stand-in for the ads SDK's AdSize. Nothing sets an ad size, so it carries no data.
 */
package com.google.android.gms.ads;

public final class AdSize {
}
