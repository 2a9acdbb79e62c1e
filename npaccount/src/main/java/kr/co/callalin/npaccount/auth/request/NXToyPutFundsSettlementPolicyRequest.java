/*
 * Builds the POST to /policy/fundsSettlement/put, with AES both ways, and reads the answer into
 * NXToyFundsSettlementPolicyResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyFundsSettlementPolicyResult;

/**
 * Answers the funds settlement policy with the birth date, along with the device's mobile network
 * and country codes; the server answers with isSubscription.
 */
public class NXToyPutFundsSettlementPolicyRequest extends NXToyBoltRequest {

    /**
     * mnc and mcc are ints, while NXToyCommonPreferenceController gives them as text, so callers
     * parse them first; an MNC of "05" arrives as 5.
     */
    public NXToyPutFundsSettlementPolicyRequest(int mnc, int mcc, String birthDate) {
        super();
        setMethod(NXToyRequestMethod.POST);
        addPathToHttpURL("/policy/fundsSettlement/put");
        setEncryptType(NXToyCryptoType.AES);
        setDecryptType(NXToyCryptoType.AES);
        setRequestHeader();
        setResultClass(NXToyFundsSettlementPolicyResult.class);

        Map<String, Object> body = new HashMap<>();
        body.put("mnc", mnc);
        body.put("mcc", mcc);
        // birthDate is sent as the caller's text, with no format check here.
        body.put("birthDate", birthDate);
        setMessageBody(body);
    }
}
