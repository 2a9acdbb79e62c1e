/*
 * Builds the POST to /policy/get, with AES both ways, which fetches one category of policies into
 * NXToyPolicyResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyPolicyResult;

/**
 * Asks for the account's V1 policy list of one category ("purchase" or "terms").
 */
public class NXToyGetPolicyRequest extends NXToyBoltRequest {

    public NXToyGetPolicyRequest(String category) {
        super();
        setMethod(NXToyRequestMethod.POST);
        addPathToHttpURL("/policy/get");
        setEncryptType(NXToyCryptoType.AES);
        setDecryptType(NXToyCryptoType.AES);
        setRequestHeader();
        setResultClass(NXToyPolicyResult.class);

        Map<String, Object> body = new HashMap<>();
        // The category is sent as given with no check here, so whether any other value is accepted
        // is up to the server.
        body.put("category", category);
        setMessageBody(body);
    }
}
