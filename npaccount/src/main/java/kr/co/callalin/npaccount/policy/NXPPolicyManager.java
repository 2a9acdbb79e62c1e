/*
 * A process-wide singleton that turns each policy call into exactly one request. Each public
 * method builds the matching request object and passes it to post, which hands it to the shared
 * NXToyRequestPostman and forwards whatever result comes back to the caller's NPListener. The
 * manager keeps no state between calls, so each listener gets only its own result. Success and
 * error are not separated here: the listener checks the result's error code and casts the result
 * to the type named in each method's comment.
 */
package kr.co.callalin.npaccount.policy;

import android.content.Context;

import com.callalin.core.log.NXLog;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.request.NXToyRequest;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.Map;

import kr.co.callalin.npaccount.auth.request.NXToyGetPolicyListRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetPolicyRequest;
import kr.co.callalin.npaccount.auth.request.NXToyValidatePolicyRequest;
import kr.co.callalin.toy.listener.NPListener;

/**
 * Asks the server for the account's policies and validates answers to them. Each call posts one
 * Bolt request and hands its result, success or error, to the listener.
 */
public class NXPPolicyManager {

    /**
     * Holder idiom: the instance is created the first time getInstance touches this class, and
     * class initialization guarantees it is created once.
     */
    private static class Singleton {
        public static final NXPPolicyManager instance = new NXPPolicyManager();
    }

    public static NXPPolicyManager getInstance() {
        return Singleton.instance;
    }

    private NXPPolicyManager() {
    }

    /**
     * The V1 list of one category ("purchase" or "terms"); the listener gets an NXToyPolicyResult.
     */
    public void getPolicyListV1(Context context, String category, NPListener listener) {
        NXLog.debug("PolicyManager getPolicyListV1 : category - " + category);
        post(new NXToyGetPolicyRequest(category), listener);
    }

    /**
     * The full V2 list; the listener gets an NXToyGetPolicyListResult.
     */
    public void getPolicyListV2(Context context, NPListener listener) {
        NXLog.debug("PolicyManager getPolicyListV2");
        post(new NXToyGetPolicyListRequest(), listener);
    }

    /**
     * Validates the policy with the given code and options; the listener gets an
     * NXToyValidatePolicyResult holding the server's answer code.
     */
    public void validatePolicy(int code, Map<String, Object> options, NPListener listener) {
        NXLog.debug("PolicyManager validatePolicy : code - " + code);
        post(new NXToyValidatePolicyRequest(code, options), listener);
    }

    /**
     * The listener is used without a null check, so every caller must pass one; the postman
     * decides on which thread onComplete runs.
     */
    private void post(NXToyRequest request, final NPListener listener) {
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                listener.onResult(result);
            }
        });
    }
}
