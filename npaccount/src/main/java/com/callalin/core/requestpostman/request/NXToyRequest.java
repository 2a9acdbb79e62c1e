/*
 * Holds the parts of one HTTP request: the method (GET unless changed), a URL made of a base plus
 * appended paths, the raw body bytes, a header map merged from several calls, and the class used
 * for the result. Subclass constructors set the base URL and default headers, and callers then
 * append a path and set the body.
 */
package com.callalin.core.requestpostman.request;

import com.callalin.core.log.NXLog;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.HashMap;
import java.util.Map;

public class NXToyRequest {
    private NXToyRequestMethod           method;
    private String                       httpURL;
    private byte[]                       messageBody;
    //Header
    private Map<String, String>          messageHeader;
    //Result
    private Class<? extends NXToyResult> resultClass;

    public NXToyRequest() {
        // The header map is created before any subclass constructor runs, so their
        // putMessageHeader calls always have a map to merge into.
        messageHeader = new HashMap<>();
        this.method = NXToyRequestMethod.GET;
    }

    public NXToyRequestMethod getMethod() {
        return method;
    }

    public void setMethod(NXToyRequestMethod method) {
        NXLog.debug("Set Request Method : " + method);
        this.method = method;
    }

    public String getHttpURL() {
        return httpURL;
    }

    public void setHttpURLWithoutPath(String url) {
        this.httpURL = url;
    }

    public void addPathToHttpURL(String path) {
        httpURL += path;
        NXLog.debug("Request Http URL : " + httpURL);
    }

    public byte[] getMessageBody() {
        return messageBody;
    }

    public void setMessageBody(byte[] messageBody) {
        this.messageBody = messageBody;
    }

    /**
     * Returns the live map, so changes made by a caller change this request's headers.
     */
    public Map<String, String> getMessageHeader() {
        return messageHeader;
    }

    /**
     * Null or empty input is ignored. Other input adds its keys, replacing values already stored
     * under the same key and keeping all the rest.
     */
    public void putMessageHeader(Map<String, String> messageHeader) {
        if (null == messageHeader || 0 == messageHeader.size())
            return;

        NXLog.debug("Message Header : \n" + messageHeader.toString());

        //Overwrite or add new header properties.
        for (String key : messageHeader.keySet())
            this.messageHeader.put(key, messageHeader.get(key));

    }

    public Class<? extends NXToyResult> getResultClass() {
        return resultClass;
    }

    public void setResultClass(Class<? extends NXToyResult> resultClass) {
        NXLog.debug("Target result class : \n" + resultClass);
        this.resultClass = resultClass;
    }


}
