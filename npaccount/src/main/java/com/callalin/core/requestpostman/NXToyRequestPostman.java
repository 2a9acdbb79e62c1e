/*
 * Sends request objects over HTTP through a Volley queue and turns every outcome into a result
 * object of the request's own result class. postSyncRequest blocks the caller on a future, while
 * postRequest delivers the result to a listener. Both paths share the same steps. For
 * NXToyBoltRequest they decrypt the reply, and when the server reports an expired token they fetch
 * a new token, store it in the session, rebuild the headers and send the original request again.
 * Transport and HTTP errors go through convertVolleyErrorToToyResult, and JSON replies go through
 * convertSuccessResponseToToyResult. The request body is emptied once a final result exists.
 * initialize must run before any post, because it is the only place the queue is created.
 */
package com.callalin.core.requestpostman;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.callalin.core.log.NXLog;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.requestpostman.request.NXToyByteArrayRequest;
import com.callalin.core.requestpostman.request.NXToyCreateNPTokenRequest;
import com.callalin.core.requestpostman.request.NXToyPushRequest;
import com.callalin.core.requestpostman.request.NXToyRequest;
import com.callalin.core.requestpostman.request.NXToyStoreRequest;
import com.callalin.core.requestpostman.result.NXToyCreateTokenResult;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXNetworkUtil;

import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class NXToyRequestPostman {

    /**
     * Holder class: the JVM creates the shared instance only when getInstance first touches this
     * class, and class initialization makes that creation thread-safe without locking.
     */
    private static class Singleton {
        private static final NXToyRequestPostman instance = new NXToyRequestPostman();
    }

    /**
     * Returns the one instance held by Singleton. Its queue stays null until initialize is called
     * on it.
     */
    public static NXToyRequestPostman getInstance() {
        return Singleton.instance;
    }


    /**
     * 30 000 ms. It is used both as the per-attempt socket timeout in the retry policy and as the
     * longest wait on the future in postSyncRequest.
     */
    private final int TIME_OUT_MILLISECONDS;

    /**
     * Created in initialize and shared by every post. Both post methods dereference it, so posting
     * before initialize fails.
     */
    private RequestQueue requestQueue;

    public NXToyRequestPostman() {
        TIME_OUT_MILLISECONDS = 30 * 1000;
    }

    /**
     * Creates the Volley queue from the given context and initializes the preference controller.
     * The error paths read the locale from that controller to localize their texts.
     */
    public void initialize(Context context) {
        requestQueue = Volley.newRequestQueue(context);
        NXToyCommonPreferenceController.getInstance().initialize(context);
    }


    /**
     * Blocks the calling thread until a reply, an error or the 30 s wait ends, then returns a
     * result of request.getResultClass(). On an expired token it calls itself, first for the token
     * request and then for the original request. The returned result is the one from the retried
     * call.
     */
    public NXToyResult postSyncRequest(final NXToyRequest request) {

        final RequestFuture<byte[]> future = RequestFuture.newFuture();

        // The future is passed as both success and error listener. A failure is therefore rethrown
        // by future.get as an ExecutionException wrapping the VolleyError.
        NXToyByteArrayRequest req = new NXToyByteArrayRequest(request.getMethod().getValue(), request.getHttpURL(), future, future) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> header = request.getMessageHeader();
                NXLog.debug("Set request header : \n" + header.toString());
                return header;
            }

            @Override
            public byte[] getBody() {
                return request.getMessageBody();
            }
        };

        // Each attempt may take 30 s, with up to 3 retries, and the timeout grows by Volley's
        // default backoff multiplier between tries.
        req.setRetryPolicy(new DefaultRetryPolicy(TIME_OUT_MILLISECONDS, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(req);

        NXToyResult result = null;
        byte[] response = null;
        try {
            // A TimeoutException here means no reply arrived within 30 s of waiting, independent
            // of how many Volley attempts were made.
            response = future.get(TIME_OUT_MILLISECONDS, TimeUnit.MILLISECONDS);
        } catch (ExecutionException e) {
            // Volley failures such as timeouts, server errors and lost connections arrive wrapped
            // here. They are mapped by status and cause like in the async path.
            if (e.getCause() instanceof VolleyError) {
                result = convertVolleyErrorToToyResult((VolleyError) e.getCause(), request);
                clearMessageBody(request);
                return result;
            }


            // Any other cause of the ExecutionException becomes NETWORK_CONNECTION_LOST, with the
            // exception message in the detail text.
            NXLog.error("Catch exception. message is " + e.getMessage());
            result = NXNetworkUtil.makeErrorResult(NXToyErrorCode.NETWORK_CONNECTION_LOST.getCode(), "Fail to post request.",
                    NXToyRequestPostman.class.getSimpleName() + " fail to post " + request.getClass().getSimpleName() + " message is " + e.getMessage(), request.getResultClass());
            NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), result);
            clearMessageBody(request);
            return result;
        } catch (InterruptedException e) {
            // The waiting thread was interrupted before a reply arrived. This is reported as a
            // lost connection rather than rethrown.
            NXLog.error("Catch interrupt signal exception, but not receive response, message : " + e.getMessage());
            result = NXNetworkUtil.makeErrorResult(NXToyErrorCode.NETWORK_CONNECTION_LOST.getCode(), "Catch interrupt signal exception, but not receive response.",
                    request.getClass().getSimpleName() +
                            " catch interrupt signal exception, but not receive response. fail to post " + request.getClass().getSimpleName() +
                            " message is " + e.getMessage(), request.getResultClass());
            NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), result);
            clearMessageBody(request);
            return result;
        } catch (TimeoutException e) {
            // The wait ran out. Unlike the other failure branches, this one returns without
            // calling clearMessageBody.
            NXLog.error("Catch Network time out, Please check your network environment. ");
            result = NXNetworkUtil.makeErrorResult(NXToyErrorCode.NETWORK_TIMEOUT.getCode(), "Network time out.",
                    NXToyRequestPostman.class.getSimpleName() + " catch Network time out exception, Please check your network environment. : " + e, request.getResultClass());
            NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), result);
            return result;
        }


        String body;
        // Bolt replies are encrypted. A decrypt failure is reported as PARSE_ERR1 here, while
        // postRequest reports the same case as PARSE_ERR5.
        if (request instanceof NXToyBoltRequest) {
            NXToyBoltRequest boltRequest = (NXToyBoltRequest) request;
            try {
                long npsn = boltRequest.getCryptoKey();
                // A crypto key below 1, such as 0, means none was set on the request, so the
                // session's npsn is used as the key instead.
                if (npsn < 1) {
                    npsn = NXToySessionManager.getInstance().getSession().getNpsn();
                }
                body = decryptResponse(response, boltRequest.getDecryptType(), npsn);

                NXLog.debug("Decrypt response : \n " + body);
            } catch (Exception e) {
                e.printStackTrace();
                NXLog.error("Catch exception. during decryption. message : " + e.getMessage());
                result = NXNetworkUtil.makeErrorResult(NXToyErrorCode.PARSE_ERR1.getCode(), "Response decrypt fail.",
                        NXToyRequestPostman.class.getSimpleName() + " fail to decrypt, message is " + e.getMessage(), request.getResultClass());
                NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), result);
                clearMessageBody(request);
                return result;
            }


            // A Bolt reply whose JSON carries TOYSERVER_TOKEN_EXPIRED as errorCode is not returned
            // but triggers the refresh below.
            result = convertSuccessResponseToToyResult(body, request.getResultClass());

            // 토큰 리프레시 진행.
            if (result.errorCode == NXToyErrorCode.TOYSERVER_TOKEN_EXPIRED.getCode()) {

                // The token refresh runs synchronously through this same method, so it also blocks
                // for up to 30 s and gets the same error mapping.
                NXToyCreateNPTokenRequest tokenRequest = new NXToyCreateNPTokenRequest();
                result = postSyncRequest(tokenRequest);
                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    // This cast relies on the token request's result class being
                    // NXToyCreateTokenResult, because a SUCCESS result is built from that class.
                    NXToyCreateTokenResult createTokenResult = (NXToyCreateTokenResult) result;
                    final String newNpToken = createTokenResult.result.npToken;
                    NXLog.debug("Refresh token : " + newNpToken);

                    NXToySessionManager sessionManager = NXToySessionManager.getInstance();
                    sessionManager.getSession().setNPToken(newNpToken);
                    sessionManager.saveSession();

                    // The session is updated and saved before the headers are rebuilt from it, so
                    // the resend carries the new token.
                    boltRequest.setRequestHeader(sessionManager.getSession());
                    // The body has not been cleared yet, so the resend still carries the original
                    // body. The inner call clears it and its result is returned as-is.
                    return postSyncRequest(request);
                } else {
                    NXLog.error("Refresh token fail.");
                    // A failed refresh is reported as INVALID_NETWORK rather than the refresh
                    // call's own error code.
                    result = NXNetworkUtil.makeErrorResult(NXToyErrorCode.INVALID_NETWORK.getCode(), "Token refresh fail.", "Token refresh fail.", request.getResultClass());
                    NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), result);
                    clearMessageBody(request);
                    return result;
                }
            }

        } else if (request instanceof NXToyPushRequest) {
            // Push and store replies are plain text, decoded with the platform default charset.
            body = new String(response);
            result = convertSuccessResponseToToyResult(body, request.getResultClass());
        } else if (request instanceof NXToyStoreRequest) {
            body = new String(response);
            result = convertSuccessResponseToToyResult(body, request.getResultClass());
        }

        // The body is emptied only after the result is built, so nothing before this point can
        // lose the payload needed for a resend.
        clearMessageBody(request);
        return result;
    }

    /**
     * Asynchronous counterpart of postSyncRequest. Exactly one result reaches completionCallback,
     * which may be null. On an expired Bolt token the result comes from the resent request, not
     * this one.
     */
    public void postRequest(final NXToyRequest request, final NXToyRequestListener completionCallback) {
        // Every Volley failure is mapped by convertVolleyErrorToToyResult, so the callback always
        // gets a result and never an exception.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NXToyResult result = convertVolleyErrorToToyResult(error, request);
                clearMessageBody(request);
                if (completionCallback != null) {
                    completionCallback.onComplete(result);
                }
            }
        };

        Response.Listener<byte[]> successListener = new Response.Listener<byte[]>() {
            @Override
            public void onResponse(byte[] response) {
                final NXToyResult result;
                // Only Bolt replies are decrypted. Every other request type is treated as plain
                // text in the else branch.
                if (request instanceof NXToyBoltRequest) {
                    NXToyBoltRequest boltRequest = (NXToyBoltRequest) request;
                    String body;
                    try {
                        long npsn = boltRequest.getCryptoKey();
                        if (npsn < 1) {
                            npsn = NXToySessionManager.getInstance().getSession().getNpsn();
                        }
                        body = decryptResponse(response, boltRequest.getDecryptType(), npsn);
                        NXLog.debug("Decrypt result : \n " + body);
                    } catch (Exception e) {
                        e.printStackTrace();
                        NXLog.debug("Decrypt fail, and catch exception. message is : " + e.getMessage());
                        // A decrypt failure ends this request with PARSE_ERR5 and returns early,
                        // so no token check or success logging happens.
                        NXToyResult decryptFailResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.PARSE_ERR5.getCode(), " fail to decrypt.", NXToyRequestPostman.class.getSimpleName() + " decrypt fail, and catch exception. message is : " + e.getMessage(), boltRequest.getResultClass());
                        NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), decryptFailResult);
                        clearMessageBody(request);
                        if (completionCallback != null) {
                            completionCallback.onComplete(decryptFailResult);
                        }
                        return;
                    }

                    result = convertSuccessResponseToToyResult(body, boltRequest.getResultClass());
                    // 토큰 리프레시 진행.
                    if (result.errorCode == NXToyErrorCode.TOYSERVER_TOKEN_EXPIRED.getCode()) {
                        NXLog.debug("Refresh token due to token expired.");

                        NXToyCreateNPTokenRequest tokenRequest = new NXToyCreateNPTokenRequest();
                        // The refresh is itself posted asynchronously. Its listener decides
                        // whether the original callback sees the resent request's result or a
                        // refresh failure.
                        postRequest(tokenRequest, new NXToyRequestListener() {
                            @Override
                            public void onComplete(NXToyResult result) {
                                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                                    NXToyCreateTokenResult createTokenResult = (NXToyCreateTokenResult) result;
                                    final String newNpToken = createTokenResult.result.npToken;
                                    NXLog.debug("Refresh token success : " + newNpToken);

                                    NXToySessionManager sessionManager = NXToySessionManager.getInstance();
                                    sessionManager.getSession().setNPToken(newNpToken);
                                    sessionManager.saveSession();

                                    boltRequest.setRequestHeader(sessionManager.getSession());
                                    // The body is still intact here, so the original request can
                                    // be resent. The original callback is handed on and fires once
                                    // that resend completes.
                                    postRequest(request, completionCallback);
                                    return;
                                } else {
                                    NXLog.error("Fail to refresh token.");
                                    NXToyResult refreshFailResult = NXNetworkUtil.makeErrorResult(NXToyErrorCode.INVALID_NETWORK.getCode(), "Token refresh fail.", "Token refresh fail.", request.getResultClass());
                                    NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), refreshFailResult);
                                    clearMessageBody(request);
                                    if (completionCallback != null) {
                                        completionCallback.onComplete(refreshFailResult);
                                    }
                                    return;
                                }
                            }
                        });
                        // Returning here keeps the expired-token result from reaching the
                        // callback; the refresh listener above now owns delivering the result.
                        return;
                    }


                } else {
                    // Request types other than Bolt are decoded with the platform default charset
                    // and parsed without a token check.
                    String body = new String(response);
                    result = convertSuccessResponseToToyResult(body, request.getResultClass());
                }


                NXLog.debug("Post " + request.getClass().getSimpleName() + " and receive success result : \n" + result);
                // Reached only for a final result. The decrypt-failure and token-refresh paths
                // returned earlier and handle clearing themselves.
                clearMessageBody(request);
                if (completionCallback != null) {
                    completionCallback.onComplete(result);
                }
            }
        };

        // Headers and body are read from the request at send time, so the headers rebuilt by
        // setRequestHeader are picked up by a resend.
        NXToyByteArrayRequest req = new NXToyByteArrayRequest(request.getMethod().getValue(), request.getHttpURL(), successListener, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> header = request.getMessageHeader();
                NXLog.debug("Request header : \n" + header.toString());
                return header;
            }

            @Override
            public byte[] getBody() {
                return request.getMessageBody();
            }
        };

        req.setRetryPolicy(new DefaultRetryPolicy(TIME_OUT_MILLISECONDS, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(req);
    }

    /**
     * Turns a reply string into an instance of resultClass. A null class is PARSE_ERR3, an empty
     * or null string is a SUCCESS result, and JSON that NXJsonUtil cannot map is PARSE_ERR1.
     */
    private NXToyResult convertSuccessResponseToToyResult(String responseStr, Class<? extends NXToyResult> resultClass) {
        NXToyResult result = null;
        // With no class to build, the error result is created with a null class, and the texts are
        // then localized.
        if (resultClass == null) {
            result = NXNetworkUtil.makeErrorResult(NXToyErrorCode.PARSE_ERR3.getCode(), NXToyRequestPostman.class.getSimpleName() + " fail to convert result. ResultClass is null, parsing fail",
                    "Response parsing fail", resultClass);
            NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), result);
        } else if (responseStr == null || responseStr.length() == 0) {
            result = NXNetworkUtil.makeErrorResult(NXToyErrorCode.SUCCESS.getCode(), "Success", "Success", resultClass);
        } else {
            try {
                // Any exception from NXJsonUtil, including one for a JSON shape the class cannot
                // take, falls to the catch below.
                result = NXJsonUtil.fromObject(responseStr, resultClass);
            } catch (Exception e) {
                if (responseStr != null && responseStr.length() > 0) {
                    // The raw reply text is kept as the detail message, so the unparsable body can
                    // be seen in the result.
                    result = NXNetworkUtil.makeErrorResult(NXToyErrorCode.PARSE_ERR1.getCode(), NXToyRequestPostman.class.getSimpleName() + " fail to convert result. Can not convert response to result class",
                            responseStr, resultClass);
                    NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), result);
                } else {
                    result = NXNetworkUtil.makeErrorResult(NXToyErrorCode.PARSE_ERR2.getCode(), NXToyRequestPostman.class.getSimpleName() + " fail to convert result. Response parsing fail",
                            "Response parsing fail", resultClass);
                    NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), result);
                }
            }
        }
        return result;
    }

    /**
     * Maps a VolleyError to a result of the request's result class. The checks run in order and
     * the first match wins, so their order decides the error code.
     */
    private NXToyResult convertVolleyErrorToToyResult(VolleyError e, NXToyRequest request) {
        NXToyResult result;
        if (e == null || request == null) {
            NXLog.error("VolleyError is null or request is null");
            result = NXNetworkUtil.makeErrorResult(NXToyErrorCode.UNKNOWN_ERROR.getCode(), "VolleyError or request is null.",
                    NXToyRequestPostman.class.getSimpleName() + "'s VolleyError or request is null." , request.getResultClass());
            NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), result);
        } else if (e.getCause() instanceof UnknownHostException) {
            UnknownHostException exception = ((UnknownHostException) e.getCause());
            NXLog.error("Catch Network unavailable exception, Please check your network environment. " + exception.getMessage());
            result = NXNetworkUtil.makeErrorResult(NXToyErrorCode.NETWORK_UNAVAILABLE.getCode(), "Network unavailable.",
                    NXToyRequestPostman.class.getSimpleName() + " catch unknown host exception, Please check your network environment. : " + exception.getMessage(), request.getResultClass());
            NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), result);
        } else if (e.getCause() instanceof ConnectException
                || e instanceof NoConnectionError) {
            // Either a refused or failed connection in the cause, or Volley's NoConnectionError,
            // becomes NETWORK_CONNECTION_LOST.
            NXLog.error("Catch Connect exception, Please check Toy Server environment. " + e.getMessage());
            result = NXNetworkUtil.makeErrorResult(NXToyErrorCode.NETWORK_CONNECTION_LOST.getCode(), "Network connection exception.",
                    NXToyRequestPostman.class.getSimpleName() + " catch Connection exception, Please check Toy Server environment.: " + e, request.getResultClass());
            NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), result);
        } else if (e instanceof TimeoutError) {
            // Volley's TimeoutError means all attempts of the retry policy ran out of time.
            NXLog.error("Catch Network time out, Please check your network environment. " + e.getMessage());
            result = NXNetworkUtil.makeErrorResult(NXToyErrorCode.NETWORK_TIMEOUT.getCode(), "Network time out.",
                    NXToyRequestPostman.class.getSimpleName() + " catch Network time out exception, Please check your network environment. : " + e, request.getResultClass());
            NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), result);
        } else if (e instanceof ServerError || e instanceof AuthFailureError) {
            // Volley reports 401 and 403 as AuthFailureError, so those bodies are read here too.
            // A ServerError without a networkResponse has no body to read, so it becomes
            // INVALID_ARGS with generic text.
            if (e.networkResponse == null) {
                NXLog.error("Catch Server error, but not returns more detail info. " + e.getMessage());
                result = NXNetworkUtil.makeErrorResult(NXToyErrorCode.INVALID_ARGS.getCode(), "Server error, but not returns more detail info.",
                        NXToyRequestPostman.class.getSimpleName() + "catch Server error, but not returns more detail info. : " + e.getMessage(), request.getResultClass());
                NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), result);
            } else {

                // The error body is decoded with the platform default charset before JSON parsing.
                String str = new String(e.networkResponse.data);

                JsonParser parser = new JsonParser();
                JsonElement element = null;
                JsonObject errObj = null;

                try {
                    element = parser.parse(str);
                    // A body that parses to JSON null, an array or a primitive is rejected with
                    // PARSE_ERR1. This early return skips the status mapping and the final log
                    // line.
                    if (element.isJsonNull() || !element.isJsonObject()) {
                        NXLog.error("Catch Server error, but Error string is null or not Json String. " + str);
                        result = NXNetworkUtil.makeErrorResult(NXToyErrorCode.PARSE_ERR1.getCode(), "Error string is null or not Json String.",
                                NXToyRequestPostman.class.getSimpleName() + "catch Server error, but string is null or not Json String. : " + str, request.getResultClass());
                        NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), result);
                        return result;
                    }

                    errObj = element.getAsJsonObject();
                    NXLog.error("Server error, Json Error String : " + errObj);

                } catch (JsonParseException e2) {
                    // Text that is not valid JSON gets the same PARSE_ERR1 code as a non-object
                    // body, but with its own message.
                    NXLog.error("Catch Server error, but string is not Json String. " + str);
                    result = NXNetworkUtil.makeErrorResult(NXToyErrorCode.PARSE_ERR1.getCode(), "Error string is not Json String.",
                            NXToyRequestPostman.class.getSimpleName() + "catch Server error, but Error string is not Json String. : " + str, request.getResultClass());
                    NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), result);
                    return result;
                }


                // The HTTP status selects the branch. For example, 404 takes the 4xx branch, 503
                // the 5xx branch, and 600 falls through to INVALID_ARGS.
                int status = e.networkResponse.statusCode;
                if (status >= 400 && status < 500) {
                    // A body without the family's fields, or with fields of another type, is a
                    // parse error like a body that is no JSON object.
                    try {
                        // Push servers send errorCode, error and errorDescription, which become
                        // the code, message and detail.
                        if (request instanceof NXToyPushRequest) {
                            result = NXNetworkUtil.makeErrorResult(errObj.get("errorCode").getAsInt(), errObj.get("error").getAsString(),
                                    errObj.get("errorDescription").getAsString(), request.getResultClass());
                        } else if (request instanceof NXToyBoltRequest) {
                            // Bolt servers send errorCode, errorText and errorDetail. errorCode
                            // must be a JSON number or numeric string for getAsInt.
                            result = NXNetworkUtil.makeErrorResult(errObj.get("errorCode").getAsInt(), errObj.get("errorText").getAsString(),
                                    errObj.get("errorDetail").getAsString(), request.getResultClass());
                        } else if (request instanceof NXToyStoreRequest) {
                            // Store servers use snake_case keys: error_code, error and
                            // error_description.
                            result = NXNetworkUtil.makeErrorResult(errObj.get("error_code").getAsInt(), errObj.get("error").getAsString(),
                                    errObj.get("error_description").getAsString(), request.getResultClass());
                        } else {
                            result = NXNetworkUtil.makeErrorResult(NXToyErrorCode.UNKNOWN_ERROR.getCode(), "Unknown request type.",
                                    NXToyRequestPostman.class.getSimpleName() + " can not make error result, due to Unknown request type.", request.getResultClass());
                        }
                    } catch (RuntimeException e2) {
                        // A missing key makes errObj.get return null, and a wrong type makes
                        // getAsInt or getAsString throw. Both are RuntimeExceptions and end here
                        // as PARSE_ERR1.
                        NXLog.error("Catch Server error, but Error string lacks the error fields. " + str);
                        result = NXNetworkUtil.makeErrorResult(NXToyErrorCode.PARSE_ERR1.getCode(), "Error string lacks the error fields.",
                                NXToyRequestPostman.class.getSimpleName() + "catch Server error, but Error string lacks the error fields. : " + str, request.getResultClass());
                    }

                } else if (status >= 500 && status < 600) {
                    // For 5xx statuses the body's content is not read; only the fixed
                    // internal-server-error code is used.
                    result = NXNetworkUtil.makeErrorResult(NXToyErrorCode.TOYSERVER_INTERNAL_SERVER_ERROR.getCode(), "Internal server error.",
                            "Request success but toy internal server error. Please Check Toy Server environment.", request.getResultClass());
                } else if (status >= 200 && status < 300) {
                    // A 2xx status that reached the error path yields a SUCCESS code, but with
                    // redirection texts.
                    result = NXNetworkUtil.makeErrorResult(NXToyErrorCode.SUCCESS.getCode(), "Need to redirection.",
                            "Request success but need to redirection. Please Check Toy's request postman.", request.getResultClass());
                } else if (status >= 300 && status < 400) {
                    // 3xx statuses map to NEED_ADDITIONAL_ACTION.
                    result = NXNetworkUtil.makeErrorResult(NXToyErrorCode.NEED_ADDITIONAL_ACTION.getCode(), "Need to additional action.",
                            "Request success but need to additional action. Please Check Toy's request postman.", request.getResultClass());
                } else {
                    // Statuses outside 200–599, for example 100, map to INVALID_ARGS.
                    result = NXNetworkUtil.makeErrorResult(NXToyErrorCode.INVALID_ARGS.getCode(), request.getResultClass() + "Unknown error",
                            "Please Check toy's request postman.", request.getResultClass());
                }

                // Runs after every status branch, including the missing-field catch, so each of
                // those results is localized exactly once here.
                NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), result);
                NXLog.error("Convert Error response to error Result, HttpStatusCode : " + status + ", Error result is : \n " + result.toString());
            }

        } else if (e instanceof ParseError) {
            // Volley's ParseError becomes PARSE_ERR1, like a malformed error body.
            NXLog.error("Fail to parsing ErrorResponse.");
            result = NXNetworkUtil.makeErrorResult(NXToyErrorCode.PARSE_ERR1.getCode(), "Fail to parsing ErrorResponse.",
                    NXToyRequestPostman.class.getSimpleName() + " fail to parsing ErrorResponse. Volley's response parsingError. : " + e, request.getResultClass());
            NXNetworkUtil.convertLocalizedText(NXToyCommonPreferenceController.getInstance().getLocale(), result);
        } else {
            NXLog.error("Fail to convert error result. UnknownError.");
            // Any VolleyError not matched above becomes UNKNOWN_ERROR. Unlike the other branches,
            // its text is not passed to convertLocalizedText.
            result = NXNetworkUtil.makeErrorResult(NXToyErrorCode.UNKNOWN_ERROR.getCode(), "Fail to convert errorResponse ",
                    request.getResultClass() + " fail to convert error result. UnknownError.", request.getResultClass());
        }
        return result;
    }

    /**
     * Decrypts the raw reply with a fresh NXCrypto using the given type and key, then decodes the
     * bytes with the platform default charset. Callers catch anything it throws.
     */
    private String decryptResponse(byte[] response, NXToyCryptoType type, long cryptoKey) {
        NXLog.debug("Decrypt response, using decrypt npsn key is : " + cryptoKey);
        NXCrypto crypto = new NXCrypto();
        byte[] bytes = crypto.decrypt(response, type, cryptoKey);
        return new String(bytes);
    }

    /**
     * Replaces the request's body with an empty array, and does nothing for null. A request posted
     * after this sends an empty body, so the resend paths avoid calling it first.
     */
    private void clearMessageBody(NXToyRequest request) {
        if (request != null) {
            request.setMessageBody(new byte[0]);
        }
    }
}
