package com.ellevex.amazonuseragedata;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;

import com.unity3d.player.UnityPlayer;

public class AmazonUserAgeDataBridge {
    /**
     * Authority for real data; the test authority below takes a testOption query parameter.
     */
    private static final String PRODUCTION_AUTHORITY = "amzn_appstore";
    private static final String TEST_AUTHORITY = "amzn_test_appstore";
    private static final String PATH = "getUserAgeData";
    private static final String COLUMN_RESPONSE_STATUS = "responseStatus";
    private static final String COLUMN_USER_STATUS = "userStatus";
    private static final String COLUMN_AGE_LOWER = "ageLower";
    private static final String COLUMN_AGE_UPPER = "ageUpper";
    private static final String COLUMN_USER_ID = "userId";
    private static final String COLUMN_MOST_RECENT_APPROVAL_DATE = "mostRecentApprovalDate";

    public static void GetUserAgeData(final String gameObject, final String callback) {
        // Passing -1 means no testOption parameter is added, since only values above zero are
        // appended.
        QueryUserAgeData(gameObject, callback, PRODUCTION_AUTHORITY, -1);
    }

    /**
     * A testOption of zero or less yields the same URI shape as production, pointed at the test
     * authority.
     */
    public static void GetTestUserAgeData(final String gameObject, final String callback, final int testOption) {
        QueryUserAgeData(gameObject, callback, TEST_AUTHORITY, testOption);
    }

    private static void QueryUserAgeData(final String gameObject, final String callback, final String authority, final int testOption) {
        // The activity is read on the caller's thread; if it is null, the error is sent at once
        // and no thread starts.
        final Activity activity = UnityPlayer.currentActivity;
        if (activity == null) {
            SendError(gameObject, callback, "Unity activity is unavailable.");
            return;
        }

        // The provider query runs on its own named thread, so the Unity caller is not blocked; the
        // result comes back only through the callback.
        new Thread(() -> {
            Cursor cursor = null;
            try {
                Uri.Builder uriBuilder = new Uri.Builder()
                        .scheme("content")
                        .authority(authority)
                        .path(PATH);
                if (testOption > 0) {
                    uriBuilder.appendQueryParameter("testOption", String.valueOf(testOption));
                }

                cursor = activity.getApplicationContext()
                        .getContentResolver()
                        .query(uriBuilder.build(), null, null, null, null);

                // A null cursor or an empty one both become the same error payload.
                if (cursor == null || !cursor.moveToFirst()) {
                    SendError(gameObject, callback, "No Amazon user age data available.");
                    return;
                }

                SendToUnity(gameObject, callback, CursorToJson(cursor));
            } catch (Throwable throwable) {
                String error = throwable.getMessage();
                SendError(gameObject, callback, error != null ? error : throwable.getClass().getSimpleName());
            } finally {
                // The finally block also runs on the early return above, so the cursor is closed
                // on every path.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }, "AmazonUserAgeDataBridge").start();
    }

    /**
     * Only the cursor's current row, moved to first by the caller, is read.
     */
    private static String CursorToJson(Cursor cursor) {
        String responseStatus = GetString(cursor, COLUMN_RESPONSE_STATUS);
        String userStatus = GetString(cursor, COLUMN_USER_STATUS);
        String ageLower = GetNullableIntJsonValue(cursor, COLUMN_AGE_LOWER);
        String ageUpper = GetNullableIntJsonValue(cursor, COLUMN_AGE_UPPER);
        String userId = GetString(cursor, COLUMN_USER_ID);
        String mostRecentApprovalDate = GetString(cursor, COLUMN_MOST_RECENT_APPROVAL_DATE);

        return "{" +
                "\"success\":" + "SUCCESS".equals(responseStatus) + "," +
                "\"platform\":\"amazon\"," +
                "\"responseStatus\":\"" + EscapeJson(responseStatus) + "\"," +
                "\"userStatus\":\"" + EscapeJson(userStatus) + "\"," +
                "\"ageLower\":" + ageLower + "," +
                "\"ageUpper\":" + ageUpper + "," +
                "\"userId\":\"" + EscapeJson(userId) + "\"," +
                "\"mostRecentApprovalDate\":\"" + EscapeJson(mostRecentApprovalDate) + "\"" +
                "}";
    }

    private static String GetString(Cursor cursor, String columnName) {
        // getColumnIndex returns -1 for a column the provider does not supply; that case and SQL
        // NULL both give an empty string.
        int index = cursor.getColumnIndex(columnName);
        if (index < 0 || cursor.isNull(index)) {
            return "";
        }
        return cursor.getString(index);
    }

    private static String GetNullableIntJsonValue(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndex(columnName);
        if (index < 0 || cursor.isNull(index)) {
            // Returns the text "null" rather than a Java null, so it can be put straight into the
            // JSON; a stored 13 becomes "13".
            return "null";
        }
        return String.valueOf(cursor.getInt(index));
    }

    /**
     * Fills every field with placeholders and adds an "error" key with the message.
     */
    private static void SendError(String gameObject, String callback, String error) {
        SendToUnity(gameObject, callback, "{" +
                "\"success\":false," +
                "\"platform\":\"amazon\"," +
                "\"responseStatus\":\"ERROR\"," +
                "\"userStatus\":\"ERROR\"," +
                "\"ageLower\":null," +
                "\"ageUpper\":null," +
                "\"userId\":\"\"," +
                "\"mostRecentApprovalDate\":\"\"," +
                "\"error\":\"" + EscapeJson(error) + "\"" +
                "}");
    }

    private static void SendToUnity(final String gameObject, final String callback, final String payload) {
        // The activity is read again at send time, since it may have changed while the worker
        // thread ran.
        Activity activity = UnityPlayer.currentActivity;
        if (activity == null) {
            UnityPlayer.UnitySendMessage(gameObject, callback, payload);
        } else {
            activity.runOnUiThread(() -> UnityPlayer.UnitySendMessage(gameObject, callback, payload));
        }
    }

    private static String EscapeJson(String value) {
        // Backslashes are escaped first, so the backslashes added for quotes and newlines are not
        // doubled; a"b\n becomes a\"b\\n.
        return value
                .replace("\\", "\\\\")
                .replace("\"", "\\\"")
                .replace("\n", "\\n");
    }
}
