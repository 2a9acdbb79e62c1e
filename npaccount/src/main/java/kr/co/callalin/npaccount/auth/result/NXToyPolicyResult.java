/*
 * Carries the V1 list in result as NXToyPolicy entries, which hold answer codes and agreement
 * flags rather than the NXPPolicy type and status.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.List;

import kr.co.callalin.npaccount.auth.result.model.NXToyPolicy;

/**
 * The V1 policy list of one category.
 */
public class NXToyPolicyResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet {
        public List<NXToyPolicy> policy;
    }
}
