/*
 * Holds compile-time constants for the app's backends. The nested Database class groups the
 * database URLs, and the outer class keeps a stage-server flag, an application id for the other
 * platform, the dynamic-link domain prefix with an invite link built from it, two guide diary ids
 * and an API base URL.
 */
package kr.co.tordetor.threelinediary;

public class ServerProperties {
    public static class Database {
        public final static String DB_URL_BACKUP = "https://backup-db.example";
        public final static String DB_URL_COUPON = "https://coupon-db.example";
        public final static String DB_URL_PREFERENCE = "https://preference-db.example";
        public final static String DB_URL_STORE = "https://store-db.example";
        public final static String DB_URL_DEVELOPMENT = "https://development-db.example";
    }

    public final static boolean IS_STAGE_SERVER = false;
    public final static String IOS_APPLICATION_ID = "com.example.threelinediary";
    public final static String DYNAMIC_LINK_DOMAIN_URI_PREFIX = "https://diary-links.example";

    /**
     * Concatenating two final constants gives a compile-time constant, so the invite link is
     * inlined wherever it is read.
     */
    public final static String DYNAMIC_LINK_INVITE = DYNAMIC_LINK_DOMAIN_URI_PREFIX + "/store";

    public final static String DID_GUIDE_EXCHANGE_DIARY_KO = "-LBUDIbi461EGWVQwqgm";

    public final static String DID_GUIDE_EXCHANGE_DIARY = "-MBbmrqrvh094zSmFJS1";

    public final static String AWS_API_URL = "http://api-server.example:8080/";
}
