/*
 * Carries the V2 policy list in result. policyList starts null, unlike the result set around it,
 * so callers check it before counting entries.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.List;

import kr.co.callalin.npaccount.auth.result.model.NXPPolicy;

/**
 * The V2 policy list: every policy of the account with its type and status.
 */
public class NXToyGetPolicyListResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet {
        public List<NXPPolicy> policyList;
    }
}
