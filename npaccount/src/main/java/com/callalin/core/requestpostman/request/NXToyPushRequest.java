/*
 * Prepares requests for the push server. The constructor picks the base URL by server environment
 * and adds a JSON content type and the time zone offset as default headers. setMessageBody sends
 * the argument map as plain JSON bytes, with no encryption and no session or device headers.
 */
package com.callalin.core.requestpostman.request;

import android.support.v4.util.ArrayMap;

import com.callalin.core.log.NXLog;
import com.callalin.core.requestpostman.constants.NXToyServerURL;
import com.callalin.core.util.NXDateUtil;
import com.callalin.core.util.NXJsonUtil;

import java.util.Map;

/**
 * - Request 상위 클래스
 * - Http header 에 들어가는 기본 정보 추가
 * <p/>
 */
public class NXToyPushRequest extends NXToyRequest {
    //Live 서버
    public static final String LIVE_URL_WITHOUT_PATH        = "https://sdk-push.example";
    public static final String QA_URL_WITHOUT_PATH          = "http://qa-sdk-push.example";
    //Stage 서버
    public static final String STAGE_URL_WITHOUT_PATH       = "http://203.0.113.10:8080";
    //Development 서버
    public static final String DEVELOPMENT_URL_WITHOUT_PATH = "http://203.0.113.10:8080";
    //Local 서버
    public static String LOCAL_URL_WITHOUT_PATH             = "http://203.0.113.10:8080";
    //Toy Timezone Header Field name
    private static final String TIME_ZONE_UTC_HEADER_FIELD_NAME = "timeZone";
    private static final String CONTENT_TYPE_HEADER_FIELD_NAME = "Content-Type";
    private static final String CONTENT_TYPE_HEADER_FIELD_VALUE = "application/json";

    /**
     * The default headers are set once here, so the time zone offset is the one in effect when the
     * request object is created.
     */
    public NXToyPushRequest() {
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

            case Local:
                super.setHttpURLWithoutPath(LOCAL_URL_WITHOUT_PATH);
                break;

        }

        // A temporary map whose entries are copied into the parent's header map by
        // putMessageHeader, which overwrites keys of the same name.
        Map<String, String> messageHeader = new ArrayMap<>();
        //contentType
        messageHeader.put(CONTENT_TYPE_HEADER_FIELD_NAME, CONTENT_TYPE_HEADER_FIELD_VALUE);
        //timezone
        messageHeader.put(TIME_ZONE_UTC_HEADER_FIELD_NAME, NXDateUtil.getCurrentTimeZoneOffset());

        NXLog.debug("Set message header : " + messageHeader.toString());

        //Set default header
        super.putMessageHeader(messageHeader);
    }

    /**
     * Overloads the parent's byte[] setter. Unlike the Bolt request, the JSON bytes are stored
     * unencrypted, matching the application/json header set in the constructor.
     */
    protected void setMessageBody(Map<String, Object> argument) {
        NXLog.debug("BodyArguments : " + argument.toString());

        super.setMessageBody(NXJsonUtil.toJsonString(argument).getBytes());
    }
}
