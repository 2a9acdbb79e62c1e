/*
 * Runs both versions of the funds-settlement policy against the stub server that
 * NXToyServerTestCase supplies as app and server. Each helper passes result::set as the listener,
 * hands the reference to the base class's await and casts what it returns. The policy lives on the
 * server, not in either object, so a put through one version must show up in a get through the
 * other. Server errors come from a malformed birth date or from server.setUnavailable.
 */
package kr.co.callalin.npaccount.policy;

import static org.junit.Assert.assertEquals;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.testing.NXToyServerTestCase;

import org.junit.Test;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.npaccount.auth.result.NXToyFundsSettlementPolicyResult;
import kr.co.callalin.npaccount.policy.impl.NXPFundsSettlementPolicyImplV1;
import kr.co.callalin.npaccount.policy.impl.NXPFundsSettlementPolicyImplV2;
import kr.co.callalin.npaccount.policy.interfaces.NXPFundsSettlementPolicy;

public class NXPFundsSettlementPolicyTest extends NXToyServerTestCase {
    /**
     * A year-month birth date far enough back that put answers status 1 and isSubscription 1.
     */
    private static final String ADULT = "199001";
    /**
     * Built from the clock so the holder stays ten years old in any year: the current year minus
     * 10, followed by month 01.
     */
    private static final String UNDER_AGE = (Calendar.getInstance().get(Calendar.YEAR) - 10) + "01";
    private final NXPFundsSettlementPolicy v1 = new NXPFundsSettlementPolicyImplV1();
    private final NXPFundsSettlementPolicy v2 = new NXPFundsSettlementPolicyImplV2();

    private NXToyFundsSettlementPolicyResult get(NXPFundsSettlementPolicy policy) throws InterruptedException {
        AtomicReference<NXToyResult> result = new AtomicReference<>();
        // The listener may run on another thread, so the reference carries the value back to
        // await.
        policy.getPolicy(app, result::set);
        return (NXToyFundsSettlementPolicyResult) await(result);
    }

    private NXToyFundsSettlementPolicyResult put(NXPFundsSettlementPolicy policy, String birthDate) throws InterruptedException {
        AtomicReference<NXToyResult> result = new AtomicReference<>();
        policy.putPolicy(app, birthDate, result::set);
        return (NXToyFundsSettlementPolicyResult) await(result);
    }

    @Test
    public void getAndPutV1AndV2AnswerFromTheServersState() throws Exception {
        NXToyFundsSettlementPolicyResult result = put(v1, ADULT);
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), result.errorCode);
        assertEquals(1, result.result.isSubscription);
        assertEquals(1, result.result.policy.getStatus());
        // Reading through v2 what v1 stored shows that the state is on the server.
        assertEquals(1, get(v2).result.policy.getStatus());

        // An under-age put still succeeds, but answers 2 and marks the policy as type 3.
        result = put(v2, UNDER_AGE);
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), result.errorCode);
        assertEquals(2, result.result.isSubscription);
        assertEquals(2, result.result.policy.getStatus());
        assertEquals(3, result.result.policy.getType());
        result = get(v1);
        assertEquals(2, result.result.policy.getStatus());
        assertEquals(3, result.result.policy.getType());
    }

    @Test
    public void serverErrorsAreHandedOn() throws Exception {
        for (NXPFundsSettlementPolicy policy : new NXPFundsSettlementPolicy[] {v1, v2}) {
            // "1990-1" is not in the yyyyMM form. Both versions pass the server's 4100 and its
            // text on, and the result still names policy type 3.
            NXToyFundsSettlementPolicyResult result = put(policy, "1990-1");
            assertEquals(4100, result.errorCode);
            assertEquals("Invalid birth date.", result.errorText);
            assertEquals(3, result.result.policy.getType());
        }
        // With the server down, a get through either version reports the internal-server-error
        // code instead of a policy.
        server.setUnavailable(true);
        assertEquals(NXToyErrorCode.TOYSERVER_INTERNAL_SERVER_ERROR.getCode(), get(v1).errorCode);
        assertEquals(NXToyErrorCode.TOYSERVER_INTERNAL_SERVER_ERROR.getCode(), get(v2).errorCode);
    }

    /** V1: 2502 and 2503 give 2, 2504 gives 1; V2: server status 1 gives 1, any other 2. */
    @Test
    public void codesAndServerStatusesMapToStatusAndIsSubscription() throws Exception {
        // Nothing has been stored yet, and both versions fall to status 2 rather than failing.
        assertEquals(2, get(v1).result.policy.getStatus());
        assertEquals(2, get(v2).result.policy.getStatus());

        NXToyFundsSettlementPolicyResult result = put(v1, UNDER_AGE);
        assertEquals(2, result.result.isSubscription);
        assertEquals(2, result.result.policy.getStatus());
        assertEquals(2, get(v2).result.policy.getStatus());

        // A put through v2 replaces the earlier one, and v1 then reads status 1.
        assertEquals(1, put(v2, ADULT).result.isSubscription);
        assertEquals(1, get(v1).result.policy.getStatus());
    }
}
