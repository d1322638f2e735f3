/*
 * A client proxy that runs file operations through a remote IBinder. Each method writes its
 * arguments into a pooled Parcel, in the order the service expects. It then sends a blocking
 * transaction with a fixed code and reads the reply. Both parcels are recycled in finally. Any
 * failure, whether an unhandled code, a remote exception or a RemoteException, is printed. It is
 * also passed as stack-trace text to the IHandleException callback, and the method returns a
 * default: null, false or 0.
 */
package com.welmedex.fileservice.client;

import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

public class ClientFileService {
    // Fields
    private IBinder _binder;

    // Constructors
    public ClientFileService(IBinder binder) {
        // Every method uses this binder, so it must be non-null and alive when the methods are
        // called.
        _binder = binder;
    }

    // Private
    private String GetExceptionStack(Exception exception) {
        // Writes the full stack trace into a string so the callback gets the text instead of the
        // exception object.
        var stackTrace = new StringWriter();
        exception.printStackTrace(new PrintWriter(stackTrace));
        return stackTrace.toString();
    }

    // Public
    public void CreateDirectory(String path, IHandleException exceptionCallback) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeString(path);

            // Flags 0 makes this a two-way call that blocks until the service replies; false means
            // the service did not handle code 5.
            if (!_binder.transact(5, data, reply, 0)) {
                throw new Exception("Command unknown 5");
            }

            // Reads the status header written by the service and rethrows any exception it
            // reported, so it reaches the catch below.
            reply.readException();
        } catch (Exception exception) {
            exception.printStackTrace();
            exceptionCallback.Exeption(GetExceptionStack(exception));
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    public ParcelFileDescriptor CreateFile(String path, IHandleException exceptionCallback) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeString(path);

            if (!_binder.transact(3, data, reply, 0)) {
                throw new Exception("Command unknown 3");
            }

            reply.readException();
            // The descriptor is read after the status header; the caller owns it and must close
            // it.
            return ParcelFileDescriptor.CREATOR.createFromParcel(reply);
        } catch (Exception exception) {
            exception.printStackTrace();
            exceptionCallback.Exeption(GetExceptionStack(exception));
            // null signals failure, after the callback has received the stack text.
            return null;
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    public void Delete(String path, IHandleException exceptionCallback) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeString(path);

            if (!_binder.transact(4, data, reply, 0)) {
                throw new Exception("Command unknown 4");
            }

            reply.readException();
        } catch (Exception exception) {
            exception.printStackTrace();
            exceptionCallback.Exeption(GetExceptionStack(exception));
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    public boolean Exists(String path, IHandleException exceptionCallback) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeString(path);

            // Code 1 carries only the path.
            if (!_binder.transact(1, data, reply, 0)) {
                throw new Exception("Command unknown 1");
            }

            // Any nonzero int means the path exists; on failure the method returns false, which
            // looks the same as a missing path.
            return reply.readInt() != 0;
        } catch (Exception exception) {
            exception.printStackTrace();
            exceptionCallback.Exeption(GetExceptionStack(exception));
            return false;
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    public long GetLastModified(String path, IHandleException exceptionCallback) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeString(path);

            if (!_binder.transact(9, data, reply, 0)) {
                throw new Exception("Command unknown 9");
            }

            reply.readException();
            // The timestamp follows the status header. The 0 returned on failure can't be told
            // apart from a real value of 0.
            return reply.readLong();
        } catch (Exception exception) {
            exception.printStackTrace();
            exceptionCallback.Exeption(GetExceptionStack(exception));
            return 0;
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    public String[] ListDirectories(String path, String searchPattern, boolean recursive, IHandleException exceptionCallback) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            // The service must read these in this order: path, recursive flag as 1 or 0, then
            // pattern.
            data.writeString(path);
            data.writeInt(recursive ? 1 : 0);
            data.writeString(searchPattern);

            if (!_binder.transact(7, data, reply, 0)) {
                throw new Exception("Command unknown 7");
            }

            reply.readException();
            var list = new ArrayList<String>();
            // Fills the list from the reply; an empty reply list gives a zero-length array, while
            // failure gives null.
            reply.readStringList(list);
            return list.toArray(new String[0]);
        } catch (Exception exception) {
            exception.printStackTrace();
            exceptionCallback.Exeption(GetExceptionStack(exception));
            return null;
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    public String[] ListFiles(String path, String searchPattern, boolean recursive, IHandleException exceptionCallback) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeString(path);
            // Same argument order as ListDirectories; only the transaction code differs.
            data.writeInt(recursive ? 1 : 0);
            data.writeString(searchPattern);

            if (!_binder.transact(6, data, reply, 0)) {
                throw new Exception("Command unknown 6");
            }

            reply.readException();
            var list = new ArrayList<String>();
            reply.readStringList(list);
            return list.toArray(new String[0]);
        } catch (Exception exception) {
            exception.printStackTrace();
            exceptionCallback.Exeption(GetExceptionStack(exception));
            return null;
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    public void MoveFile(String fromPath, String toPath, IHandleException exceptionCallback) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            // Source path first, then destination.
            data.writeString(fromPath);
            data.writeString(toPath);

            if (!_binder.transact(8, data, reply, 0)) {
                throw new Exception("Command unknown 8");
            }

            reply.readException();
        } catch (Exception exception) {
            exception.printStackTrace();
            exceptionCallback.Exeption(GetExceptionStack(exception));
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    public ParcelFileDescriptor OpenFile(String path, IHandleException exceptionCallback) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeString(path);

            if (!_binder.transact(2, data, reply, 0)) {
                throw new Exception("Command unknown 2");
            }

            reply.readException();
            return ParcelFileDescriptor.CREATOR.createFromParcel(reply);
        } catch (Exception exception) {
            exception.printStackTrace();
            exceptionCallback.Exeption(GetExceptionStack(exception));
            return null;
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    /**
     * Sends code 255 with an empty request to check that the service answers; this call takes no
     * callback.
     */
    public boolean WarmUp() {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            if (!_binder.transact(255, data, reply, 0)) {
                throw new Exception("Command unknown 255");
            }

            // Any nonzero first byte in the reply counts as ready.
            if (reply.readByte() == 0) {
                return false;
            }

            return true;
        } catch (Exception exception) {
            // Failures here are only printed, and the method reports false.
            exception.printStackTrace();
            return false;
        } finally {
            data.recycle();
            reply.recycle();
        }
    }
}
