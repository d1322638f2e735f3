package ldf.wkl;

import android.os.Parcel;

public class d {
    /**
     * Checks the interface token at the start of a transaction, as Parcel.enforceInterface does:
     * a token other than the descriptor throws a SecurityException.
     */
    public static void enforceInterface(Parcel data, String descriptor) {
        data.enforceInterface(descriptor);
    }
}
