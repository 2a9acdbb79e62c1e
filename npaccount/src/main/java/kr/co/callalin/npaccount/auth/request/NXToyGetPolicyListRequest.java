/*
 * Builds the POST to /policy/list, with AES both ways, and reads the answer into
 * NXToyGetPolicyListResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXToyGetPolicyListResult;

/**
 * Asks for the account's full V2 policy list, each entry with its type and status.
 */
public class NXToyGetPolicyListRequest extends NXToyBoltRequest {

    public NXToyGetPolicyListRequest() {
        super();
        setMethod(NXToyRequestMethod.POST);
        addPathToHttpURL("/policy/list");
        setEncryptType(NXToyCryptoType.AES);
        setDecryptType(NXToyCryptoType.AES);
        setRequestHeader();
        setResultClass(NXToyGetPolicyListResult.class);
        // Sets an empty map rather than leaving the body unset, so the request carries a body that
        // has no fields.
        setMessageBody(new HashMap<String, Object>());
    }
}
