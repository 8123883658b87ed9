/*
 * Stand-in for the platform's hidden telephony interface, so that Call_Receiver_Activity compiles.
 * At run time the platform's own ITelephony, handed out by TelephonyManager.getITelephony(), is used.
 */
package com.android.internal.telephony;

import android.os.IInterface;
import android.os.RemoteException;

public interface ITelephony extends IInterface {
    boolean endCall() throws RemoteException;
}
