/*
 * Builds error results of a request's own result class. When the locale is Korean, it swaps in
 * Korean texts for errors raised on the device. makeErrorResult makes the object a listener
 * receives, and convertLocalizedText then edits that object in place.
 */
package com.callalin.core.util;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.HashMap;
import java.util.Map;

public class NXNetworkUtil {

    /**
     * Korean texts for the errors the library raises itself; server errors keep the server's text.
     */
    private static final Map<Integer, String> KOREAN_TEXTS = new HashMap<>();

    static {
        KOREAN_TEXTS.put(NXToyErrorCode.INVALID_ARGS.getCode(), "서버 오류가 발생했습니다.");
        KOREAN_TEXTS.put(NXToyErrorCode.INVALID_NETWORK.getCode(), "토큰 갱신에 실패했습니다.");
        KOREAN_TEXTS.put(NXToyErrorCode.NETWORK_UNAVAILABLE.getCode(), "네트워크에 연결할 수 없습니다.");
        KOREAN_TEXTS.put(NXToyErrorCode.NETWORK_CONNECTION_LOST.getCode(), "네트워크 연결이 끊어졌습니다.");
        KOREAN_TEXTS.put(NXToyErrorCode.NETWORK_TIMEOUT.getCode(), "네트워크 응답 시간이 초과되었습니다.");
        KOREAN_TEXTS.put(NXToyErrorCode.PARSE_ERR1.getCode(), "응답을 해석할 수 없습니다.");
        KOREAN_TEXTS.put(NXToyErrorCode.PARSE_ERR2.getCode(), "응답을 해석할 수 없습니다.");
        KOREAN_TEXTS.put(NXToyErrorCode.PARSE_ERR3.getCode(), "응답을 해석할 수 없습니다.");
        KOREAN_TEXTS.put(NXToyErrorCode.PARSE_ERR5.getCode(), "응답을 복호화할 수 없습니다.");
        KOREAN_TEXTS.put(NXToyErrorCode.UNKNOWN_ERROR.getCode(), "알 수 없는 오류가 발생했습니다.");
    }

    /**
     * Builds an instance of resultClass (a plain NXToyResult for null) carrying the given code and
     * texts; its result part is the one its field initializer makes.
     */
    public static NXToyResult makeErrorResult(int errorCode, String errorText, String errorDetail, Class<? extends NXToyResult> resultClass) {
        NXToyResult result;
        try {
            // newInstance needs a public no-argument constructor; if it throws, a plain
            // NXToyResult is returned instead. requestTag stays 0 either way.
            result = resultClass == null ? new NXToyResult() : resultClass.newInstance();
        } catch (Exception e) {
            result = new NXToyResult();
        }
        result.errorCode = errorCode;
        result.errorText = errorText;
        result.errorDetail = errorDetail;
        return result;
    }

    /**
     * Replaces the error text with the locale's own text where the library has one.
     */
    public static void convertLocalizedText(String locale, NXToyResult result) {
        // Matches locale text such as "ko_KR" from getLocale. With that locale, code 9003 takes
        // its Korean text, while code 5000, or any result under "en_US", keeps its own text.
        if (locale != null && locale.startsWith("ko") && KOREAN_TEXTS.containsKey(result.errorCode)) {
            result.errorText = KOREAN_TEXTS.get(result.errorCode);
        }
    }
}
