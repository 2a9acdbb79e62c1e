/*
 * Prepares requests for the store server. The constructor picks the base URL by server environment
 * and sets a form-urlencoded content type and the time zone offset as default headers.
 * setMessageBody turns the argument map into a URL-encoded key=value& form body and skips GET
 * requests and null maps. The X-Toy-Ticket header name is public so callers can add that header
 * themselves through putMessageHeader.
 */
package com.callalin.core.requestpostman.request;

import android.support.v4.util.ArrayMap;

import com.callalin.core.log.NXLog;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.constants.NXToyServerURL;
import com.callalin.core.util.NXDateUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * - Request 상위 클래스
 * - Http header 에 들어가는 기본 정보 추가
 * <p/>
 */
public class NXToyStoreRequest extends NXToyRequest {
    //Live 서버
    public static final String LIVE_URL_WITHOUT_PATH        = "https://stamp.example";
    //Stage 서버
    public static final String STAGE_URL_WITHOUT_PATH       = "http://pre-stamp.example";
    //Development 서버
    public static final String DEVELOPMENT_URL_WITHOUT_PATH = "http://alpha-stamp.example";
    //Local 서버
    public static String LOCAL_URL_WITHOUT_PATH = "http://alpha-stamp.example";
    /**
     * This class never sets this header; callers add it with putMessageHeader.
     */
    public static final String X_TOY_TICKET_HEADER_FIELD_NAME = "X-Toy-Ticket";
    //Toy Timezone Header Field name
    private static final String TIME_ZONE_UTC_HEADER_FIELD_NAME = "timeZone";
    private static final String CONTENT_TYPE_HEADER_FIELD_NAME = "Content-Type";
    private static final String CONTENT_TYPE_HEADER_FIELD_VALUE = "application/x-www-form-urlencoded";
    /**
     * Used as the encoding for URLEncoder, not sent as a header value.
     */
    private static final String CHARSET_HEADER_FIELD_VALUE = "UTF-8";

    public NXToyStoreRequest() {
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

        Map<String, String> messageHeader = new ArrayMap<>();

        //contentType
        messageHeader.put(CONTENT_TYPE_HEADER_FIELD_NAME, CONTENT_TYPE_HEADER_FIELD_VALUE);
        //timezone
        messageHeader.put(TIME_ZONE_UTC_HEADER_FIELD_NAME, NXDateUtil.getCurrentTimeZoneOffset());

        NXLog.debug("Set message header : " + messageHeader.toString());

        //Set default header
        super.putMessageHeader(messageHeader);
    }

    protected void setMessageBody(Map<String, Object> argument) {
        // GET sends no body, so the method has to be set before this call. In both cases the
        // previous body is left as it was, which is null by default.
        if(getMethod() == NXToyRequestMethod.GET || argument == null) {
            return;
        }

        NXLog.debug("BodyArguments : " + argument.toString());

        byte[] formBody = null;

        try {
            StringBuilder data = new StringBuilder();

            // form-urlencoded 형식의 key=value& 문자열 생성
            for (Map.Entry<String, Object> item : argument.entrySet()) {
                // Keys and values are URL-encoded in map order, and each pair ends with '&'; for
                // example, {"a":"x y"} gives "a=x+y&", trailing ampersand included.
                data.append(URLEncoder.encode(item.getKey(), CHARSET_HEADER_FIELD_VALUE));
                data.append('=');
                // Each value must be a String; any other type throws ClassCastException, which the
                // catch below does not handle.
                data.append(URLEncoder.encode((String) item.getValue(), CHARSET_HEADER_FIELD_VALUE));
                data.append('&');
            }

            // URL-encoded text is plain ASCII, so the default charset of getBytes gives the same
            // bytes here.
            formBody = data.toString().getBytes();
        } catch (UnsupportedEncodingException e) {

        }


        // If encoding fails, formBody stays null and the body becomes null.
        super.setMessageBody(formBody);
    }
}
