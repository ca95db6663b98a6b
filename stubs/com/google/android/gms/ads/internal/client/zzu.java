/*
 * Stand-in for the ads SDK's internal ad manager interface (a remote service in the SDK).
 */
package com.google.android.gms.ads.internal.client;

import android.os.RemoteException;

public interface zzu {
    void destroy() throws RemoteException;

    String L() throws RemoteException;

    void e() throws RemoteException;

    void h() throws RemoteException;

    boolean t0(zzaa request) throws RemoteException;

    void m0(zzc adListener) throws RemoteException;

    void a0(AdSizeParcel adSize) throws RemoteException;
}
