/*
 * Checks shared behavior of three Binder base classes. A transaction whose interface token differs
 * from the descriptor is answered with a SecurityException in the reply and never reaches
 * dispatchTransaction. INTERFACE_TRANSACTION is answered with the descriptor without a token
 * check. A subclass that keeps the default dispatchTransaction leaves a code unhandled. Each
 * override records its code in one list, so a test can tell which transactions got through.
 */
package alretra.ellevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.internal.base.InterfaceStub;
import com.google.android.gms.internal.playcore_age_signals.BinderStub;
import com.google.android.play.core.review.internal.ReviewCallbackStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BinderStubsTest {
    /**
     * The descriptor ReviewCallbackStub answers with. The second test expects it even though that
     * stub is built with "ignored".
     */
    private static final String REVIEW_CALLBACK = "com.google.android.play.core.inappreview.protocol.IInAppReviewServiceCallback";
    private final List<Integer> dispatched = new ArrayList<>();

    /**
     * Builds fresh instances on each call. Every override appends the code to dispatched and
     * returns true, because ArrayList.add returns true.
     */
    private Binder[] stubs() {
        return new Binder[] {
                new InterfaceStub("test.IBase") {
                    @Override
                    protected boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
                        return dispatched.add(code);
                    }
                },
                new BinderStub("test.ISignals") {
                    @Override
                    protected boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
                        return dispatched.add(code);
                    }
                },
                new ReviewCallbackStub("ignored") {
                    @Override
                    protected boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
                        return dispatched.add(code);
                    }
                }};
    }

    /** Transacts with the token, checks whether the stub handled it, and returns the reply. */
    private static Parcel transact(Binder binder, String token, int code, boolean expectHandled) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(token);
        // transact returns what the stub's onTransact returned. A refused token still counts as
        // handled, because the refusal is written into the reply instead.
        assertEquals(expectHandled, binder.transact(code, data, reply, 0));
        // Rewinds the reply so the caller reads from its first value. The data parcel is recycled,
        // but the reply is handed back open.
        reply.setDataPosition(0);
        data.recycle();
        return reply;
    }

    @Test
    public void tokenIsCheckedBeforeDispatch() throws Exception {
        for (Binder stub : stubs()) {
            transact(stub, stub.getInterfaceDescriptor(), 7, true);
            // Code 8 with a foreign token is handled, but the reply carries an exception header,
            // so readException throws SecurityException.
            Parcel refused = transact(stub, "test.IWrong", 8, true);
            assertThrows(SecurityException.class, refused::readException);
        }
        // One 7 per stub and no 8, so every refused call stopped before dispatch.
        assertEquals(List.of(7, 7, 7), dispatched);
    }

    @Test
    public void interfaceTransactionAnswersTheAttachedDescriptor() throws Exception {
        Binder[] stubs = stubs();
        String[] descriptors = {"test.IBase", "test.ISignals", REVIEW_CALLBACK};
        for (int i = 0; i < stubs.length; i++) {
            // The empty token matches no descriptor here, so getting the descriptor back shows
            // this code skips the check. readString works at once because no exception header
            // comes first.
            assertEquals(descriptors[i], transact(stubs[i], "", IBinder.INTERFACE_TRANSACTION, true).readString());
        }
        // Answering the descriptor never calls dispatchTransaction.
        assertTrue(dispatched.isEmpty());
    }

    @Test
    public void binderStubLeavesUnknownCodesUnhandled() throws Exception {
        // No override, so BinderStub's own dispatchTransaction runs. The test expects it to return
        // false for code 7 even with the right token.
        BinderStub plain = new BinderStub("test.ISignals") {
        };
        transact(plain, "test.ISignals", 7, false);
    }
}
