/*
 * Reads and sets a funds settlement policy through NXPPolicyManager and answers each request with
 * an NXToyFundsSettlementPolicyResult whose policy status encodes the outcome. getPolicy fetches
 * the V1 list for "purchase" and derives a status from the policy codes. putPolicy sends a birth
 * date to validatePolicy and derives the status from the returned code. Both build a default reply
 * first and drop it when the listener is null. On a failed call both copy the error code, text and
 * detail onto that reply. In both methods code 2504 leads to status 1 and 2503 to status 2.
 */
package kr.co.callalin.npaccount.policy.impl;

import android.content.Context;

import com.callalin.core.log.NXLog;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyFundsSettlementPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyValidatePolicyResult;
import kr.co.callalin.npaccount.auth.result.model.NXPPolicy;
import kr.co.callalin.npaccount.auth.result.model.NXToyPolicy;
import kr.co.callalin.npaccount.policy.NXPPolicyManager;
import kr.co.callalin.npaccount.policy.interfaces.NXPFundsSettlementPolicy;
import kr.co.callalin.toy.listener.NPListener;

/**
 * Funds settlement policy over the V1 policy list and validatePolicy code 2502. Every result sent
 * to the listener carries a policy of type 3.
 */
public class NXPFundsSettlementPolicyImplV1 implements NXPFundsSettlementPolicy {

    /**
     * Used only as the key under which putPolicy puts birthDate in the validatePolicy option map;
     * the string is sent as a key and is not applied as a date format here.
     */
    public static final String KEY_BIRTH_DATE_TYPE = "yyyyMM";

    @Override
    public void getPolicy(Context context, final NPListener listener) {
        NXLog.debug("FundsSettlementPolicy V1(Get)");

        NXPPolicyManager.getInstance().getPolicyListV1(context, "purchase", new NPListener() {

            @Override
            public void onResult(NXToyResult result) {
                NXLog.debug("FundsSettlementPolicy V1(Get) : result - " + result.toString());

                // The default reply is built before the listener check, so each later path only
                // edits it; a failed call or an empty list is answered with this object as it
                // stands.
                final NXToyFundsSettlementPolicyResult toyResult = new NXToyFundsSettlementPolicyResult(0, "", "");
                toyResult.requestTag = NXToyRequestTag.GetPolicy.getValue();
                toyResult.result.policy = new NXPPolicy();
                toyResult.result.policy.setType(3);

                if(listener == null) {
                    NXLog.debug("FundsSettlementPolicy V1(Get) : listener is null");
                    return;
                }

                if(result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {

                    NXLog.debug("FundsSettlementPolicy V1(Get) : error return result - " + toyResult.toString());

                    toyResult.errorCode = result.errorCode;
                    toyResult.errorText = result.errorText;
                    toyResult.errorDetail = result.errorDetail;

                    listener.onResult(toyResult);
                    return;
                }

                // A successful reply must be an NXToyPolicyResult; any other type throws
                // ClassCastException inside the callback.
                final NXToyPolicyResult policyResult = (NXToyPolicyResult)result;

                List<NXToyPolicy> policyList = policyResult.result.policy;
                if(policyList == null || policyList.isEmpty()) {
                    NXLog.debug("FundsSettlementPolicy V1(Get) : policy is null");
                    listener.onResult(toyResult);
                    return;
                }

                // Each item replaces the policy, so only the last item's terms and code reach the
                // listener. The replacing NXPPolicy is of type 3 as well.
                for (NXToyPolicy item : policyList) {
                    // Example: for codes 2504 then 9999, the first pass sets status 1, and the
                    // second replaces the policy and ends with status 0.
                    int policyCode = item.code;

                    NXPPolicy nxPolicy = new NXPPolicy();
                    nxPolicy.setType(3);
                    nxPolicy.setTermsList(item.terms);

                    toyResult.result.policy = nxPolicy;

                    // 2502/2503 map to status 2, 2504 to status 1, anything else to 0
                    int status = 0;
                    if(policyCode == 2502 || policyCode == 2503) {
                        status = 2;
                    } else if (policyCode == 2504) {
                        status = 1;
                    }

                    toyResult.result.policy.setStatus(status);
                }

                NXLog.debug("FundsSettlementPolicy V1(Get) : return result - " + toyResult.toString());
                listener.onResult(toyResult);
            }
        });
    }

    @Override
    public void putPolicy(Context context, String birthDate, final NPListener listener) {
        NXLog.debug("FundsSettlementPolicy V1(Put)");

        NXPPolicyManager policyManager = NXPPolicyManager.getInstance();

        Map<String, Object> option = new HashMap<String, Object>();
        option.put(KEY_BIRTH_DATE_TYPE, birthDate);

        // Code 2502 selects the policy to validate, and the option map carries only the birth
        // date.
        policyManager.validatePolicy(2502, option, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                NXLog.debug("FundsSettlementPolicy V1(Put) : result - " + result.toString());

                final NXToyFundsSettlementPolicyResult toyResult = new NXToyFundsSettlementPolicyResult(0, "", "");
                toyResult.requestTag = NXToyRequestTag.ValidatePolicy.getValue();
                toyResult.result.policy = new NXPPolicy();
                toyResult.result.policy.setType(3);

                if(listener == null) {
                    NXLog.debug("FundsSettlementPolicy V1(Put) : listener is null");
                    return;
                }

                if(result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {

                    NXLog.debug("FundsSettlementPolicy V1(Put) : error return Result - " + toyResult.toString());

                    toyResult.errorCode = result.errorCode;
                    toyResult.errorText = result.errorText;
                    toyResult.errorDetail = result.errorDetail;

                    listener.onResult(toyResult);
                    return;
                }

                // A successful reply must be an NXToyValidatePolicyResult, or the cast throws
                // inside the callback.
                final NXToyValidatePolicyResult validateResult = (NXToyValidatePolicyResult)result;
                int code = validateResult.result.code;

                // 2504 gives isSubscription 1 and 2503 gives 2, the same statuses getPolicy
                // assigns to those codes; any other code leaves isSubscription as constructed.
                if(code == 2504) {
                    toyResult.result.isSubscription = 1;
                } else if (code == 2503) {
                    toyResult.result.isSubscription = 2;
                }

                NXLog.debug("FundsSettlementPolicy V1(Put) : return result - " + toyResult.toString());

                // The policy status mirrors isSubscription, so callers can read the outcome from
                // either field.
                toyResult.result.policy.setStatus(toyResult.result.isSubscription);
                listener.onResult(toyResult);
            }
        });
    }
}
