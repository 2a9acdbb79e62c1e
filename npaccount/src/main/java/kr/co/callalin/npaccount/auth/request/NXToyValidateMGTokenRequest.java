/*
 * Builds the POST to /migration/validate, with AES both ways, and answers with only the base
 * result.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks whether a migration code is valid, without migrating.
 */
public class NXToyValidateMGTokenRequest extends NXToyBoltRequest {

    public NXToyValidateMGTokenRequest(String mgToken) {
        super();
        setMethod(NXToyRequestMethod.POST);
        addPathToHttpURL("/migration/validate");
        setEncryptType(NXToyCryptoType.AES);
        setDecryptType(NXToyCryptoType.AES);
        setRequestHeader();
        // A plain NXToyResult, so success or failure shows in errorCode alone, with no result
        // part.
        setResultClass(NXToyResult.class);
        Map<String, Object> body = new HashMap<>();
        body.put("mgToken", mgToken);
        setMessageBody(body);
    }
}
