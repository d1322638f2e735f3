/*
 * Asks the Google Play Age Signals API about the current user and passes the answer to a Unity
 * GameObject as JSON. CheckAgeSignals builds a manager from the activity's application context and
 * sends a default request. It then registers success and failure listeners on the returned task.
 * ResultToJson flattens the result fields, and failures become {"success":false,"error":...}.
 */
package com.ellevex.playagesignals;

import com.google.android.play.agesignals.AgeSignalsManager;
import com.google.android.play.agesignals.AgeSignalsManagerFactory;
import com.google.android.play.agesignals.AgeSignalsRequest;
import com.google.android.play.agesignals.AgeSignalsResult;
import com.unity3d.player.UnityPlayer;

public class PlayAgeSignalsBridge {
    public static void CheckAgeSignals(final String gameObject, final String callback) {
        AgeSignalsManager manager = AgeSignalsManagerFactory.create(
                UnityPlayer.currentActivity.getApplicationContext()
        );

        AgeSignalsRequest request = AgeSignalsRequest.builder().build();

        // Nothing is returned to the caller; the answer arrives later through one of the two
        // listeners.
        manager.checkAgeSignals(request)
                .addOnSuccessListener(result -> UnityPlayer.UnitySendMessage(
                        gameObject,
                        callback,
                        ResultToJson(result)
                ))
                .addOnFailureListener(e -> {
                    String error = e.getMessage();
                    if (error == null) {
                        // Replaces a missing message so the JSON always holds a string.
                        error = "Unknown error";
                    }

                    UnityPlayer.UnitySendMessage(
                            gameObject,
                            callback,
                            "{\"success\":false,\"error\":\"" + EscapeJson(error) + "\"}"
                    );
                });
    }

    private static String ResultToJson(AgeSignalsResult result) {
        // Each optional field is checked for null; the string fields fall back to an empty string.
        String userStatus = result.userStatus() != null
                ? result.userStatus().toString()
                : "";

        // Ages stay unquoted, as a JSON number or the literal null.
        String ageLower = result.ageLower() != null
                ? result.ageLower().toString()
                : "null";

        String ageUpper = result.ageUpper() != null
                ? result.ageUpper().toString()
                : "null";

        String installId = result.installId() != null
                ? result.installId()
                : "";

        return "{" +
                "\"success\":true," +
                "\"userStatus\":\"" + EscapeJson(userStatus) + "\"," +
                "\"ageLower\":" + ageLower + "," +
                "\"ageUpper\":" + ageUpper + "," +
                "\"installId\":\"" + EscapeJson(installId) + "\"" +
                "}";
    }

    private static String EscapeJson(String value) {
        // Escapes backslashes before quotes, so a"b becomes a\"b.
        return value
                .replace("\\", "\\\\")
                .replace("\"", "\\\"");
    }
}
