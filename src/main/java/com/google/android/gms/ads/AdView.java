package com.google.android.gms.ads;

import android.content.Context;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.ads.internal.client.AdSizeParcel;
import com.google.android.gms.ads.internal.client.zza;
import com.google.android.gms.ads.internal.client.zzaa;
import com.google.android.gms.ads.internal.client.zzab;
import com.google.android.gms.ads.internal.client.zzc;
import com.google.android.gms.ads.internal.client.zzh;
import com.google.android.gms.ads.internal.client.zzu;
import com.google.android.gms.ads.purchase.InAppPurchaseListener;

public final class AdView extends BaseAdView {
 public AdView(Context context) {
  super(context);
 }

 public AdView(Context context, AttributeSet attributeSet) {
  super(context, attributeSet);
 }

 /**
  * Destroy the ad.
  */
 public final void a() {
  zzab client = this.a;
  // getClass() throws NullPointerException when client is null.
  client.getClass();
  try {
   zzu manager = client.e;
   if (manager != null) {
    manager.destroy();
   }
  } catch (RemoteException e) {
   com.google.android.gms.ads.internal.util.client.zzb.h("Failed to destroy AdView.", e);
  }
 }

 /**
  * Returns the {@link AdListener}.
  *
  * <p>This method returns the same listener that was passed into
  * {@link #setAdListener(AdListener)}. If {@code setAdListener()} was not called
  * previously, or if {@code null} was specified, then this method returns null.
  */
 public AdListener getAdListener() {
  return a.c;
 }

 /** Returns the ad unit ID. */
 public String getAdUnitId() {
  return a.g;
 }

 /**
  * Returns the {@link InAppPurchaseListener}.
  */
 public InAppPurchaseListener getInAppPurchaseListener() {
  return a.i;
 }

 /**
  * Returns the fully qualified class name of the mediation adapter for this {@link
  * AdView}, or null.
  */
 public String getMediationAdapterClassName() {
  zzab client = this.a;
  client.getClass();
  try {
   zzu manager = client.e;
   if (manager != null) {
    return manager.L();
   }
   // Returns null both when there is no manager and when the remote call fails.
   return null;
  } catch (RemoteException e) {
   com.google.android.gms.ads.internal.util.client.zzb.h("Failed to get the mediation adapter class name.", e);
   return null;
  }
 }

 /** Pause the ad. */
 public final void c() {
  zzab client = this.a;
  client.getClass();
  try {
   zzu manager = client.e;
   if (manager != null) {
    manager.e();
   }
  } catch (RemoteException e) {
   com.google.android.gms.ads.internal.util.client.zzb.h("Failed to call pause.", e);
  }
 }

 /**
  * Load a new ad into this {@link AdView}.
  *
  * @param adRequest Represents the {@link AdRequest} to be loaded
  */
 public final void loadAd(AdRequest adRequest) {
  zzaa requestData = adRequest.a;
  zzab client = this.a;
  client.getClass();
  try {
   // Loading is the only method here that calls client.b() when client.e is null. The other
   // methods skip the manager when it is absent.
   if (client.e == null) {
    client.b();
   }
   zzu manager = client.e;
   zzh requestParcelFactory = client.b;
   Context context = client.h.getContext();
   requestParcelFactory.getClass();
   // client.a.a takes requestData.f only when t0 returns true. A false result leaves it unchanged.
   if (manager.t0(zzh.a(context, requestData))) {
    client.a.a = requestData.f;
   }
  } catch (RemoteException e) {
   com.google.android.gms.ads.internal.util.client.zzb.h("Failed to load ad.", e);
  }
 }

 /** Resume the ad. */
 public final void d() {
  zzab client = this.a;
  client.getClass();
  try {
   zzu manager = client.e;
   if (manager != null) {
    manager.h();
   }
  } catch (RemoteException e) {
   com.google.android.gms.ads.internal.util.client.zzb.h("Failed to call resume.", e);
  }
 }

 /**
  * Sets an {@link AdListener} that will be notified of any {@link AdListener} events.
  */
 public void setAdListener(AdListener adListener) {
  zzab client = this.a;
  client.getClass();
  zza clientListener = null;
  try {
   // The listener is stored before the remote call, so getAdListener returns it even if the call
   // below fails.
   client.c = adListener;
   zzu manager = client.e;
   if (manager != null) {
    manager.m0(adListener != null ? new zzc(adListener) : null);
   }
  } catch (RemoteException e) {
   com.google.android.gms.ads.internal.util.client.zzb.h("Failed to set the AdListener.", e);
  }
  // client.a(...) runs even after a RemoteException, but only for null or a zza listener. Any
  // other listener type returns early.
  if (adListener == null || (adListener instanceof zza)) {
   clientListener = (zza) adListener;
  } else if (adListener != null) {
   return;
  }
  client.a(clientListener);
 }

 /**
  * Set the ad size to the given {@link AdSize}.
  * This method can only be called once.
  */
 public void setAdSize(AdSize adSize) {
  AdSize[] adSizeArr = {adSize};
  zzab client = this.a;
  if (client.f != null) {
   throw new IllegalStateException("The ad size can only be set once on AdView.");
  }
  View view = client.h;
  // The size is recorded before the remote call, so a failed call still counts as the one allowed
  // set.
  client.f = adSizeArr;
  try {
   zzu manager = client.e;
   // Without a manager the size is only stored here, and no AdSizeParcel is built.
   if (manager != null) {
    AdSizeParcel adSizeParcel = new AdSizeParcel(view.getContext(), client.f);
    adSizeParcel.k = client.j;
    manager.a0(adSizeParcel);
   }
  } catch (RemoteException e) {
   com.google.android.gms.ads.internal.util.client.zzb.h("Failed to set the ad size.", e);
  }
  // Layout is requested even when there is no manager or the remote call fails.
  view.requestLayout();
 }

 /**
  * Sets the {@link String} ad unit ID.
  *
  * <p>Throws an {@link IllegalStateException} if the ad unit ID is set multiple times.
  */
 public void setAdUnitId(String str) {
  zzab client = this.a;
  // Passing null leaves the ID unset, so a later call can still set it.
  if (client.g != null) {
   throw new IllegalStateException("The ad unit ID can only be set once on AdView.");
  }
  client.g = str;
 }
}
