/*
 * Exercises ClientFileService over a Binder. The first test sends every call to FileServiceBinder
 * against a temporary directory and checks each result. The second checks that a failure reported
 * by the service becomes a callback plus a null or zero return. The third uses a plain Binder that
 * handles no code. All failures go into one list through the IHandleException callback, so each
 * test ends by counting them.
 */
package alretra.ellevex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.ParcelFileDescriptor;

import com.ellevex.stubs.FileServiceBinder;
import com.welmedex.fileservice.client.ClientFileService;
import com.welmedex.fileservice.client.IHandleException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClientFileServiceTest {
    private final List<String> failures = new ArrayList<>();
    /**
     * Each reported stack trace is appended to failures; collect is the callback passed to every
     * call.
     */
    private final IHandleException collect = failures::add;

    @Test
    public void everyCallRoundTripsThroughTheService() throws Exception {
        String root = Files.createTempDirectory("client").toString();
        ClientFileService files = new ClientFileService(new FileServiceBinder());

        // WarmUp takes no callback; it returns true when the service answers.
        assertTrue(files.WarmUp());
        // Creates both directory levels at once, so a/one.txt can then be created inside a.
        files.CreateDirectory(root + "/a/b", collect);
        try (ParcelFileDescriptor created = files.CreateFile(root + "/a/one.txt", collect);
             FileOutputStream out = new FileOutputStream(created.getFileDescriptor())) {
            out.write("hello".getBytes());
        }
        // These are made directly on disk, not through the service. skip.dat checks that the
        // pattern filters by name.
        Files.createFile(Paths.get(root, "a/b/two.txt"));
        Files.createFile(Paths.get(root, "a/b/skip.dat"));
        assertTrue(files.Exists(root + "/a/one.txt", collect));
        // The pattern is matched against the file name alone, and full paths come back sorted as
        // strings. So ".../a/b/two.txt" precedes ".../a/one.txt", because 'b' sorts before 'o'.
        assertArrayEquals(new String[] {root + "/a/b/two.txt", root + "/a/one.txt"},
                files.ListFiles(root, "*.txt", true, collect));
        // Without recursion only root's direct children are seen, and the one child is directory
        // a, so no file matches.
        assertArrayEquals(new String[0], files.ListFiles(root, "*.txt", false, collect));
        // root itself is never listed: recursion gives a and a/b, without recursion only a.
        assertArrayEquals(new String[] {root + "/a", root + "/a/b"}, files.ListDirectories(root, "*", true, collect));
        assertArrayEquals(new String[] {root + "/a"}, files.ListDirectories(root, "*", false, collect));
        files.MoveFile(root + "/a/one.txt", root + "/a/b/one.txt", collect);
        // The file is read back at its new path, so the move kept its content.
        assertTrue(files.GetLastModified(root + "/a/b/one.txt", collect) > 0);
        try (ParcelFileDescriptor opened = files.OpenFile(root + "/a/b/one.txt", collect);
             FileInputStream in = new FileInputStream(opened.getFileDescriptor())) {
            assertEquals("hello", new String(in.readAllBytes()));
        }
        files.Delete(root + "/a/b/one.txt", collect);
        assertFalse(files.Exists(root + "/a/b/one.txt", collect));
        // A full run must produce no callback at all.
        assertEquals(List.of(), failures);
    }

    @Test
    public void serviceFailureReachesTheCallbackAndReturnsTheFailureValue() {
        ClientFileService files = new ClientFileService(new FileServiceBinder());

        // A failed call reports the trace to the callback and returns null for a descriptor or 0
        // for a timestamp.
        assertNull(files.OpenFile("/no/such/file.txt", collect));
        assertEquals(0, files.GetLastModified("/no/such/file.txt", collect));

        assertEquals(2, failures.size());
        // The trace starts with an IllegalStateException whose message is the toString of the
        // FileNotFoundException for the path.
        assertTrue(failures.get(0).startsWith("java.lang.IllegalStateException: java.io.FileNotFoundException: /no/such/file.txt"));
        // The timestamp failure comes from the file system's NoSuchFileException.
        assertTrue(failures.get(1).contains("NoSuchFileException"));
    }

    @Test
    public void unhandledCodeIsReportedAsUnknown() {
        // A plain Binder handles none of the client's codes, so its transact returns false.
        ClientFileService files = new ClientFileService(new Binder());

        // The client reports the unhandled code as "Command unknown" followed by the code, 5 for
        // CreateDirectory.
        files.CreateDirectory("/tmp/x", collect);
        // WarmUp fails as well, but it has no callback, so only one failure is counted.
        assertFalse(files.WarmUp());

        assertEquals(1, failures.size());
        assertTrue(failures.get(0).startsWith("java.lang.Exception: Command unknown 5"));
    }
}
