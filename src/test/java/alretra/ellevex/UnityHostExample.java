/*
 * Drives every entry point in turn, as a game would, and prints each outcome; its static helpers
 * are shared with the other tests. registerAppstore sets up one age-data provider per authority,
 * and insertAgeData stores a record through the current activity's content resolver.
 * awaitAmazonBridge waits for the bridge thread and runs its main-looper posts, and unityMessages
 * reads back from the log what Unity received. The activity must be set before any insert or
 * bridge call, and the providers registered before any insert.
 */
package alretra.ellevex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;

import com.ellevex.amazonuseragedata.AmazonUserAgeDataBridge;
import com.ellevex.playagesignals.PlayAgeSignalsBridge;
import com.ellevex.stubs.AmazonAppstoreProvider;
import com.ellevex.stubs.FileServiceBinder;
import com.google.android.gms.internal.playcore_age_signals.BinderStub;
import com.unity3d.player.UnityPlayer;
import com.welmedex.fileservice.client.ClientFileService;
import com.welmedex.fileservice.client.IHandleException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Does Unity's part: sets the current activity, registers the stand-ins, calls each entry point
 * and prints every message that Unity receives. Started by `mvn -B -q test -Dtest=UnityHostExample`.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    /**
     * Game object named in every Unity message this run sends.
     */
    static final String GAME_OBJECT = "AgeGate";

    @Test
    public void run() throws Exception {
        // Sends Robolectric's log, with every Unity message, to standard output; that is how the
        // run shows what Unity received.
        ShadowLog.stream = System.out;
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();

        PlayAgeSignalsBridge.CheckAgeSignals(GAME_OBJECT, "OnAgeSignals");
        // Delivers the age-signals result posted to the main looper before the age-data steps
        // start.
        shadowOf(Looper.getMainLooper()).idle();

        registerAppstore();
        // The production record carries no ageUpper.
        ContentValues user = new ContentValues();
        user.put("responseStatus", "SUCCESS");
        user.put("userStatus", "VERIFIED");
        user.put("ageLower", 18);
        user.put("userId", "user-1");
        user.put("mostRecentApprovalDate", "2026-12-01");
        insertAgeData("amzn_appstore", "", user);
        // The same values, changed, become the record for option 2. It keeps every production
        // field and adds ageUpper 12.
        user.put("userStatus", "SUPERVISED");
        user.put("ageUpper", 12);
        insertAgeData("amzn_test_appstore", "?testOption=2", user);
        // Each call is awaited before the next, so the messages arrive in call order.
        AmazonUserAgeDataBridge.GetUserAgeData(GAME_OBJECT, "OnAmazonAgeData");
        awaitAmazonBridge();
        AmazonUserAgeDataBridge.GetTestUserAgeData(GAME_OBJECT, "OnAmazonAgeData", 2);
        awaitAmazonBridge();
        // No record is stored for option 5, so this call is expected to end with the no-data error
        // payload.
        AmazonUserAgeDataBridge.GetTestUserAgeData(GAME_OBJECT, "OnAmazonAgeData", 5);
        awaitAmazonBridge();

        String root = Files.createTempDirectory("files").toString();
        ClientFileService files = new ClientFileService(new FileServiceBinder());
        // Prints only the first line of each trace, which holds the exception's class and message.
        IHandleException printer = stackTrace -> System.out.println("Exeption: " + stackTrace.lines().findFirst().orElse(""));
        System.out.println("WarmUp: " + files.WarmUp());
        files.CreateDirectory(root + "/saves/old", printer);
        try (ParcelFileDescriptor created = files.CreateFile(root + "/saves/slot1.txt", printer);
             FileOutputStream out = new FileOutputStream(created.getFileDescriptor())) {
            out.write("level 7".getBytes(StandardCharsets.UTF_8));
        }
        System.out.println("Exists: " + files.Exists(root + "/saves/slot1.txt", printer));
        // With recursion the result is saves/slot1.txt; without it nothing, since root holds only
        // the saves directory.
        System.out.println("ListFiles: " + Arrays.toString(files.ListFiles(root, "*.txt", true, printer)));
        System.out.println("ListFiles, not recursive: " + Arrays.toString(files.ListFiles(root, "*.txt", false, printer)));
        // With recursion: saves and saves/old; without: saves only.
        System.out.println("ListDirectories: " + Arrays.toString(files.ListDirectories(root, "*", true, printer)));
        System.out.println("ListDirectories, not recursive: " + Arrays.toString(files.ListDirectories(root, "*", false, printer)));
        files.MoveFile(root + "/saves/slot1.txt", root + "/saves/old/slot1.txt", printer);
        System.out.println("GetLastModified: " + files.GetLastModified(root + "/saves/old/slot1.txt", printer));
        try (ParcelFileDescriptor opened = files.OpenFile(root + "/saves/old/slot1.txt", printer);
             FileInputStream in = new FileInputStream(opened.getFileDescriptor())) {
            System.out.println("OpenFile read: " + new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        files.Delete(root + "/saves/old/slot1.txt", printer);
        System.out.println("Exists after Delete: " + files.Exists(root + "/saves/old/slot1.txt", printer));
        // The printer first prints the failure, then the null that OpenFile returns is printed.
        System.out.println("OpenFile of a missing file: " + files.OpenFile(root + "/missing.txt", printer));

        // Answers every dispatched code with an empty exception header followed by "pong";
        // dispatch happens only when the token matches.
        BinderStub pong = new BinderStub("example.IPong") {
            @Override
            protected boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
                reply.writeNoException();
                reply.writeString("pong");
                return true;
            }
        };
        // The matching token prints pong. The other is refused, and readException throws the
        // SecurityException whose message is printed.
        for (String token : new String[] {"example.IPong", "example.IOther"}) {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            data.writeInterfaceToken(token);
            // The return value is not used; the outcome is read from the reply.
            pong.transact(1, data, reply, 0);
            try {
                reply.readException();
                System.out.println("BinderStub with token " + token + ": " + reply.readString());
            } catch (SecurityException refused) {
                System.out.println("BinderStub with token " + token + ": refused, " + refused.getMessage());
            }
            data.recycle();
            reply.recycle();
        }
    }

    /**
     * Separate instances per authority, so records stored under one never show up under the other.
     */
    static void registerAppstore() {
        Robolectric.buildContentProvider(AmazonAppstoreProvider.class).create("amzn_appstore");
        Robolectric.buildContentProvider(AmazonAppstoreProvider.class).create("amzn_test_appstore");
    }

    static void insertAgeData(String authority, String query, ContentValues values) {
        UnityPlayer.currentActivity.getContentResolver()
                .insert(Uri.parse("content://" + authority + "/getUserAgeData" + query), values);
    }

    /** Waits for the bridge's query thread, then delivers what it posted to the UI thread. */
    static void awaitAmazonBridge() throws InterruptedException {
        // Joins every live thread with the bridge's thread name; if none is running, the loop does
        // nothing. Joining before idling ensures the result is already posted when the looper
        // runs.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("AmazonUserAgeDataBridge")) {
                thread.join();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The messages Unity received, as "gameObject.callback: payload". */
    static List<String> unityMessages() {
        // Entries keep log order, so the list follows the order in which messages were sent.
        return ShadowLog.getLogsForTag("Unity").stream().map(item -> item.msg).collect(Collectors.toList());
    }
}
