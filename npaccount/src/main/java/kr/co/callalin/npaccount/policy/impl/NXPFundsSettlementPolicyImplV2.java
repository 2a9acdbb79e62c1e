/*
 * Reads and submits the funds settlement policy through the V2 endpoints and reports each outcome
 * as an NXToyFundsSettlementPolicyResult with a status on its policy. getPolicy asks
 * NXPPolicyManager for the whole V2 list and picks the first policy of type 3. putPolicy posts an
 * NXToyPutFundsSettlementPolicyRequest that carries the device's mobile country code, its network
 * code and the birth date. Both drop the reply when the listener is null and pass server errors on
 * with their code, text and detail.
 */
package kr.co.callalin.npaccount.policy.impl;

import android.content.Context;

import com.callalin.core.log.NXLog;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.List;

import kr.co.callalin.mdev.android.util.NXTelephonyUtil;
import kr.co.callalin.npaccount.auth.request.NXToyPutFundsSettlementPolicyRequest;
import kr.co.callalin.npaccount.auth.result.NXToyFundsSettlementPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyGetPolicyListResult;
import kr.co.callalin.npaccount.auth.result.model.NXPPolicy;
import kr.co.callalin.npaccount.policy.NXPPolicyManager;
import kr.co.callalin.npaccount.policy.interfaces.NXPFundsSettlementPolicy;
import kr.co.callalin.toy.listener.NPListener;

public class NXPFundsSettlementPolicyImplV2 implements NXPFundsSettlementPolicy {
    @Override
    public void getPolicy(Context context, final NPListener listener) {
        NXLog.debug("FundsSettlementPolicy V2(Get)");

        NXPPolicyManager.getInstance().getPolicyListV2(context, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                NXLog.debug("FundsSettlementPolicy V2(Get) : result - " + result.toString());

                // Default reply with an empty type-3 policy; a failed call or an empty list is
                // answered with it, and it is also kept when the list holds no type-3 item.
                final NXToyFundsSettlementPolicyResult toyResult = new NXToyFundsSettlementPolicyResult(0, "", "");
                toyResult.requestTag = NXToyRequestTag.GetPolicyList.getValue();

                toyResult.result.policy = new NXPPolicy();
                toyResult.result.policy.setType(3);

                if(listener == null) {
                    NXLog.debug("FundsSettlementPolicy V2(Get) : listener is null");
                    return;
                }

                if(result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {

                    NXLog.debug("FundsSettlementPolicy V2(Get) : error return result - " + toyResult.toString());

                    toyResult.errorCode = result.errorCode;
                    toyResult.errorText = result.errorText;
                    toyResult.errorDetail = result.errorDetail;

                    listener.onResult(toyResult);
                    return;
                }

                final NXToyGetPolicyListResult policyListResult = (NXToyGetPolicyListResult) result;

                List<NXPPolicy> policyList = policyListResult.result.policyList;
                if(policyList == null || policyList.isEmpty()) {
                    NXLog.debug("FundsSettlementPolicy V2(Get) : policy is null");
                    listener.onResult(toyResult);
                    return;
                }

                boolean bExistFundsSettlementPolicy = false;

                // Only the first type-3 item is taken and later ones are ignored. The item itself
                // becomes the reply's policy, as a reference and not a copy, so the status written
                // below also changes it inside the list.
                for(NXPPolicy item : policyList) {
                    if(item.getType() == 3) {
                        toyResult.result.policy = item;
                        bExistFundsSettlementPolicy = true;
                        break;
                    }
                }

                // Status is reduced to three values: 0 when no type-3 item was found, 1 when the
                // found item already had status 1, and 2 for any other status. Example: a type-3
                // item with status 0 is reported as 2.
                int status = 0;

                if(bExistFundsSettlementPolicy) {

                    if(toyResult.result.policy.getStatus() == 1) {
                        status = 1;
                    } else {
                        status = 2;
                    }

                }

                toyResult.result.policy.setStatus(status);

                NXLog.debug("FundsSettlementPolicy V2(Get) : return result - " + toyResult.toString());

                listener.onResult(toyResult);
            }
        });
    }

    @Override
    public void putPolicy(Context context, String birthDate, final NPListener listener) {
        NXLog.debug("FundsSettlementPolicy V2(Put)");

        String mcc = NXTelephonyUtil.getMcc(context);
        String mnc = NXTelephonyUtil.getMnc(context);

        // Both codes start at 0, and 0 is also what gets sent when the telephony lookup returns
        // null.
        int MCC = 0;
        int MNC = 0;

        // any unparsable value resets both codes
        try {
            if(mcc != null) {
                // Example: mcc "450" parses, then an mnc of "x1" throws, and both codes end at 0,
                // so the parsed 450 is lost too.
                MCC = Integer.parseInt(mcc);
            }

            if(mnc != null) {
                MNC = Integer.parseInt(mnc);
            }

        } catch (Exception e) {
            MCC = 0;
            MNC = 0;
        }

        // The constructor takes the network code before the country code.
        NXToyPutFundsSettlementPolicyRequest request = new NXToyPutFundsSettlementPolicyRequest(MNC, MCC, birthDate);

        NXToyRequestPostman postman = NXToyRequestPostman.getInstance();
        postman.postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                NXLog.debug("FundsSettlementPolicy V2(Put) : result - " + result.toString());

                // The cast runs before any check, so the postman must deliver an
                // NXToyFundsSettlementPolicyResult on every path, errors included. toyResult and
                // result are then one object, so the tag and type-3 policy set here also reach the
                // listener on the error path.
                final NXToyFundsSettlementPolicyResult toyResult = (NXToyFundsSettlementPolicyResult) result;
                toyResult.requestTag = NXToyRequestTag.PutFundsSettlementPolicy.getValue();
                toyResult.result.policy = new NXPPolicy();
                toyResult.result.policy.setType(3);

                if(listener == null) {
                    NXLog.debug("FundsSettlementPolicy V2(Put) : listener is null");
                    return;
                }

                if(result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {

                    NXLog.debug("FundsSettlementPolicy V2(Put) : error return Result - " + toyResult.toString());

                    toyResult.errorCode = result.errorCode;
                    toyResult.errorText = result.errorText;
                    toyResult.errorDetail = result.errorDetail;

                    listener.onResult(result);
                    return;
                }

                NXLog.debug("FundsSettlementPolicy V2(Put) : return result - " + toyResult.toString());

                // Status is taken from the isSubscription value the response carries; the policy
                // it is written to is the placeholder set above, not one from the response.
                toyResult.result.policy.setStatus(toyResult.result.isSubscription);

                listener.onResult(toyResult);
            }
        });
    }
}
