/*
 * Builds the POST to /migration, with AES both ways, which sends a migration code and reads the
 * answer into NXToyMigrationResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyMigrationResult;

/**
 * Moves the caller to the account behind a migration code; the answer carries that account's
 * npsn and a token for it.
 */
public class NXToyMigrationRequest extends NXToyBoltRequest {

    public NXToyMigrationRequest(String mgToken) {
        super();
        setMethod(NXToyRequestMethod.POST);
        addPathToHttpURL("/migration");
        setEncryptType(NXToyCryptoType.AES);
        setDecryptType(NXToyCryptoType.AES);
        setRequestHeader();
        setResultClass(NXToyMigrationResult.class);
        Map<String, Object> body = new HashMap<>();
        // The code goes unchanged under mgToken; NXToyValidateMGTokenRequest sends the same field
        // to /migration/validate to check it without moving the account.
        body.put("mgToken", mgToken);
        setMessageBody(body);
    }
}
