/*
 * Runs the age-signals bridge under Robolectric, where the Play Store is absent. It checks that
 * the library's failure reaches Unity as one message with success false and the library's error
 * text.
 */
package alretra.ellevex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ellevex.playagesignals.PlayAgeSignalsBridge;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayAgeSignalsBridgeTest {
    @Test
    public void withoutPlayStoreUnityReceivesTheLibrarysError() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();

        PlayAgeSignalsBridge.CheckAgeSignals("AgeGate", "OnAgeSignals");
        // Idling the main looper runs what the bridge posted there, before the messages are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("AgeGate.OnAgeSignals: {\"success\":false,\"error\":\"-2: Age Signals Error: -2\"}"),
                UnityHostExample.unityMessages());
    }
}
