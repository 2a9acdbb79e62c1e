/*
 * Carries the funds settlement policy answer in result. The three-argument constructor builds an
 * error result whose result set keeps its defaults: a null policy and isSubscription 0, which is
 * neither of the two documented values.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.npaccount.auth.result.model.NXPPolicy;

/**
 * The funds settlement policy's answer: the policy and isSubscription (1 adult, 2 under age).
 */
public class NXToyFundsSettlementPolicyResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public NXToyFundsSettlementPolicyResult() {
    }

    public NXToyFundsSettlementPolicyResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }

    public static class ResultSet {
        public NXPPolicy policy;
        public int isSubscription;
    }
}
