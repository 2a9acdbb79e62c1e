/*
 * Manages a phone number policy through NXPPolicyManager and answers each request with an
 * NXToyPhoneNumberPolicyResult. hasPolicy checks the V1 "terms" list for an agreed item with code
 * 2505. getPolicy runs hasPolicy first and, only if it succeeds, validates policy 2505 with the
 * phone number and method "get". putPolicy and deletePolicy send the same validation directly,
 * with methods "put" and "delete". Errors copy the incoming code, text and detail onto a default
 * reply, and on success the policy status is set from isSubscription.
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

import kr.co.callalin.npaccount.auth.result.NXToyPhoneNumberPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyValidatePolicyResult;
import kr.co.callalin.npaccount.auth.result.model.NXPPolicy;
import kr.co.callalin.npaccount.auth.result.model.NXToyPolicy;
import kr.co.callalin.npaccount.policy.NXPPolicyManager;
import kr.co.callalin.npaccount.policy.interfaces.NXPPhoneNumberPolicy;
import kr.co.callalin.toy.listener.NPListener;

public class NXPPhoneNumberPolicyImplV1 implements NXPPhoneNumberPolicy {
    @Override
    public void hasPolicy(Context context, final NPListener listener) {
        NXLog.debug("PhoneNumberPolicy V1(Has)");

        // The "terms" argument selects the list this check reads; the funds settlement V1 code
        // makes the same call with "purchase".
        NXPPolicyManager.getInstance().getPolicyListV1(context, "terms", new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                NXLog.debug("PhoneNumberPolicy V1(Has) : result - " + result.toString());

                // Default answer: code 0, empty texts and a type-1 policy with no terms. A null or
                // empty list returns it unchanged.
                final NXToyPhoneNumberPolicyResult toyResult = new NXToyPhoneNumberPolicyResult(0, "", "");
                toyResult.requestTag = NXToyRequestTag.GetPolicy.getValue();
                toyResult.result.policy = new NXPPolicy();
                toyResult.result.policy.setType(1);

                if(listener == null) {
                    NXLog.debug("PhoneNumberPolicy V1(Has) : listener is null");
                    return;
                }

                // On failure the default reply carries the server's error fields, and its
                // isSubscription stays as constructed.
                if(result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {

                    NXLog.debug("PhoneNumberPolicy V1(Has) : error return result - " + toyResult.toString());

                    toyResult.errorCode = result.errorCode;
                    toyResult.errorText = result.errorText;
                    toyResult.errorDetail = result.errorDetail;

                    listener.onResult(toyResult);
                    return;
                }

                // A successful reply must be an NXToyPolicyResult, or the cast throws inside the
                // callback.
                final NXToyPolicyResult policyResult = (NXToyPolicyResult)result;

                List<NXToyPolicy> policyList = policyResult.result.policy;
                if(policyList == null || policyList.isEmpty()) {
                    NXLog.debug("PhoneNumberPolicy V1(Has) : policy is null");
                    listener.onResult(toyResult);
                    return;
                }

                // Each item replaces the policy with one holding only that item's terms. The loop
                // stops at the first item with code 2505 and isTermsAgree 1, keeps that item's
                // terms and sets isSubscription to 1. With no match, the last item's terms remain
                // and isSubscription is left as constructed. Example: items (2505, agree 0),
                // (2505, agree 1), (2506, agree 1) stop on the second.
                for (NXToyPolicy item : policyList) {

                    NXPPolicy nxPolicy = new NXPPolicy();
                    nxPolicy.setTermsList(item.terms);

                    toyResult.result.policy = nxPolicy;

                    if(item.code == 2505 && item.isTermsAgree == 1) {
                        toyResult.result.isSubscription = 1;
                        break;
                    }
                }

                NXLog.debug("PhoneNumberPolicy V1(Has) : return result - " + toyResult.toString());

                // Status mirrors isSubscription, so either field reports whether an agreed 2505
                // item was found.
                toyResult.result.policy.setStatus(toyResult.result.isSubscription);
                listener.onResult(toyResult);
            }
        });
    }

    @Override
    public void getPolicy(Context context, final String phoneNumber, final NPListener listener) {
        NXLog.debug("PhoneNumberPolicy V1 : Get");

        // hasPolicy acts only as a gate: its error is forwarded as is, while on success its
        // subscription value is dropped and the validation below decides the answer.
        hasPolicy(context, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                NXLog.debug("PhoneNumberPolicy V1(Get) : has policy result - " + result.toString());

                // The cast holds because each reply hasPolicy sends to this listener is an
                // NXToyPhoneNumberPolicyResult.
                NXToyPhoneNumberPolicyResult toyResult = (NXToyPhoneNumberPolicyResult) result;

                if(toyResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {

                    NXLog.debug("PhoneNumberPolicy V1(Get) : error return result(has policy request) - " + toyResult.toString());

                    // With a null listener nothing is sent on this path, and the validation is
                    // skipped as well.
                    if(listener != null) {
                        listener.onResult(toyResult);
                    }
                    return;
                }

                NXPPolicyManager policyManager = NXPPolicyManager.getInstance();

                Map<String, Object> option = new HashMap<String, Object>();
                option.put("phone", phoneNumber);
                option.put("method", "get");

                // This runs only after hasPolicy succeeded, so a failure in either step ends the
                // chain with one reply.
                policyManager.validatePolicy(2505, option, new NPListener() {
                    @Override
                    public void onResult(NXToyResult result) {
                        NXLog.debug("PhoneNumberPolicy V1(Get) : result - " + result.toString());

                        final NXToyPhoneNumberPolicyResult toyResult = new NXToyPhoneNumberPolicyResult(0, "", "");
                        toyResult.requestTag = NXToyRequestTag.ValidatePolicy.getValue();
                        toyResult.result.policy = new NXPPolicy();
                        toyResult.result.policy.setType(1);

                        if(listener == null) {
                            NXLog.debug("PhoneNumberPolicy V1(Get) : listener is null");
                            return;
                        }

                        if(result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {

                            NXLog.debug("PhoneNumberPolicy V1(Get) : error return result - " + toyResult.toString());

                            toyResult.errorCode = result.errorCode;
                            toyResult.errorText = result.errorText;
                            toyResult.errorDetail = result.errorDetail;

                            listener.onResult(toyResult);
                            return;
                        }

                        final NXToyValidatePolicyResult validateResult = (NXToyValidatePolicyResult)result;
                        int code = validateResult.result.code;

                        // For method "get", 2501 means status 2 and 2505 means status 1. putPolicy
                        // and deletePolicy use the reverse mapping, so the same code reads
                        // differently per method, and any other code leaves isSubscription as
                        // constructed.
                        if(code == 2501) {
                            toyResult.result.isSubscription = 2;
                        } else if (code == 2505) {
                            toyResult.result.isSubscription = 1;
                        }

                        NXLog.debug("PhoneNumberPolicy V1(Get) : return result - " + toyResult.toString());

                        toyResult.result.policy.setStatus(toyResult.result.isSubscription);
                        listener.onResult(toyResult);
                    }
                });
            }
        });
    }

    @Override
    public void putPolicy(String phoneNumber, final NPListener listener) {
        NXLog.debug("PhoneNumberPolicy V1(Put)");

        NXPPolicyManager policyManager = NXPPolicyManager.getInstance();

        // Unlike getPolicy, no hasPolicy check runs first and no Context is needed.
        Map<String, Object> option = new HashMap<String, Object>();
        option.put("phone", phoneNumber);
        option.put("method", "put");

        policyManager.validatePolicy(2505, option, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                NXLog.debug("PhoneNumberPolicy V1(Put) : result - " + result.toString());

                final NXToyPhoneNumberPolicyResult toyResult = new NXToyPhoneNumberPolicyResult(0, "", "");
                toyResult.requestTag = NXToyRequestTag.ValidatePolicy.getValue();
                toyResult.result.policy = new NXPPolicy();
                toyResult.result.policy.setType(1);

                if(listener == null) {
                    NXLog.debug("PhoneNumberPolicy V1(Put) : listener is null");
                    return;
                }

                if(result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {

                    NXLog.debug("PhoneNumberPolicy V1(Put) : error return result - " + toyResult.toString());

                    toyResult.errorCode = result.errorCode;
                    toyResult.errorText = result.errorText;
                    toyResult.errorDetail = result.errorDetail;

                    listener.onResult(toyResult);
                    return;
                }

                final NXToyValidatePolicyResult validateResult = (NXToyValidatePolicyResult)result;
                int code = validateResult.result.code;

                // Code 2501 yields 1 and 2505 yields 2, the reverse of getPolicy. Example: a put
                // answered with 2505 ends with status 2.
                if(code == 2501) {
                    toyResult.result.isSubscription = 1;
                } else if (code == 2505){
                    toyResult.result.isSubscription = 2;
                }

                NXLog.debug("PhoneNumberPolicy V1(Put) : return result - " + toyResult.toString());

                toyResult.result.policy.setStatus(toyResult.result.isSubscription);
                listener.onResult(toyResult);
            }
        });
    }

    @Override
    public void deletePolicy(String phoneNumber, final NPListener listener) {
        NXLog.debug("PhoneNumberPolicy V1(Delete)");

        NXPPolicyManager policyManager = NXPPolicyManager.getInstance();

        // Same request shape as putPolicy, differing only in the method value "delete".
        Map<String, Object> option = new HashMap<String, Object>();
        option.put("phone", phoneNumber);
        option.put("method", "delete");

        policyManager.validatePolicy(2505, option, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                NXLog.debug("PhoneNumberPolicy V1(Delete) : result - " + result.toString());

                final NXToyPhoneNumberPolicyResult toyResult = new NXToyPhoneNumberPolicyResult(0, "", "");
                toyResult.requestTag = NXToyRequestTag.ValidatePolicy.getValue();
                toyResult.result.policy = new NXPPolicy();
                toyResult.result.policy.setType(1);

                if(listener == null) {
                    NXLog.debug("PhoneNumberPolicy V1(Delete) : listener is null");
                    return;
                }

                if(result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {

                    NXLog.debug("PhoneNumberPolicy V1(Delete) : error return result - " + toyResult.toString());

                    toyResult.errorCode = result.errorCode;
                    toyResult.errorText = result.errorText;
                    toyResult.errorDetail = result.errorDetail;

                    listener.onResult(toyResult);
                    return;
                }

                final NXToyValidatePolicyResult validateResult = (NXToyValidatePolicyResult)result;
                int code = validateResult.result.code;

                // Uses putPolicy's mapping, so 2501 gives 1, 2505 gives 2, and any other code
                // leaves isSubscription as constructed.
                if(code == 2501) {
                    toyResult.result.isSubscription = 1;
                } else if (code == 2505){
                    toyResult.result.isSubscription = 2;
                }

                NXLog.debug("PhoneNumberPolicy V1(Delete) : return result - " + toyResult.toString());

                toyResult.result.policy.setStatus(toyResult.result.isSubscription);
                listener.onResult(toyResult);
            }
        });
    }
}
