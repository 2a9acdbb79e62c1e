/*
 * Builds the POST to /token/create, with AES on both the body and the answer, and
 * NXToyCreateTokenResult as the type the answer is read into.
 */
package com.callalin.core.requestpostman.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.result.NXToyCreateTokenResult;

/**
 * Asks for a new npToken for the current session. The server knows the account by the npsn
 * header and the old token inside npparams, so no body is sent.
 */
public class NXToyCreateNPTokenRequest extends NXToyBoltRequest {

    public NXToyCreateNPTokenRequest() {
        super();
        setMethod(NXToyRequestMethod.POST);
        addPathToHttpURL("/token/create");
        setEncryptType(NXToyCryptoType.AES);
        setDecryptType(NXToyCryptoType.AES);
        setRequestHeader();
        // The new token arrives in result.npToken of that class.
        setResultClass(NXToyCreateTokenResult.class);
    }
}
