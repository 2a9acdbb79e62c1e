/*
 * Prepares requests for one API server family, choosing the base URL from the current server
 * environment at construction. setMessageBody turns an argument map into JSON and encrypts it with
 * encryptType, keyed by cryptoKey, or by the session npsn when cryptoKey is below 1.
 * setRequestHeader puts npsn in plain form, an npparams value holding encrypted JSON of SDK, app
 * and session fields as a hex string, and device and locale fields, with the advertising ID hashed
 * by HMAC-SHA256. It then merges these into the parent's header map. Both methods read
 * encryptType, and the body also reads cryptoKey, at call time, so the setters must run first.
 */
package com.callalin.core.requestpostman.request;

import com.callalin.core.log.NXLog;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyServerURL;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.util.NXByteUtil;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.callalin.core.util.NXDateUtil;
import com.callalin.core.util.NXJsonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * - Request 상위 클래스
 * - Http header 에 들어가는 기본 정보 추가
 * <p/>
 */
public class NXToyBoltRequest extends NXToyRequest {
    //Live 서버
    public static final String LIVE_URL_WITHOUT_PATH                 = "https://m-api.example";
    //Stage 서버
    public static final String STAGE_URL_WITHOUT_PATH                = "https://alpha-m-api.example";
    //Development 서버
    public static final String DEVELOPMENT_URL_WITHOUT_PATH          = "https://mt-api.example";

    //Local 서버
    public static String LOCAL_URL_WITHOUT_PATH                      = "https://alpha-m-api.example";
    //Accept-Country
    private static final String ACCEPT_COUNTRY_HEADER_FIELD_NAME     = "acceptCountry";
    //Accept-Language
    private static final String ACCEPT_LANGUAGE_HEADER_FIELD_NAME    = "acceptLanguage";
    //Charset
    private static final String CHARSET_HEADER_FIELD_NAME            = "charset";
    private static final String CHARSET_HEADER_FIELD_VALUE           = "utf-8";
    //MCC
    private static final String MCC_HEADER_FIELD_NAME                = "mcc";
    //MNC
    private static final String MNC_HEADER_FIELD_NAME                = "mnc";
    //Model
    private static final String MODEL_HEADER_FIELD_NAME              = "model";
    //OSType
    private static final String OS_TYPE_HEADER_FIELD_NAME            = "os";
    //UUID
    private static final String UUID_HEADER_FIELD_NAME               = "uuid";
    //UUID2
    private static final String UUID2_HEADER_FIELD_NAME              = "uuid2";
    //GAID
    private static final String GAID_HEADER_FIELD_NAME               = "gaid";
    //GAID encoding key
    private static final String GAID_ENCODING_KEY                    = "<GAID_HMAC_KEY>";
    //app ver
    private static final String SDK_VERSION_HEADER_FIELD_NAME        = "sdkVer";
    /**
     * These three keys, like sdkVer, os, npToken and timeZone, name entries of the JSON that is
     * encrypted into the npparams header, not headers of their own.
     */
    private static final String APP_VERSION_CODE_HEADER_FILED_NAME   = "appVersionNumber";
    private static final String SERVICE_ID_HEADER_FIELD_NAME         = "svcID";
    private static final String APP_ID_HEADER_FIELD_NAME             = "appId";
    //Toy Timezone Header Field name
    private static final String TIME_ZONE_UTC_HEADER_FIELD_NAME      = "timeZone";
    //Header params
    private static final String NPTOKEN_HEADER_FIELD_NAME            = "npToken";
    /**
     * npsn goes out as a plain header, and the same session npsn is also the key used to encrypt
     * npparams.
     */
    private static final String NPSN_HEADER_FIELD_NAME               = "npsn";
    /**
     * Holds the hex form of the encrypted npparams JSON; the key is left out of the headers when
     * that encryption throws.
     */
    private static final String NPPARAMS_HEADER_FIELD_NAME            = "npparams";
    /**
     * Key for body encryption only; the default 0, or any value below 1, makes setMessageBody use
     * the current session npsn instead.
     */
    protected long cryptoKey;
    /**
     * Shared by body and npparams encryption and read only when those methods run, so changing it
     * afterwards does not re-encrypt anything already built.
     */
    protected       NXToyCryptoType encryptType = NXToyCryptoType.NONE;
    /**
     * Only stored here and handed out through getDecryptType for whoever handles the response.
     */
    protected       NXToyCryptoType decryptType = NXToyCryptoType.NONE;
    /**
     * The base URL is fixed once here, so a later environment change does not affect requests that
     * already exist. An environment outside the four cases leaves the URL unset.
     */
    public NXToyBoltRequest() {
        super();

        switch (NXToyServerURL.getServerEnvironments()) {
            case Live:
                super.setHttpURLWithoutPath(LIVE_URL_WITHOUT_PATH);
                break;

            case Stage:
                super.setHttpURLWithoutPath(STAGE_URL_WITHOUT_PATH);
                break;

            case Development:
                super.setHttpURLWithoutPath(DEVELOPMENT_URL_WITHOUT_PATH);
                break;

            // LOCAL_URL_WITHOUT_PATH is not final, so the value read here is whatever it holds
            // when this request is constructed.
            case Local:
                super.setHttpURLWithoutPath(LOCAL_URL_WITHOUT_PATH);
                break;
        }
    }

    /**
     * Overloads the parent's byte[] setter and stores encrypted bytes in its place, replacing any
     * earlier body. For example, cryptoKey 0 with session npsn 12345 encrypts with key 12345,
     * while cryptoKey 777 encrypts with 777 whatever the session is.
     */
    protected void setMessageBody(Map<String, Object> argument) {
        NXLog.debug("BodyArguments : " + argument.toString());

        // cryptoKey 가 없으면 현재 세션의 npsn 을 키로 사용
        long npsn = cryptoKey < 1 ? NXToySessionManager.getInstance().getSession().getNpsn() : cryptoKey;

        NXCrypto nxCrypto = new NXCrypto();

        // The whole argument map is serialized to one JSON string before encryption, so the server
        // receives the body as a single encrypted block.
        byte[] nxCryptoResult = nxCrypto.encrypt(NXJsonUtil.toJsonString(argument).getBytes(), encryptType, npsn);

        super.setMessageBody(nxCryptoResult);
    }

    public NXToyCryptoType getDecryptType() {
        return decryptType;
    }

    public void setEncryptType(NXToyCryptoType cryptoType) {
        this.encryptType = cryptoType;
    }

    public void setDecryptType(NXToyCryptoType decryptType) {
        this.decryptType = decryptType;
    }

    /**
     * set http header
     *
     * @param session
     */
    public void setRequestHeader(NXToySession session) {
        // A null argument falls back to the manager's current session, which is what the
        // no-argument overload relies on.
        if (null == session)
            session = NXToySessionManager.getInstance().getSession();


        // npparams 헤더에 암호화해 넣을 JSON 문자열
        String npParamsStringArguments;
        // A fresh map is built on every call and then merged. Calling this again overwrites the
        // same keys in the parent and keeps any other headers already there.
        Map<String, String> messageHeader = new HashMap<>();
        NXToyCommonPreferenceController commonPreference = NXToyCommonPreferenceController.getInstance();
        //npsn
        messageHeader.put(NPSN_HEADER_FIELD_NAME, Long.toString(session.getNpsn()));

        // set <key:value>
        Map<String, Object> npparamsArguments = new HashMap<>();

        // initialize npparamsArguments
        npparamsArguments.put(SDK_VERSION_HEADER_FIELD_NAME, "1.4.5");
        npparamsArguments.put(OS_TYPE_HEADER_FIELD_NAME, commonPreference.getOs());
        // serviceId is read from the manager's current session even when a different session was
        // passed in, while npToken below comes from the argument.
        npparamsArguments.put(SERVICE_ID_HEADER_FIELD_NAME, NXToySessionManager.getInstance().getSession().getServiceId());
        npparamsArguments.put(NPTOKEN_HEADER_FIELD_NAME, session.getNptoken());
        npparamsArguments.put(APP_VERSION_CODE_HEADER_FILED_NAME, commonPreference.getAppVersionCode());
        npparamsArguments.put(APP_ID_HEADER_FIELD_NAME, commonPreference.getAppId());
        npparamsArguments.put(TIME_ZONE_UTC_HEADER_FIELD_NAME, NXDateUtil.getCurrentTimeZoneOffset());

        // Serialized from a HashMap, so the order of keys inside the JSON is not fixed.
        npParamsStringArguments = NXJsonUtil.toJsonString(npparamsArguments);

        NXLog.debug("NPParams header keys : " + npparamsArguments.keySet());

        // A failure here is only logged, and every later header is still added, so the request
        // goes out without npparams.
        try {
            NXCrypto nxCrypto = new NXCrypto();
            //return hex string
            String npparams = NXByteUtil.bytesToHexString(nxCrypto.encrypt(npParamsStringArguments.getBytes(), encryptType, session.getNpsn()));
            messageHeader.put(NPPARAMS_HEADER_FIELD_NAME, npparams);
        } catch (Exception e) {
            NXLog.error("Catch exception. message is " + e.getMessage());
            e.printStackTrace();
        }


        //acceptLanguage
        messageHeader.put(ACCEPT_LANGUAGE_HEADER_FIELD_NAME, commonPreference.getLocale());
        //acceptCountry
        messageHeader.put(ACCEPT_COUNTRY_HEADER_FIELD_NAME, commonPreference.getCountry());
        //uuid
        messageHeader.put(UUID_HEADER_FIELD_NAME, commonPreference.getUUID());
        //uuid2
        messageHeader.put(UUID2_HEADER_FIELD_NAME, commonPreference.getUUID2());
        //charset
        messageHeader.put(CHARSET_HEADER_FIELD_NAME, CHARSET_HEADER_FIELD_VALUE);
        //GAID 는 HMAC-SHA256 으로 encode
        String gaid = commonPreference.getAdvertisingId();

        // An empty advertising ID skips hashing and is sent as an empty value. If hashing throws,
        // the header carries the value as read from preferences.
        if (!gaid.isEmpty()) {
            try {
                // A fixed key makes the same advertising ID always give the same hex digest, so
                // the server can match it across requests.
                gaid = NXCrypto.encodeHmacSha256ToHexString(GAID_ENCODING_KEY, gaid);
            } catch (Exception e) {
                NXLog.error("Catch exception. message is " + e.getMessage());
                e.printStackTrace();
            }
        }

        //GAID
        messageHeader.put(GAID_HEADER_FIELD_NAME, gaid);
        //MNC
        messageHeader.put(MNC_HEADER_FIELD_NAME, commonPreference.getMNC());
        //MCC
        messageHeader.put(MCC_HEADER_FIELD_NAME, commonPreference.getMCC());
        //DEVICE MODEL
        messageHeader.put(MODEL_HEADER_FIELD_NAME, commonPreference.getDeviceModel());

        NXLog.debug("Set message header : " + messageHeader);

        //Set default header to parent
        super.putMessageHeader(messageHeader);
    }

    /**
     * Builds the headers from the manager's current session.
     */
    protected void setRequestHeader() {
        setRequestHeader(null);
    }

    public long getCryptoKey() {
        return cryptoKey;
    }

    /**
     * Only affects bodies built after this call, because setMessageBody reads the key when it
     * runs.
     */
    public void setCryptoKey(long cryptoKey) {
        this.cryptoKey = cryptoKey;

    }
}
