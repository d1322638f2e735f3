package alretra.ellevex;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "alretra.ellevex";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "1.79.0";
    public static final int VERSION_CODE = 6740;
}
