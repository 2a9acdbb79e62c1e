/*
 * Builds the POST to /policy/validate, with AES both ways, and reads the answer into
 * NXToyValidatePolicyResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyValidatePolicyResult;

/**
 * Sends the answer to one policy, by its code, with the policy's options; the server answers with
 * a code.
 */
public class NXToyValidatePolicyRequest extends NXToyBoltRequest {

    public NXToyValidatePolicyRequest(int code, Map<String, Object> options) {
        super();
        setMethod(NXToyRequestMethod.POST);
        addPathToHttpURL("/policy/validate");
        setEncryptType(NXToyCryptoType.AES);
        setDecryptType(NXToyCryptoType.AES);
        setRequestHeader();
        setResultClass(NXToyValidatePolicyResult.class);

        Map<String, Object> body = new HashMap<>();
        body.put("code", code);
        // The options map is put in as given, nested under options beside code, so its keys reach
        // the server unchanged.
        body.put("options", options);
        setMessageBody(body);
    }
}
