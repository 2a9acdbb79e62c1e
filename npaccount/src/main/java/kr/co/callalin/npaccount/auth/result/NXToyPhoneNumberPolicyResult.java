/*
 * Carries the phone number policy answer in result, shaped like the funds settlement result. Its
 * error constructor leaves policy null and isSubscription 0, outside the documented 1 and 2.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.npaccount.auth.result.model.NXPPolicy;

/**
 * The phone number policy's answer: the policy and isSubscription (1 yes, 2 no).
 */
public class NXToyPhoneNumberPolicyResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public NXToyPhoneNumberPolicyResult() {
    }

    public NXToyPhoneNumberPolicyResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }

    public static class ResultSet {
        public NXPPolicy policy;
        public int isSubscription;
    }
}
