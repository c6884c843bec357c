/*
 * Stores one JSON record per merchant in the app's encrypted shared preferences, keyed by the
 * merchant id, plus an index under "KEY_MERCHANT_ID_LIST" holding a JSON array of those ids in the
 * order they were first stored. The three store overloads build a record from a string map, an
 * object map or a DeviceSetupInfo, and all of them hand it to storeMultiOrganisationData(String).
 * That method writes the record, adds the id to the index and applies the guest-user rules.
 * Readers reparse the stored record on every call, either directly or through
 * getMerchantValueForKey. Update methods read, change and rewrite the whole record through the
 * same store path, so the guest rules run on every update too.
 */
package com.selrelor.secureid.secureid;

import android.content.Context;
import android.text.TextUtils;

import com.selrelor.logging.Logger;
import com.selrelor.secureid.app.AccountInfo;
import com.selrelor.secureid.app.AppController;
import com.selrelor.secureid.app.DeviceSetupInfo;
import com.selrelor.secureid.util.ValidationUtils;
import com.selrelor.security.CertificateManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static methods and no instance state; each call fetches the encrypted preferences from
 * AppController again.
 */
public class MerchantPrefs {
    /**
     * Tag passed to Logger.d when the reset-up list is parsed.
     */
    private static final String logTag = "j";

    /**
     * Copies a fixed set of keys from the map into a new JSON record. A key absent from the map
     * yields null, and JSONObject.put with a null value removes the mapping, so missing inputs
     * leave the key out of the record rather than storing null. Any exception is only printed, and
     * then nothing is stored.
     */
    public static void storeMultiOrganisationsData(HashMap<String, String> JsonObject) {
        String merchant_id = JsonObject.get("merchant_id");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("SERVER_BASE_URL", JsonObject.get("SERVER_BASE_URL"));
            jsonObject.put("merchant_name", JsonObject.get("merchant_name"));
            jsonObject.put("merchant_image", JsonObject.get("merchant_image"));
            jsonObject.put("merchant_tag", JsonObject.get("merchant_tag"));
            jsonObject.put("SERVER_PORT_HTTP", JsonObject.get("SERVER_PORT_HTTP"));
            jsonObject.put("APPEND_URL", JsonObject.get("APPEND_URL"));
            jsonObject.put("merchant_id", JsonObject.get("merchant_id"));
            jsonObject.put("KEY_MERCHANT_DEVICE_ID", JsonObject.get("KEY_MERCHANT_DEVICE_ID"));
            jsonObject.put("KEY_MERCHANT_CLIENT_CERTIFICATE_FILE_NAME", JsonObject.get("KEY_MERCHANT_CLIENT_CERTIFICATE_FILE_NAME"));
            jsonObject.put("mobileno", JsonObject.get("mobileno"));
            jsonObject.put("mobile_code", JsonObject.get("mobile_code"));
            jsonObject.put("email", JsonObject.get("email"));
            jsonObject.put("KEY_MERCHANT_CA_CHAIN_CERTIFICATE_FILE_NAME", JsonObject.get("KEY_MERCHANT_CA_CHAIN_CERTIFICATE_FILE_NAME"));
            jsonObject.put("SSL_PORT", JsonObject.get("SSL_PORT"));
            jsonObject.put("test_url", JsonObject.get("test_url"));
            jsonObject.put("id_user", JsonObject.get("id_user"));
            if(!jsonObject.has("is_Test_Completed")){
                jsonObject.put("is_Test_Completed",false);
            }
            jsonObject.put("is_Test_Completed", JsonObject.get("is_Test_Completed"));
            jsonObject.put("device_unique_identifier_sent", JsonObject.get("device_unique_identifier_sent"));

            // "user_type" takes priority over "usr_type"; if neither is present the record has no
            // user_type key, and removeOtherMerchantsIfGuest then treats it as not a guest.
            if(JsonObject.get("user_type") != null) {
                jsonObject.put("user_type", JsonObject.get("user_type"));
            } else if(JsonObject.get("usr_type") != null) {
                jsonObject.put("user_type", JsonObject.get("usr_type"));
            }

            jsonObject.put("is_setup_through_invite_code", JsonObject.get("is_setup_through_invite_code"));

            // The serialized record goes through the String overload, which does the actual write,
            // updates the index and applies the guest rules.
            MerchantPrefs.storeMultiOrganisationData(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Follows the same flow as the string-map overload but copies fewer keys: no merchant_tag,
     * certificate file names or SSL_PORT. A record stored only through this path therefore makes
     * shouldUseCLientAuthenticationFromMerchant return false, and getFinalUrlFOrOrg then uses
     * SERVER_PORT_HTTP.
     */
    public static void storeMultiOrganisationData(HashMap<String, Object> JsonObject) {
        Object merchant_id = JsonObject.get("merchant_id");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("SERVER_BASE_URL", JsonObject.get("SERVER_BASE_URL"));
            jsonObject.put("merchant_name", JsonObject.get("merchant_name"));
            jsonObject.put("merchant_image", JsonObject.get("merchant_image"));
            jsonObject.put("SERVER_PORT_HTTP", JsonObject.get("SERVER_PORT_HTTP"));
            jsonObject.put("APPEND_URL", JsonObject.get("APPEND_URL"));
            jsonObject.put("merchant_id", JsonObject.get("merchant_id"));
            jsonObject.put("KEY_MERCHANT_DEVICE_ID", JsonObject.get("KEY_MERCHANT_DEVICE_ID"));
            jsonObject.put("mobileno", JsonObject.get("mobileno"));
            jsonObject.put("mobile_code", JsonObject.get("mobile_code"));
            jsonObject.put("email", JsonObject.get("email"));
            jsonObject.put("test_url", JsonObject.get("test_url"));
            jsonObject.put("id_user", JsonObject.get("id_user"));
            if(!jsonObject.has("is_Test_Completed")){
                jsonObject.put("is_Test_Completed",false);
            }
            jsonObject.put("is_Test_Completed", JsonObject.get("is_Test_Completed"));
            jsonObject.put("device_unique_identifier_sent", JsonObject.get("device_unique_identifier_sent"));

            if(JsonObject.get("user_type") != null) {
                jsonObject.put("user_type", JsonObject.get("user_type"));
            } else if(JsonObject.get("usr_type") != null) {
                jsonObject.put("user_type", JsonObject.get("usr_type"));
            }

            jsonObject.put("is_setup_through_invite_code", JsonObject.get("is_setup_through_invite_code"));

            MerchantPrefs.storeMultiOrganisationData(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the record from deviceSetupInfo.mMerchantDetailsInfo through its getters. That field
     * must be non-null: the merchant id is read before the try block, so a null there propagates
     * to the caller instead of being printed. user_type and the invite-code flag are written with
     * no fallback key.
     */
    public static void storeMultiOrganisationsData(DeviceSetupInfo deviceSetupInfo) {
        AccountInfo accountInfo = deviceSetupInfo.mMerchantDetailsInfo;
        String merchant_id = accountInfo.getmMerchantId();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("SERVER_BASE_URL", accountInfo.getmMerchantBaseUrl());
            jsonObject.put("merchant_name", accountInfo.getmMerchantName());
            jsonObject.put("merchant_image", accountInfo.getmMerchantLogoUrl());
            jsonObject.put("merchant_tag", accountInfo.getMerchantTag());
            jsonObject.put("SERVER_PORT_HTTP", accountInfo.getmMerchantPortHttp());
            jsonObject.put("APPEND_URL", accountInfo.getmAppendUrl());
            jsonObject.put("merchant_id", accountInfo.getmMerchantId());
            jsonObject.put("KEY_MERCHANT_DEVICE_ID", accountInfo.getmMerchantDeviceId());
            jsonObject.put("KEY_MERCHANT_CLIENT_CERTIFICATE_FILE_NAME", accountInfo.getClient_Certification_file_name());
            jsonObject.put("mobileno", accountInfo.getmNationalNo());
            jsonObject.put("mobile_code", accountInfo.getmCountryCode());
            jsonObject.put("email", accountInfo.getmMailId());
            jsonObject.put("KEY_MERCHANT_CA_CHAIN_CERTIFICATE_FILE_NAME", accountInfo.getmCAChainCertificationFileName());
            jsonObject.put("SSL_PORT", accountInfo.getmSSLPort());
            jsonObject.put("test_url", accountInfo.getmMerchantTestUrl());
            jsonObject.put("id_user", accountInfo.getmUserId());
            if(!jsonObject.has("is_Test_Completed")){
                jsonObject.put("is_Test_Completed",false);
            }
            jsonObject.put("is_Test_Completed", accountInfo.getis_Test_Completed());
            jsonObject.put("device_unique_identifier_sent", accountInfo.getDeviceUniqueIdentifier());
            jsonObject.put("user_type",accountInfo.getUserType());
            jsonObject.put("is_setup_through_invite_code",accountInfo.isSetupThroughInviteCode());
            MerchantPrefs.storeMultiOrganisationData(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the raw JSON text stored for the id, or "" when no record exists; most readers below
     * start from this string.
     */
    public static String getMerchantDetailsString(String merchantId) {
        String sharedPrefData = AppController.getInstance().getEncryptSharedPrefsObj().getString(merchantId, "");
        return sharedPrefData;
    }

    /**
     * Returns null when no record is stored, because parseFromJSON rejects the empty string.
     */
    public static AccountInfo getMerchantDetailsObject(String merchantId) {
        return MerchantPrefs.parseFromJSON(MerchantPrefs.getMerchantDetailsString(merchantId));
    }

    /**
     * Returns null for null or empty input. Otherwise it fills a new AccountInfo only for the keys
     * present. A malformed string, or a value that cannot be read as the requested type, stops the
     * filling at that point, and the partly filled object is still returned. shared_Secret_key,
     * mobilePublicKey and expiry_time are not written by any store overload, so they are set only
     * when the record was later given those keys, for example through updateMerchantValueForKey.
     */
    public static AccountInfo parseFromJSON(String merchantDetails) {
        if(TextUtils.isEmpty(merchantDetails)) return null;
        AccountInfo accountInfo = new AccountInfo();
        try {
            JSONObject jsonObject = new JSONObject(merchantDetails);
            if (jsonObject.has("mobileno"))
                accountInfo.setmNationalNo(jsonObject.getString("mobileno"));
            if (jsonObject.has("mobile_code"))
                accountInfo.setmCountryCode(jsonObject.getString("mobile_code"));
            if (jsonObject.has("email"))
                accountInfo.setmMailId(jsonObject.getString("email"));
            if (jsonObject.has("merchant_id"))
                accountInfo.setmMerchantId(jsonObject.getString("merchant_id"));
            if (jsonObject.has("SERVER_BASE_URL"))
                accountInfo.setmMerchantBaseUrl(jsonObject.getString("SERVER_BASE_URL"));
            if (jsonObject.has("merchant_name"))
                accountInfo.setmMerchantName(jsonObject.getString("merchant_name"));
            if (jsonObject.has("merchant_image"))
                accountInfo.setmMerchantLogoUrl(jsonObject.getString("merchant_image"));
            if (jsonObject.has("APPEND_URL"))
                accountInfo.setmAppendUrl(jsonObject.getString("APPEND_URL"));
            if (jsonObject.has("KEY_MERCHANT_DEVICE_ID"))
                accountInfo.setmMerchantDeviceId(jsonObject.getString("KEY_MERCHANT_DEVICE_ID"));
            if (jsonObject.has("SSL_PORT"))
                accountInfo.setmSSLPort(jsonObject.getString("SSL_PORT"));
            if (jsonObject.has("KEY_MERCHANT_CLIENT_CERTIFICATE_FILE_NAME"))
                accountInfo.setClient_Certification_file_name(jsonObject.getString("KEY_MERCHANT_CLIENT_CERTIFICATE_FILE_NAME"));
            if (jsonObject.has("KEY_MERCHANT_CA_CHAIN_CERTIFICATE_FILE_NAME"))
                accountInfo.setmCAChainCertificationFileName(jsonObject.getString("KEY_MERCHANT_CA_CHAIN_CERTIFICATE_FILE_NAME"));
            if (jsonObject.has("SERVER_PORT_HTTP"))
                accountInfo.setmMerchantPortHttp(jsonObject.getString("SERVER_PORT_HTTP"));
            if (jsonObject.has("test_url"))
                accountInfo.setmMerchantTestUrl(jsonObject.getString("test_url"));
            // getBoolean is used here, so a stored value that cannot be read as a boolean ends the
            // parsing at this key.
            if (jsonObject.has("is_Test_Completed"))
                accountInfo.setmIsTestCompleted(jsonObject.getBoolean("is_Test_Completed"));
            if (jsonObject.has("id_user"))
                accountInfo.setmUserId(jsonObject.getString("id_user"));
            if (jsonObject.has("shared_Secret_key"))
                accountInfo.setSharedSecretKey(jsonObject.getString("shared_Secret_key"));
            if (jsonObject.has("mobilePublicKey"))
                accountInfo.setMobilePublicKey(jsonObject.getString("mobilePublicKey"));
            if (jsonObject.has("expiry_time"))
                accountInfo.setExpiredTime(jsonObject.getString("expiry_time"));
            if(jsonObject.has("is_setup_through_invite_code"))
                accountInfo.setIsSetupThroughInviteCode(jsonObject.getBoolean("is_setup_through_invite_code"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return accountInfo;
    }

    /**
     * Returns a string map of a subset of the record's keys, with numbers turned into text by
     * getString. It omits mobile_code, test_url, is_Test_Completed, user_type and the invite flag,
     * so passing this map back to storeMultiOrganisationsData(HashMap) would store a record
     * without them. An absent record gives an empty map.
     */
    public static HashMap<String, String> getMerchantDetails(String merchantId) {
        HashMap<String, String> org = new HashMap<>();
        String merchantDetails = getMerchantDetailsString(merchantId);
        try {
            if (TextUtils.isEmpty(merchantDetails)) return org;
            JSONObject jsonObject = new JSONObject(merchantDetails);

            if (jsonObject.has("mobileno"))
                org.put("mobileno", jsonObject.getString("mobileno"));
            if (jsonObject.has("email"))
                org.put("email", jsonObject.getString("email"));
            if (jsonObject.has("merchant_id"))
                org.put("merchant_id", jsonObject.getString("merchant_id"));
            if (jsonObject.has("SERVER_BASE_URL"))
                org.put("SERVER_BASE_URL", jsonObject.getString("SERVER_BASE_URL"));
            if (jsonObject.has("merchant_name"))
                org.put("merchant_name", jsonObject.getString("merchant_name"));
            if (jsonObject.has("merchant_image"))
                org.put("merchant_image", jsonObject.getString("merchant_image"));
            if (jsonObject.has("APPEND_URL"))
                org.put("APPEND_URL", jsonObject.getString("APPEND_URL"));
            if (jsonObject.has("KEY_MERCHANT_DEVICE_ID"))
                org.put("KEY_MERCHANT_DEVICE_ID", jsonObject.getString("KEY_MERCHANT_DEVICE_ID"));
            if (jsonObject.has("SSL_PORT"))
                org.put("SSL_PORT", jsonObject.getString("SSL_PORT"));
            if (jsonObject.has("KEY_MERCHANT_CLIENT_CERTIFICATE_FILE_NAME"))
                org.put("KEY_MERCHANT_CLIENT_CERTIFICATE_FILE_NAME", jsonObject.getString("KEY_MERCHANT_CLIENT_CERTIFICATE_FILE_NAME"));
            if (jsonObject.has("KEY_MERCHANT_CA_CHAIN_CERTIFICATE_FILE_NAME"))
                org.put("KEY_MERCHANT_CA_CHAIN_CERTIFICATE_FILE_NAME", jsonObject.getString("KEY_MERCHANT_CA_CHAIN_CERTIFICATE_FILE_NAME"));
            if (jsonObject.has("SERVER_PORT_HTTP"))
                org.put("SERVER_PORT_HTTP", jsonObject.getString("SERVER_PORT_HTTP"));
            if (jsonObject.has("id_user"))
                org.put("id_user", jsonObject.getString("id_user"));
            if(jsonObject.has("device_unique_identifier_sent"))
                org.put("device_unique_identifier_sent", jsonObject.getString("device_unique_identifier_sent"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return org;
    }

    /**
     * Builds {"merchantsListToResetUp": [...]} with one object per indexed merchant whose record
     * parses, in index order. Ids whose record is empty are skipped. A JSONException during the
     * loop leaves the root object without the array key.
     */
    public static JSONObject getMerchantsListToResetUp() {
        JSONObject rootObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        List<String> merchantIdList = MerchantPrefs.getMerchantIdList();
        if(merchantIdList != null) {
            try {
                for (String merchantId : merchantIdList) {
                    JSONObject jsonObject = new JSONObject();
                    AccountInfo merchantDetails = getMerchantDetailsObject(merchantId);
                    if (merchantDetails != null) {
                        jsonObject.put("merchant_id", merchantDetails.getmMerchantId());
                        jsonObject.put("merchant_image", merchantDetails.getmMerchantLogoUrl());
                        jsonObject.put("merchant_name", merchantDetails.getmMerchantName());
                        jsonObject.put("SERVER_BASE_URL", merchantDetails.getmMerchantBaseUrl());
                        jsonObject.put("mobileno", merchantDetails.getmNationalNo());
                        jsonObject.put("email", merchantDetails.getmMailId());
                        jsonObject.put("mobile_code", merchantDetails.getmCountryCode());
                        jsonObject.put("KEY_MERCHANT_DEVICE_ID", merchantDetails.getmMerchantDeviceId());
                        jsonObject.put("id_user", merchantDetails.getmUserId());
                        jsonObject.put("SERVER_PORT_HTTP", merchantDetails.getmMerchantPortHttp());
                        jsonObject.put("APPEND_URL", merchantDetails.getmAppendUrl());
                        jsonArray.put(jsonObject);
                    }
                }
                rootObject.put("merchantsListToResetUp", jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return rootObject;
    }

    /**
     * Reverses getMerchantsListToResetUp. getString on each array element returns that object's
     * JSON text, which parseFromJSON then reads. Only the keys that method wrote get set, so
     * SSL_PORT and the certificate file names stay unset. Malformed input returns the entries
     * parsed so far, possibly none.
     */
    public static List<AccountInfo> getMerchantsListToResetup(String merchantsListToResetUp) {
        JSONObject rootObject;
        List<AccountInfo> list = new ArrayList<>();
        try {
            rootObject = new JSONObject(merchantsListToResetUp);
            JSONArray jsonArray = rootObject.getJSONArray("merchantsListToResetUp");
            Logger.d(logTag, "jsonArray length : " + jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                AccountInfo accountInfo = parseFromJSON(jsonArray.getString(i));
                list.add(accountInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }

    public static String getMerchantName(String merchantId) {
        // The cast expects the stored value to be a string; a missing record or key gives null.
        String sharedPrefData = (String) getMerchantValueForKey(merchantId, "merchant_name");
        return sharedPrefData;
    }

    /**
     * Order matters. Guest cleanup runs first, before the input is even parsed. The record then
     * replaces any earlier one under its merchant_id, and the id joins the index only if it is
     * new. Finally the guest check runs whether or not the write succeeded. Example: index [A
     * guest], store B normal: A is kept because it is the only merchant, giving [A,B]. Then store
     * C normal: A is removed, giving [B,C]. A record without merchant_id throws at getString and
     * is not written.
     */
    public static void storeMultiOrganisationData(String data) {
        // Because of the single-guest exemption, rewriting the lone guest's own record does not
        // first remove it along with its keystore entries.
        MerchantPrefs.deleteGuestUserDetailsIfExists();
        try {
            JSONObject jsonData = new JSONObject(data);
            String merchantId = jsonData.getString("merchant_id");
            AppController.getInstance().getEncryptSharedPrefsObj().putString(merchantId, data);
            addMerchantIdToList(merchantId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        removeOtherMerchantsIfGuest(data);
    }

    public static String getMerchantLogoUrl(String merchantId) {
        String sharedPrefData = (String) getMerchantValueForKey(merchantId, "merchant_image");
        return sharedPrefData;
    }

    /**
     * A missing record makes new JSONObject("") throw, and a missing key makes getString throw;
     * both cases return "".
     */
    public static String getDeviceIdForOrg(String merchantId) {
        try {
            String OrgenizationValue = AppController.getInstance().getEncryptSharedPrefsObj().getString(merchantId, "");
            JSONObject getData = new JSONObject(OrgenizationValue);
            String deviceId = getData.getString("KEY_MERCHANT_DEVICE_ID");
            return deviceId;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

    }

    public static String getMobileForOrg(String merchantId) {
        try {
            String organisation = AppController.getInstance().getEncryptSharedPrefsObj().getString(merchantId, "");
            JSONObject data = new JSONObject(organisation);
            String mobileNumber = data.getString("mobileno");
            return mobileNumber;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The two parts are joined with no separator: mobile_code "+1" and mobileno "5550100" give
     * "+15550100". If either key is missing the result is "".
     */
    public static String getMobileNoWithcountryCode(String merchantId) {
        try {
            String organisation = AppController.getInstance().getEncryptSharedPrefsObj().getString(merchantId, "");
            JSONObject data = new JSONObject(organisation);
            String mobileNumber = data.getString("mobile_code") + data.getString("mobileno");
            return mobileNumber;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getCountryCode(String merchantId) {
        try {
            String organisation = AppController.getInstance().getEncryptSharedPrefsObj().getString(merchantId, "");
            JSONObject data = new JSONObject(organisation);
            String mobileNumber = data.getString("mobile_code");
            return mobileNumber;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }


    public static String getEmailForOrg(String merchantId) {
        try {
            String organisation = AppController.getInstance().getEncryptSharedPrefsObj().getString(merchantId, "");
            JSONObject data = new JSONObject(organisation);
            String emailId = data.getString("email");
            return emailId;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns "" when there is no record or no SSL_PORT key; the presence of this port is what
     * switches a merchant to client-certificate TLS.
     */
    public static String getSslPortForOrg(String merchantId) {
        try {
            String organisation = AppController.getInstance().getEncryptSharedPrefsObj().getString(merchantId, "");
            if (TextUtils.isEmpty(organisation)) return "";

            JSONObject data = new JSONObject(organisation);
            if (data.has("SSL_PORT"))
                return data.getString("SSL_PORT");


        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * While the flag is true, the result depends only on the stored SSL_PORT, which must be
     * non-empty and also pass ValidationUtils.isNullString's check. The port is read from
     * preferences twice.
     */
    public static boolean shouldUseCLientAuthenticationFromMerchant(String merchantId) {
        if(SHOULD_USE_CLIENT_SSL_AUTHENTICATION)
        return !TextUtils.isEmpty(getSslPortForOrg(merchantId)) && !ValidationUtils.isNullString(getSslPortForOrg(merchantId));
        else
            return false;
    }

    /**
     * Global gate checked by shouldUseCLientAuthenticationFromMerchant; at false, getPortForOrg
     * would always choose SERVER_PORT_HTTP.
     */
    public static final boolean SHOULD_USE_CLIENT_SSL_AUTHENTICATION = true;

    /**
     * Returns "" when the record or key is missing; removeAllMerchants passes this name to
     * CertificateManager.deleteFile.
     */
    public static String getClientCertFileNameForOrg(String merchantId) {
        try {
            String organisation = AppController.getInstance().getEncryptSharedPrefsObj().getString(merchantId, "");
            JSONObject data = new JSONObject(organisation);
            if (data.has("KEY_MERCHANT_CLIENT_CERTIFICATE_FILE_NAME"))
                return data.getString("KEY_MERCHANT_CLIENT_CERTIFICATE_FILE_NAME");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getCAChainCertFileNameForOrg(String merchantId) {
        try {
            String organisation = AppController.getInstance().getEncryptSharedPrefsObj().getString(merchantId, "");
            JSONObject data = new JSONObject(organisation);
            if (data.has("KEY_MERCHANT_CA_CHAIN_CERTIFICATE_FILE_NAME"))
                return data.getString("KEY_MERCHANT_CA_CHAIN_CERTIFICATE_FILE_NAME");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getBaseUrlForOrg(String merchantId) {
        try {
            String organisation = AppController.getInstance().getEncryptSharedPrefsObj().getString(merchantId, "");
            JSONObject data = new JSONObject(organisation);
            String baseUrl = data.getString("SERVER_BASE_URL");
            return baseUrl;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getAppendUrlForOrg(String merchantId) {
        try {
            String organisation = AppController.getInstance().getEncryptSharedPrefsObj().getString(merchantId, "");
            JSONObject data = new JSONObject(organisation);
            String baseUrl = data.getString("APPEND_URL");
            return baseUrl;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Uses SSL_PORT when client authentication applies and SERVER_PORT_HTTP otherwise. getString
     * turns a numeric port such as 8443 into "8443". A missing chosen key gives "".
     */
    private static String getPortForOrg(String merchantId) {
        try {
            String organisation = AppController.getInstance().getEncryptSharedPrefsObj().getString(merchantId, "");
            JSONObject data = new JSONObject(organisation);
            String portNo = shouldUseCLientAuthenticationFromMerchant(merchantId) ? data.getString("SSL_PORT") : data.getString("SERVER_PORT_HTTP");
            return portNo;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

    }

    /**
     * String.valueOf turns a numeric stored port into text, so 8080 becomes "8080"; a missing key
     * gives "".
     */
    public static String getServerPortHttp(String merchantId) {
        Object sharedPrefData = MerchantPrefs.getMerchantValueForKey(merchantId, "SERVER_PORT_HTTP");
        return sharedPrefData != null ? String.valueOf(sharedPrefData) : "";
    }

    /**
     * Builds base + ":" + port + append, with the port picked by getPortForOrg. Each part is "" on
     * failure, so a record without a port gives the base, a bare colon and then the append path.
     */
    public static String getFinalUrlFOrOrg(String merchantId) {
        String baseUrl = getBaseUrlForOrg(merchantId);
        String portNo = getPortForOrg(merchantId);
        return baseUrl + ":" + portNo + getAppendUrlForOrg(merchantId);
    }


    /**
     * Same layout as getFinalUrlFOrOrg but always uses SERVER_PORT_HTTP, even when an SSL port is
     * stored.
     */
    public static String getFinalNonSSLUrlForOrg(String merchantId) {
        String baseUrl = getBaseUrlForOrg(merchantId);
        String portNo = getServerPortHttp(merchantId);
        return baseUrl + ":" + portNo + getAppendUrlForOrg(merchantId);
    }

    public static String getHostNameForOrg(String merchantId) {
        String baseUrl = getBaseUrlForOrg(merchantId);
        String tempString = baseUrl.substring(baseUrl.lastIndexOf("/") + 1);
        return tempString;
    }

    public static String getUserIdForOrg(String merchantId) {
        // toString keeps numeric ids usable as text; a missing key gives "".
        Object value = getMerchantValueForKey(merchantId, "id_user");
        return value == null ? "" : value.toString();
    }

    public static String getUserType(String merchantId) {
        Object value = getMerchantValueForKey(merchantId, "user_type");
        return value == null ? "" : value.toString();
    }

    /**
     * Keeps the index free of duplicates with a linear scan and keeps insertion order, so the
     * first entry is the oldest id still stored. The array is rewritten even when unchanged. If
     * the stored index cannot be parsed, the id is not added, although the caller has already
     * written the record.
     */
    private static void addMerchantIdToList(String merchantId) {
        String merchantIdList = AppController.getInstance().getEncryptSharedPrefsObj().getString("KEY_MERCHANT_ID_LIST", "");
        try {
            JSONArray jsonArray;
            if (TextUtils.isEmpty(merchantIdList)) {
                jsonArray = new JSONArray();
            } else {
                jsonArray = new JSONArray(merchantIdList);
            }
            // Add the merchant id only if it is not in the list yet
            boolean doesMerchantExistsAlready = false;
            for (int i = 0; i < jsonArray.length(); i++) {
                if (merchantId.equals(jsonArray.getString(i))) {
                    doesMerchantExistsAlready = true;
                    break;
                }
            }
            if (!doesMerchantExistsAlready) {
                jsonArray.put(merchantId);
            }
            String merchantsList = jsonArray.toString();
            AppController.getInstance().getEncryptSharedPrefsObj().putString("KEY_MERCHANT_ID_LIST", merchantsList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always returns a new list, never null. It is empty when there is no index, and on a parse
     * failure it holds the ids read before the error. Callers may change it without touching the
     * stored index.
     */
    public static ArrayList<String> getMerchantIdList() {
        ArrayList<String> merchantIdList = new ArrayList<>();
        try {
            String organisationId = AppController.getInstance().getEncryptSharedPrefsObj().getString("KEY_MERCHANT_ID_LIST", "");
            if (TextUtils.isEmpty(organisationId)) {
                return merchantIdList;
            }
            JSONArray array = new JSONArray(organisationId);
            for (int i = 0; i < array.length(); i++) {
                merchantIdList.add(array.getString(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return merchantIdList;
    }

    /**
     * Keeps ids whose record has a non-empty mobileno; the cast expects that value to be stored as
     * a string.
     */
    public static ArrayList<String> getmerchantIdListWithPhone() {
        ArrayList<String> merchantIdList = new ArrayList<>();
        if (MerchantPrefs.getMerchantIdList() == null) {
            return merchantIdList;
        }
        for (String merchantId : MerchantPrefs.getMerchantIdList()) {
            String mobileNo = (String) MerchantPrefs.getMerchantValueForKey(merchantId, "mobileno");
            if (!TextUtils.isEmpty(mobileNo)) {
                merchantIdList.add(merchantId);
            }
        }
        return merchantIdList;
    }

    /**
     * Keystore entries for the id are removed first and unconditionally. When the index is empty
     * the method returns after that step, and any record stored under the id stays. Otherwise the
     * index is rebuilt without every copy of the id, and then the record itself is removed.
     */
    public static void removeMerchantIdFromList(String merchantId) {
        try {
            AppController.getInstance().removeEntriesFromAndroidKeyStore(merchantId);
            String merchantIdListString = AppController.getInstance().getEncryptSharedPrefsObj().getString("KEY_MERCHANT_ID_LIST", "");
            if (TextUtils.isEmpty(merchantIdListString)) {
                return;
            }
            JSONArray jsonArray = new JSONArray(merchantIdListString);
            JSONArray newArray = new JSONArray();
            for (int i = 0; i < jsonArray.length(); i++) {
                String currMerchantId = jsonArray.getString(i);
                if (!merchantId.equals(currMerchantId)) {
                    newArray.put(currMerchantId);
                }
            }
            String newMerchantIdListString = newArray.toString();
            AppController.getInstance().getEncryptSharedPrefsObj().putString("KEY_MERCHANT_ID_LIST", newMerchantIdListString);
            AppController.getInstance().getEncryptSharedPrefsObj().remove(merchantId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only ids in the index are processed. For each one, the certificate file name is read from
     * the record before the record is removed, because afterwards getClientCertFileNameForOrg
     * would return "". The index key is removed last.
     */
    public static void removeAllMerchants(Context context) {
        ArrayList<String> merchantIdList = getMerchantIdList();
        if (merchantIdList == null) {
            return;
        }

        for (int i = 0; i < merchantIdList.size(); i++) {
            CertificateManager.deleteFile(context, getClientCertFileNameForOrg(merchantIdList.get(i)));
            AppController.getInstance().removeEntriesFromAndroidKeyStore(merchantIdList.get(i));
            AppController.getInstance().getEncryptSharedPrefsObj().remove(merchantIdList.get(i));
        }

        // Removing "KEY_MERCHANT_ID_LIST"
        AppController.getInstance().getEncryptSharedPrefsObj().remove("KEY_MERCHANT_ID_LIST");
    }

    /**
     * Returns "" when the record or merchant_image is missing; the list builders below rely on
     * this to keep one entry per id.
     */
    public static String getMerchantImgUrl(String merchantId) {
        String merchantImgUrl = "";
        try {
            String organisation = AppController.getInstance().getEncryptSharedPrefsObj().getString(merchantId, "");
            JSONObject datas = new JSONObject(organisation);
            merchantImgUrl = datas.getString("merchant_image");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return merchantImgUrl;
    }

    /**
     * Gives one entry per indexed id in index order, with "" for merchants without an image.
     */
    public static ArrayList<String> getMerchantLogoUrlsList() {
        ArrayList<String> merchantLogoUrlsList = new ArrayList<>();
        try {
            String merchantIdListString = AppController.getInstance().getEncryptSharedPrefsObj().getString("KEY_MERCHANT_ID_LIST", "");
            if (TextUtils.isEmpty(merchantIdListString)) {
                return merchantLogoUrlsList;
            }
            JSONArray jsonArray = new JSONArray(merchantIdListString);
            for (int i = 0; i < jsonArray.length(); i++) {
                merchantLogoUrlsList.add(getMerchantImgUrl(jsonArray.getString(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return merchantLogoUrlsList;
    }

    public static ArrayList<String> getMerchantLogoUrlsListForNormalUser() {
        ArrayList<String> merchantLogoUrlsList = new ArrayList<>();
        ArrayList<String> arrayList = getMerchantIdList();
        if (arrayList != null) {
            for (String merchantId : arrayList) {
                // The match is exact and case-sensitive against "normal_user" and "TEAM_USER", so
                // guests and records without user_type are left out.
                if (TextUtils.equals((String) getMerchantValueForKey(merchantId, "user_type"), "normal_user") || TextUtils.equals((String) getMerchantValueForKey(merchantId, "user_type"), "TEAM_USER")) {
                    merchantLogoUrlsList.add(getMerchantImgUrl(merchantId));
                }
            }
        }
        return merchantLogoUrlsList;
    }

    /**
     * Gives one full URL per indexed id, built by getFinalUrlFOrOrg, in index order.
     */
    public static ArrayList<String> getMerchantBaseUrlsList() {
        ArrayList<String> merchantBaseUrlsList = new ArrayList<>();
        try {
            String merchantIdListString = AppController.getInstance().getEncryptSharedPrefsObj().getString("KEY_MERCHANT_ID_LIST", "");
            if (TextUtils.isEmpty(merchantIdListString)) {
                return merchantBaseUrlsList;
            }
            JSONArray jsonArray = new JSONArray(merchantIdListString);
            for (int i = 0; i < jsonArray.length(); i++) {
                merchantBaseUrlsList.add(getFinalUrlFOrOrg(jsonArray.getString(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return merchantBaseUrlsList;
    }

    /**
     * Like the other per-key list builders, this adds exactly one entry per index position, using
     * "" on failure, so position i matches the i-th indexed merchant.
     */
    public static ArrayList<String> getDeviceIdList() {
        ArrayList<String> deviceIdList = new ArrayList<>();
        try {
            String merchantIdListString = AppController.getInstance().getEncryptSharedPrefsObj().getString("KEY_MERCHANT_ID_LIST", "");
            if (TextUtils.isEmpty(merchantIdListString)) {
                return deviceIdList;
            }
            JSONArray jsonArray = new JSONArray(merchantIdListString);
            for (int i = 0; i < jsonArray.length(); i++) {
                deviceIdList.add(getDeviceIdForOrg(jsonArray.getString(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceIdList;
    }

    /**
     * isThisMobileNoRegisteredForThisMerchant depends on this alignment with getMerchantIdList.
     */
    public static ArrayList<String> getMobileNoList() {
        ArrayList<String> mobileNoList = new ArrayList<>();
        try {
            String merchantIdListString = AppController.getInstance().getEncryptSharedPrefsObj().getString("KEY_MERCHANT_ID_LIST", "");
            if (TextUtils.isEmpty(merchantIdListString)) {
                return mobileNoList;
            }
            JSONArray jsonArray = new JSONArray(merchantIdListString);
            for (int i = 0; i < jsonArray.length(); i++) {
                mobileNoList.add(getMobileForOrg(jsonArray.getString(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mobileNoList;
    }

    public static ArrayList<String> getUserIdList() {
        ArrayList<String> userIdList = new ArrayList<>();
        try {
            String merchantIdListString = AppController.getInstance().getEncryptSharedPrefsObj().getString("KEY_MERCHANT_ID_LIST", "");
            if (TextUtils.isEmpty(merchantIdListString)) {
                return userIdList;
            }
            JSONArray jsonArray = new JSONArray(merchantIdListString);
            for (int i = 0; i < jsonArray.length(); i++) {
                userIdList.add(getUserIdForOrg(jsonArray.getString(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userIdList;
    }

    /**
     * Returns true when there are no merchants or when the single merchant is a guest. It returns
     * false for two or more merchants even if all are guests, and false for a single merchant with
     * no user_type.
     */
    public static boolean checkOnlyGuestUserSetup() {
        List<String> userIdList = getMerchantIdList();
        if (userIdList != null) {
            if (userIdList.size() > 1) {
                return false;
            } else if (!userIdList.isEmpty()) {
                Object object = getMerchantValueForKey(userIdList.get(0), "user_type");
                return object != null && TextUtils.equals("guest_user", object.toString());
            } else return true;
        } else {
            return true;
        }

    }

    public static ArrayList<String> getEmailIdList() {
        ArrayList<String> emailIdList = new ArrayList<>();
        try {
            String merchantIdListString = AppController.getInstance().getEncryptSharedPrefsObj().getString("KEY_MERCHANT_ID_LIST", "");
            if (TextUtils.isEmpty(merchantIdListString)) {
                return emailIdList;
            }
            JSONArray jsonArray = new JSONArray(merchantIdListString);
            for (int i = 0; i < jsonArray.length(); i++) {
                emailIdList.add(getEmailForOrg(jsonArray.getString(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return emailIdList;
    }

    /**
     * Linear scan over the index; an empty index gives false.
     */
    public static boolean isThisMerchantSetupOnDevice(String merchantId) {
        ArrayList<String> merchantIdList = getMerchantIdList();
        if (merchantIdList == null || merchantIdList.isEmpty())
            return false;
        for (String strIDs : merchantIdList) {
            if (strIDs != null && strIDs.equals(merchantId))
                return true;
        }
        return false;
    }

    /**
     * Finds the first index position holding the id and compares the mobile number at that same
     * position in the aligned mobileNoList. The comparison is exact: a stored "5550100" does not
     * match "+15550100". A null mobileNumber gives false.
     */
    public static boolean isThisMobileNoRegisteredForThisMerchant(String merchantId, String mobileNumber) {
        ArrayList<String> merchantIdList = getMerchantIdList();
        if (merchantIdList == null || merchantIdList.isEmpty())
            return false;
        int merchantIndex;
        ArrayList<String> mobileNoList = getMobileNoList();
        for (merchantIndex = 0; merchantIndex < merchantIdList.size(); merchantIndex++) {
            String strIDs = merchantIdList.get(merchantIndex);
            if (strIDs != null && strIDs.equals(merchantId)) {
                if (mobileNumber != null && mobileNumber.equals(mobileNoList.get(merchantIndex))) {
                    return true;
                } else return false;
            }
        }
        return false;
    }

    /**
     * Returns the flag's text form, "true" or "false", or "" when it is absent; callers parse it
     * with Boolean.valueOf, which reads "" as false.
     */
    public static String isSetupWithInviteCode(String merchantId) {
        Object value = getMerchantValueForKey(merchantId, "is_setup_through_invite_code");
        return value != null ? value.toString() : "";
    }

    /**
     * Decides by checking whether the stored base URL contains a fixed provider host fragment; a
     * missing base URL is "" and gives false.
     */
    public static boolean isSaasAccount(String merchantId) {
        String baseUrl = getBaseUrlForOrg(merchantId);
        if (baseUrl.contains("saasprovider.example"))
            return true;
        else
            return false;


    }

    /**
     * Reads the index twice; the count equals the index length, including ids whose record may be
     * missing.
     */
    public static int getNumberOfMerchants() {
        return MerchantPrefs.getMerchantIdList() == null ? 0 : MerchantPrefs.getMerchantIdList().size();
    }

    /**
     * The first id is the earliest-added one still in the index; an empty index gives "" rather
     * than a URL.
     */
    public static String getFirstMerchantBaseUrl() {
        ArrayList<String> merchantIdList = MerchantPrefs.getMerchantIdList();
        if (merchantIdList == null || merchantIdList.isEmpty())
            return "";
        String firstMerchantId = merchantIdList.get(0);
        return MerchantPrefs.getFinalUrlFOrOrg(firstMerchantId);
    }

    public static String getFirstMerchantId() {
        ArrayList<String> merchantIdList = getMerchantIdList();
        if (merchantIdList == null || merchantIdList.isEmpty())
            return "";
        String firstMerchantId = merchantIdList.get(0);
        return firstMerchantId;
    }

    /**
     * Works as read, modify, rewrite through storeMultiOrganisationData, so the guest rules run
     * again. With no stored record, new JSONObject("") throws and nothing is created.
     */
    public static void setMerchantTestStatus(String merchantId, boolean testStatus) {
        String merchantDetails = getMerchantDetailsString(merchantId);
        try {
            JSONObject jObj = new JSONObject(merchantDetails);
            jObj.put("is_Test_Completed", testStatus);
            MerchantPrefs.storeMultiOrganisationData(jObj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void updateMerchantTestUrl(String merchantId, String merchantTestUrl) {
        String merchantDetails = getMerchantDetailsString(merchantId);
        try {
            JSONObject jObj = new JSONObject(merchantDetails);
            jObj.put("test_url", merchantTestUrl);
            MerchantPrefs.storeMultiOrganisationData(jObj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same read, modify, rewrite path as the test-status setter. A null value removes the key
     * through JSONObject.put, which makes getMerchantsNotHavingValueFor include this merchant
     * afterwards.
     */
    public static void updateMerchantValueForKey(String merchantId, String key, Object value) {
        String merchantDetails = getMerchantDetailsString(merchantId);
        try {
            JSONObject jObj = new JSONObject(merchantDetails);
            jObj.put(key, value);
            MerchantPrefs.storeMultiOrganisationData(jObj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A lone guest is kept so its own record can be rewritten. With two or more merchants every
     * guest is removed. Example: [G1,G2] → both removed; [G1,N] → G1 removed.
     */
    public static void deleteGuestUserDetailsIfExists() {
        List<String> merchantIds = MerchantPrefs.getMerchantIdList();
        if (merchantIds.size() == 1 && TextUtils.equals((String) MerchantPrefs.getMerchantValueForKey(merchantIds.get(0), "user_type"), "guest_user")) {
            return;
        }
        for (String merchantId : merchantIds) {
            if (TextUtils.equals((String) MerchantPrefs.getMerchantValueForKey(merchantId, "user_type"), "guest_user")) {
                MerchantPrefs.removeMerchantIdFromList(merchantId);
            }
        }
    }

    /**
     * getString throws when user_type is missing, so such data counts as not a guest. When the
     * data is a guest, every other id whose user_type is not exactly "guest_user" is removed,
     * including ids with no user_type, because getUserType returns "".
     */
    private static void removeOtherMerchantsIfGuest(String data) {
        boolean isGuestUser = false;
        try {
            JSONObject jsonObject = new JSONObject(data);
            isGuestUser = TextUtils.equals(jsonObject.getString("user_type"), "guest_user");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (isGuestUser) {
            List<String> merchantIds = MerchantPrefs.getMerchantIdList();
            for (String merchantId : merchantIds) {
                if (!TextUtils.equals(MerchantPrefs.getUserType(merchantId), "guest_user")) {
                    MerchantPrefs.removeMerchantIdFromList(merchantId);
                }
            }
        }
    }

    /**
     * Keeps index order and returns ids whose record lacks the key entirely or has no parsable
     * record.
     */
    public static List<String> getMerchantsNotHavingValueFor(String key) {
        List<String> merchantIdList = MerchantPrefs.getMerchantIdList();
        List<String> merchantsNotHavingValueFor = new ArrayList<>();
        for (int i = 0; i < merchantIdList.size(); i++) {
            if (!MerchantPrefs.doesMerchantHasValueForKey(merchantIdList.get(i), key)) {
                merchantsNotHavingValueFor.add(merchantIdList.get(i));
            }
        }
        return merchantsNotHavingValueFor;
    }

    public static boolean doesMerchantHasValueForKey(String merchantId, String key) {
        Object value = MerchantPrefs.getMerchantValueForKey(merchantId, key);
        return value != null;
    }

    /**
     * Central lookup behind most getters. A record string made only of digits is treated as an
     * empty object, so the lookup returns null instead of parsing it. A missing record or key also
     * gives null, and parse failures are only printed.
     */
    public static Object getMerchantValueForKey(String merchantId, String key) {
        String merchantInfo = MerchantPrefs.getMerchantDetailsString(merchantId);
        Object value = null;
        try {
            JSONObject merchantJSonObj = TextUtils.isDigitsOnly(merchantInfo) ? new JSONObject() : new JSONObject(merchantInfo);
            if (merchantJSonObj.has(key))
                value = merchantJSonObj.get(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Maps each given id to the value's text or "" when absent. The lookup runs twice per id, and
     * duplicate ids collapse to one entry.
     */
    public static HashMap<String, String> getHashMapFromMerchantIdListForKey(List<String> merchantIdList, String key) {
        HashMap<String, String> mapOfMerchantValuesForKey = new HashMap<>();
        for (String merchantId : merchantIdList) {
            mapOfMerchantValuesForKey.put(merchantId, MerchantPrefs.getMerchantValueForKey(merchantId, key) == null ? "" : MerchantPrefs.getMerchantValueForKey(merchantId, key).toString());
        }
        return mapOfMerchantValuesForKey;
    }

    /**
     * Returns "" when the record or key is missing.
     */
    public static String getDeviceUniqueIdentifierSentToMDMReg(String merchantId) {
        try {
            String organisation = AppController.getInstance().getEncryptSharedPrefsObj().getString(merchantId, "");
            JSONObject data = new JSONObject(organisation);
            String emailId = data.getString("device_unique_identifier_sent");
            return emailId;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns the stored text, or "" when the key is absent; no such key is written by the store
     * overloads themselves.
     */
    public static String getSharedSecretKeyForMerchant(String merchantId) {
        Object mSharedSecretKey = getMerchantValueForKey(merchantId, "shared_Secret_key");

        return mSharedSecretKey != null ? mSharedSecretKey.toString() : "";
    }

    public static String getMobilePublicKeyForMerchant(String merchantId) {
        Object mMobilePublicKey = getMerchantValueForKey(merchantId, "mobilePublicKey");
        return mMobilePublicKey != null ? mMobilePublicKey.toString() : "";
    }

    /**
     * Returns the stored expiry value as text or ""; it is not parsed into a time here.
     */
    public static String getExpiryTimeForServerPublicKey(String merchantId) {
        Object mMobilePublicKeyExpTime = getMerchantValueForKey(merchantId, "expiry_time");
        return mMobilePublicKeyExpTime != null ? mMobilePublicKeyExpTime.toString() : "";
    }

    /**
     * Starts from a fresh copy of the index and keeps only ids whose invite flag reads as true
     * through Boolean.valueOf. Records without the flag are dropped, because isSetupWithInviteCode
     * then returns "".
     */
    public static final ArrayList<String> getMerchantIdsSetUpWithInviteCode() {
        ArrayList<String> merchantIds = getMerchantIdList();

        // Remove through the iterator so the list can be changed while walking it
        Iterator<String> iterator = merchantIds.iterator();
        while (iterator.hasNext()) {
            String merchantId = iterator.next();

            if (!Boolean.valueOf(isSetupWithInviteCode(merchantId))) {
                iterator.remove();
            }

        }
        return merchantIds;
    }


}
