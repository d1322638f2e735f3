/*
 * Stand-in for the file service that ClientFileService talks to, which these machines lack. It
 * reads each code's arguments in the client's order and does the work on this file system.
 */
package com.ellevex.stubs;

import android.os.Binder;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.os.RemoteException;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class FileServiceBinder extends Binder {
    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code == 1) {
            reply.writeInt(new File(data.readString()).exists() ? 1 : 0);
            return true;
        }
        if (code == 255) {
            reply.writeByte((byte) 1);
            return true;
        }
        if (code < 2 || code > 9) {
            return super.onTransact(code, data, reply, flags);
        }
        try {
            Path path = Paths.get(data.readString());
            switch (code) {
                case 2:
                    if (!Files.isRegularFile(path)) {
                        throw new FileNotFoundException(path.toString());
                    }
                    WriteDescriptor(reply, ParcelFileDescriptor.open(path.toFile(), ParcelFileDescriptor.MODE_READ_WRITE));
                    break;
                case 3:
                    WriteDescriptor(reply, ParcelFileDescriptor.open(path.toFile(), ParcelFileDescriptor.MODE_READ_WRITE
                            | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE));
                    break;
                case 4:
                    Files.delete(path);
                    reply.writeNoException();
                    break;
                case 5:
                    Files.createDirectories(path);
                    reply.writeNoException();
                    break;
                case 6:
                case 7:
                    int depth = data.readInt() == 1 ? Integer.MAX_VALUE : 1;
                    PathMatcher matcher = FileSystems.getDefault().getPathMatcher("glob:" + data.readString());
                    List<String> names;
                    try (Stream<Path> walk = Files.walk(path, depth)) {
                        names = walk.filter(found -> !found.equals(path)
                                        && Files.isDirectory(found) == (code == 7)
                                        && matcher.matches(found.getFileName()))
                                .map(Path::toString).sorted().collect(Collectors.toList());
                    }
                    reply.writeNoException();
                    reply.writeStringList(names);
                    break;
                case 8:
                    Files.move(path, Paths.get(data.readString()));
                    reply.writeNoException();
                    break;
                default:
                    long lastModified = Files.getLastModifiedTime(path).toMillis();
                    reply.writeNoException();
                    reply.writeLong(lastModified);
            }
        } catch (Exception exception) {
            reply.writeException(new IllegalStateException(exception.toString()));
        }
        return true;
    }

    private static void WriteDescriptor(Parcel reply, ParcelFileDescriptor descriptor) {
        reply.writeNoException();
        descriptor.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
    }
}
