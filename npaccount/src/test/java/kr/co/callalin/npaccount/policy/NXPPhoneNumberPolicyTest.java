/*
 * Runs the phone-number policy against the stub server. put registers a number, has and get look
 * it up, and delete removes it. The four calls take different arguments (put and delete get no
 * app), so each helper wraps its call in a lambda given to call(), which supplies result::set as
 * the listener and waits for the result through await.
 */
package kr.co.callalin.npaccount.policy;

import static org.junit.Assert.assertEquals;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.testing.NXToyServerTestCase;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.npaccount.auth.result.NXToyPhoneNumberPolicyResult;
import kr.co.callalin.npaccount.policy.impl.NXPPhoneNumberPolicyImplV1;
import kr.co.callalin.toy.listener.NPListener;

public class NXPPhoneNumberPolicyTest extends NXToyServerTestCase {
    private static final String NUMBER = "010-1234-5678";
    private final NXPPhoneNumberPolicyImplV1 policy = new NXPPhoneNumberPolicyImplV1();

    /**
     * Single-method interface so each policy call, whatever its arguments, can be passed as a
     * lambda that receives the listener.
     */
    private interface Call {
        void run(NPListener listener);
    }

    /**
     * Static, so the base class's await it calls must be static too.
     */
    private static NXToyPhoneNumberPolicyResult call(Call call) throws InterruptedException {
        AtomicReference<NXToyResult> result = new AtomicReference<>();
        call.run(result::set);
        return (NXToyPhoneNumberPolicyResult) await(result);
    }

    private NXToyPhoneNumberPolicyResult has() throws InterruptedException {
        return call(listener -> policy.hasPolicy(app, listener));
    }

    private NXToyPhoneNumberPolicyResult get(String number) throws InterruptedException {
        return call(listener -> policy.getPolicy(app, number, listener));
    }

    private NXToyPhoneNumberPolicyResult put(String number) throws InterruptedException {
        return call(listener -> policy.putPolicy(number, listener));
    }

    private NXToyPhoneNumberPolicyResult delete(String number) throws InterruptedException {
        return call(listener -> policy.deletePolicy(number, listener));
    }

    @Test
    public void aNumberPutIsFoundByGetAndGoneAfterDelete() throws Exception {
        // While the number is stored, put, has, get and delete each answer 1.
        assertEquals(1, put(NUMBER).result.isSubscription);
        assertEquals(1, has().result.isSubscription);
        assertEquals(1, get(NUMBER).result.isSubscription);
        assertEquals(1, delete(NUMBER).result.isSubscription);

        // After delete, get still succeeds: a missing number is reported as status 2, not as an
        // error.
        NXToyPhoneNumberPolicyResult result = get(NUMBER);
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), result.errorCode);
        assertEquals(2, result.result.isSubscription);
        assertEquals(2, result.result.policy.getStatus());
    }

    @Test
    public void serverErrorsAreHandedOn() throws Exception {
        // The array evaluates get, put and delete in that order. Each rejects the malformed "x"
        // with 4101 and names policy type 1.
        for (NXToyPhoneNumberPolicyResult result : new NXToyPhoneNumberPolicyResult[] {get("x"), put("x"), delete("x")}) {
            assertEquals(4101, result.errorCode);
            assertEquals("Invalid phone number.", result.errorText);
            assertEquals(1, result.result.policy.getType());
        }
        server.setUnavailable(true);
        // With the server down, get fails before it checks the number.
        NXToyPhoneNumberPolicyResult result = get(NUMBER);
        assertEquals(NXToyErrorCode.TOYSERVER_INTERNAL_SERVER_ERROR.getCode(), result.errorCode);
        // hasPolicy's error is handed on, and its policy is a phone-number policy too
        assertEquals(1, result.result.policy.getType());
    }

    /** get: 2505 gives 1, 2501 gives 2; put and delete: 2501 gives 1, 2505 gives 2. */
    @Test
    public void codesMapToIsSubscription() throws Exception {
        // With nothing stored, has answers 0, which neither get nor put returns here.
        NXToyPhoneNumberPolicyResult result = has();
        assertEquals(0, result.result.isSubscription);
        assertEquals(0, result.result.policy.getStatus());

        put(NUMBER);
        // A second put of the same number answers 2, as does deleting a number that was never
        // stored.
        result = put(NUMBER);
        assertEquals(2, result.result.isSubscription);
        assertEquals(2, result.result.policy.getStatus());
        assertEquals(2, delete("010-0000-0000").result.isSubscription);
    }
}
