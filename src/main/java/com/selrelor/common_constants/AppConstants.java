/*
 * Holds the app's fixed settings: feature flags, endpoint URLs, request keys, file names and
 * certificate aliases. Server URLs are built once, when the class initializes. SERVER_CONF picks a
 * ServerEnvironment, and its getUrl result plus a slash becomes DOMAIN_NAME. The absolute
 * endpoints in ApiUrls then append a versioned path to that. The nested interface GeneralConstants
 * mixes plain literals with one value read through SensitiveKeys, so initializing it loads the
 * native library. Two flags are non-final and can change at runtime; every other field is fixed.
 */
package com.selrelor.common_constants;

/**
 * These are Constants which are used for the app, including the app related URLs
 */
public final class AppConstants {
    /**
     * SERVER_CONF is the enum which gives server configurations
     * like SSL certificate which is being used in the application, Domain name to use and etc.
     * <p>
     * BASE_URL is the root URL of the JSON API
     */
    public static final ServerEnvironment SERVER_CONF = ServerEnvironment.SECURE_ID_JAVA_PORTING_SSL;
    public static final String DOMAIN_NAME =  SERVER_CONF.getUrl()+ "/";

    public static final String SID_VERSION = "sid-server-1.1/";

    public static final String BASE_URL = DOMAIN_NAME + "api/1.0/json/";
    public static final String APP_STORE_URL = "market://details?id=com.daab.secureid";
    public static final boolean ENCRYPT_CERT_FILE_CONTENT = false;
    public static final boolean USE_ANDROID_KEYSTORE = true;
    public static final boolean IS_MDM_ENABLED = true;
    public static final String GLOBAL_SEARCH_TAG = "glbl_srch: ";
    public static final boolean shouldUseFirebaseDatabase = true;
    public static final boolean shouldShowBatteryOptDialog = true;
    public static final boolean shouldUseIMEI = false;
    public static final boolean ENABLE_SAFETYNET = false;
    public static final boolean enableNotifyHandling = true;
    /**
     * Unlike the neighbouring flags, this one and the next are not final, so any code can reassign
     * them at runtime and every reader sees the shared current value.
     */
    public static boolean shouldDisablePush = false;
    public static boolean isNotifyCharValuesEncrypted = true;

    public static final int MAX_SUPPORTED_SDK_VERSION = 28;
    public static final int MIN_SUPPORTED_SDK_VERSION = 19;
    public static final int SECURE_NOTES_REQUEST_CODE = 3899;

    /**
     * Communication Paths for URLs
     */
    public static final class ApiUrls {
        public static final String BASE_URL = DOMAIN_NAME + SID_VERSION;

        public static final String URL_OTP_AUTH = BASE_URL + "members/secureVerify";
        public static final String URL_USER_SET_UP = BASE_URL + "members/secureRegister";
        public static final String URL_APP_CONFIG = BASE_URL + "config/mobile";
        public static final String URL_UPDATE_GCM = BASE_URL + "mdm/fcm";
        public static final String URL_REGISTER = BASE_URL + "mdm/register";
        public static final String URL_VERIFY_INVITE_CODE_CENTRAL = BASE_URL + "members/invitationCode/verify/central";
        public static final String URL_ELK_LOGGER = BASE_URL + "gi-logger/log";
        public static final String URL_GOOGLE_REGISTER = BASE_URL + "members/activate/google";
        public static final String URL_FACEBOOK_REGISTER = BASE_URL + "members/activate/facebook";
        public static final String URL_PRIMARY_DEVICE_APPROVAL = BASE_URL + "members/activate/primary-device/approval";

        /**
         * From here on, most paths carry no host or version prefix. They are relative and get no
         * base in this class, unlike the BASE_URL-prefixed entries above.
         */
        public static final String URL_INVITE_CODE_REQUEST = "members/invite-code/request";
        public static final String URL_PENDING_REQUEST = "requests/pending";
        public static final String URL_PAYMENT_APPROVAL_REQUEST_API = "requests/acceptPayRequest";
        public static final String URL_REQUEST_SEARCH_API = "requests/request/search";
        public static final String URL_AUTHENTICATION_REQUEST_API = "requests/acceptAuthRequest";
        public static final String URL_APP_CONFIG_MERCHANT = "config/mobile";
        public static final String URL_VERIFY_INVITE_CODE_MERCHANT = "members/invitationCode/verify";
        public static final String URL_GET_USER_ID = "members/useridentifier";
        public static final String URL_GET_MERCHANT_TEST_URL = "organization/details";
        public static final String URL_MEMBER_TRIAL_VALIDATE = "members/trial/validate";
        /**
         * Same path as URL_CONNECT_API below, but kept relative. URL_APP_CONFIG_MERCHANT likewise
         * repeats URL_APP_CONFIG's path without the base.
         */
        public static final String URL_CONNECT_API_MERCHANT = "mdm/checkConnnection";
        public static final String URL_CONNECT_API = BASE_URL + "mdm/checkConnnection";

        public static final String URL_CURRENT_CERTIFICATE_ACTIVATION = "members/activate/certificate";
        public static final String URL_GET_CLIENT_CERTIFICATE_FROM_CSR = "members/clientCertificate";
        /**
         * Format pattern in which the first %s takes a path. %1s is a minimum width of one, not an
         * argument index, so it takes the second argument. Formatting with
         * members/activate/certificate and abc gives
         * members/activate/certificate?id_activation=abc, and an empty second argument becomes a
         * single space.
         */
        public static final String URL_WITH_ID_ACTIVATION_AS_PARAM = "%s?id_activation=%1s";
        public static final String URL_PUSH_ACK = "requests/acknowledgeNotification";
        public static final String URL_GET_SERVER_PUBLIC_KEY = "shared-key/mobile/server/public-key";
    }

    /**
     * General Constants: request param keys, file names and certificate settings
     */
    public interface GeneralConstants {
        /**
         * Interface fields are implicitly public static final. Literal ones like these are
         * compile-time constants, so reading them is inlined and does not initialize the
         * interface.
         */
        String KEY_MOBILE_NUMBER = "mobileNumber";
        String KEY_CERTIFICATE_TYPE = "certType";
        String KEY_CHAIN_CERTIFICATE_FORMAT = "chainCertFormat";
        String KEY_RANDOM_SALT_KEY = "r_s_key";
        String KEY_USER_IDENTITY = "u_identity";
        String KEY_CLIENT_CSR = "clientCsr";
        String KEY_USER_ID = "userId";
        String KEY_SECURE_CODE = "secureCode";
        String KEY_INVITE_CODE = "inviteCode";

        String PRIVATE_KEY_FILE_NAME = "privatekey.pem";
        String CSR_FILE_NAME = "androidclient.csr.pem";
        String CLIENT_CERT_FILE_NAME = "client_certificate.pem";
        String CA_CHAIN_RAW_RES_NAME_AH_LOCAL = "ca_chain_ah_server";
        String CA_CHAIN_RAW_RES_NAME = "secureidserverchain";
        String CA_CHAIN_RAW_RES_PSWD = "YOUR_CA_CHAIN_PASSWORD";
        String CA_CHAIN_RAW_RES_PSWD_AH_LOCAL = "YOUR_AH_CA_CHAIN_PASSWORD";
        /**
         * Both this and NEW_CLIENT_STORE_ALIAS_NAME are one-%s format patterns; for example,
         * ca_chain_%s.bks formatted with the suffix sas gives ca_chain_sas.bks.
         */
        String CA_CHAIN_FILE_NAME_FORMAT = "ca_chain_%s.bks";
        String CA_CHAIN_FILE_NAME = "ca_chain.bks";
        String ANDROID_KEYSTORE = "AndroidKeyStore";
        String NEW_CLIENT_STORE_ALIAS_NAME = "certificate_alias_%s";
        String ALIAS_SUFFIX_FOR_CERTIFICATE = "_signed";
        String GRIT_MERCHANT_ID = "97";
        String AH_MERCHANT_ID = "58";
        String PAY2U_MERCHANT_ID = "46";
        /**
         * The only field here not known at compile time. First use of it initializes
         * GeneralConstants, which calls SensitiveKeys and so loads the native library. The result
         * is r_s_key followed by the string the native code returns.
         */
        String SALT_KEY_FOR_PIN = KEY_RANDOM_SALT_KEY + SensitiveKeys.getInstance().getStaticSaltKey();

        String SSL_PORT_SAS = "8080";
        String SSL_PORT_AH = "8090";
        String BASE_URL_FOR_SAS = "app-server.example";
        String CERT_FILE_NAME_SUFFIX_FOR_SAS = "sas";
        String ACTIVATIONTOKEN = "activationToken";

        String JSON_KEY_CLIENT_CERT = "certificateData";
        String JSON_KEY_CA_CHAIN_CERT = "caChainData";
        boolean shouldUseSingleAliasForCerAndKey = true;



    }

}
