/*
 * A Binder base for the in-app review service callback. It serves as its own IInterface.
 * onTransact lets Binder handle system codes and checks the interface token on call codes. It then
 * routes each call to dispatchTransaction, which a subclass overrides to decode the callback.
 */
package com.google.android.play.core.review.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class ReviewCallbackStub extends Binder implements IInterface {
    protected ReviewCallbackStub(String descriptor) {
        // Attaches the fixed descriptor string, so the token check in onTransact compares against
        // it.
        this.attachInterface(this, "com.google.android.play.core.inappreview.protocol.IInAppReviewServiceCallback");
    }

    public final IBinder asBinder() {
        return this;
    }

    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Reserved system codes go first to Binder's default handler; if it declines, they still
        // reach dispatchTransaction.
        if (code > IBinder.LAST_CALL_TRANSACTION) {
            if (super.onTransact(code, data, reply, flags)) return true;
        } else {
            // Rejects parcels whose leading interface token does not match the attached
            // descriptor.
            data.enforceInterface(this.getInterfaceDescriptor());
        }
        return this.dispatchTransaction(code, data, reply, flags);
    }

    // Subclasses are expected to override this.
    protected boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        throw null;
    }
}
