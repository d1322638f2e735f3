/*
 * Checks the age-data bridge end to end under Robolectric. Each test stores records in the
 * providers registered per authority, calls a bridge entry point, waits for the bridge's
 * background thread and main-looper post, then compares the messages Unity received. The helpers
 * come from UnityHostExample, and setUp must run first: the inserts and the bridge both use the
 * current activity's content resolver. The tests cover JSON escaping and the field types, how the
 * test option picks a record, and both error payloads.
 */
package alretra.ellevex;

import static alretra.ellevex.UnityHostExample.awaitAmazonBridge;
import static alretra.ellevex.UnityHostExample.insertAgeData;
import static alretra.ellevex.UnityHostExample.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;

import com.ellevex.amazonuseragedata.AmazonUserAgeDataBridge;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AmazonUserAgeDataBridgeTest {
    /**
     * String.format fills %s with the error text. The fixed fields show that a failure sends
     * success false, null ages, and empty strings for the user id and approval date.
     */
    private static final String ERROR_PAYLOAD = "AgeGate.OnAgeData: {\"success\":false,\"platform\":\"amazon\","
            + "\"responseStatus\":\"ERROR\",\"userStatus\":\"ERROR\",\"ageLower\":null,\"ageUpper\":null,"
            + "\"userId\":\"\",\"mostRecentApprovalDate\":\"\",\"error\":\"%s\"}";

    @Before
    public void setUp() {
        // Set before every test, because the last test leaves this field null.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // The providers must exist before insertAgeData can store a record under either authority.
        UnityHostExample.registerAppstore();
    }

    /**
     * Builds one successful row. ageUpper is put as null, and the user id holds a quote, a
     * backslash and a newline, so both null output and escaping get checked.
     */
    private static ContentValues record(String userStatus) {
        ContentValues values = new ContentValues();
        values.put("responseStatus", "SUCCESS");
        values.put("userStatus", userStatus);
        values.put("ageLower", 13);
        values.putNull("ageUpper");
        values.put("userId", "a\"b\\c\nd");
        values.put("mostRecentApprovalDate", "2026-11-30");
        return values;
    }

    @Test
    public void productionRecordReachesUnityAsEscapedJson() throws Exception {
        // The empty query stores this row under the production authority with no testOption
        // parameter.
        insertAgeData("amzn_appstore", "", record("VERIFIED"));

        AmazonUserAgeDataBridge.GetUserAgeData("AgeGate", "OnAgeData");
        awaitAmazonBridge();

        // success and platform come before the row's fields. ageLower is written as a bare number
        // and ageUpper as null. In the user id, the quote becomes \", the backslash \\ and the
        // newline \n.
        assertEquals(List.of("AgeGate.OnAgeData: {\"success\":true,\"platform\":\"amazon\",\"responseStatus\":\"SUCCESS\","
                        + "\"userStatus\":\"VERIFIED\",\"ageLower\":13,\"ageUpper\":null,"
                        + "\"userId\":\"a\\\"b\\\\c\\nd\",\"mostRecentApprovalDate\":\"2026-11-30\"}"),
                unityMessages());
    }

    @Test
    public void testProviderGetsTheOptionOnlyWhenPositive() throws Exception {
        // Two records on the test authority: one for option 3 and one stored without any option.
        insertAgeData("amzn_test_appstore", "?testOption=3", record("SUPERVISED"));
        insertAgeData("amzn_test_appstore", "", record("UNKNOWN"));

        AmazonUserAgeDataBridge.GetTestUserAgeData("AgeGate", "OnAgeData", 3);
        awaitAmazonBridge();
        // Option 3 found the SUPERVISED record. Option 0 is expected to reach the record stored
        // without a parameter, so 0 is sent as no option at all.
        AmazonUserAgeDataBridge.GetTestUserAgeData("AgeGate", "OnAgeData", 0);
        awaitAmazonBridge();

        List<String> messages = unityMessages();
        assertEquals(2, messages.size());
        assertTrue(messages.get(0).contains("\"userStatus\":\"SUPERVISED\""));
        assertTrue(messages.get(1).contains("\"userStatus\":\"UNKNOWN\""));
    }

    @Test
    public void missingRecordOrActivityGivesTheErrorPayload() throws Exception {
        // Nothing was inserted, so the query finds no row and the no-data error is sent.
        AmazonUserAgeDataBridge.GetUserAgeData("AgeGate", "OnAgeData");
        awaitAmazonBridge();
        // This call is not followed by awaitAmazonBridge, so the test expects the missing-activity
        // error to reach Unity during the call itself.
        UnityPlayer.currentActivity = null;
        AmazonUserAgeDataBridge.GetUserAgeData("AgeGate", "OnAgeData");

        assertEquals(List.of(String.format(ERROR_PAYLOAD, "No Amazon user age data available."),
                        String.format(ERROR_PAYLOAD, "Unity activity is unavailable.")),
                unityMessages());
    }
}
