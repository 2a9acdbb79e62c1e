/*
 * Tests NXToyRequestPostman against a local stub server for three request families: Bolt token
 * requests, push and store. Each test posts through either the asynchronous postRequest or the
 * blocking postSyncRequest, then checks the result's class, error code and fields. The base test
 * case provides server, account and app, and account.npToken follows what the server issued, as
 * the refresh test shows.
 */
package com.callalin.core.requestpostman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyCreateNPTokenRequest;
import com.callalin.core.requestpostman.request.NXToyPushRequest;
import com.callalin.core.requestpostman.request.NXToyRequest;
import com.callalin.core.requestpostman.request.NXToyStoreRequest;
import com.callalin.core.requestpostman.result.NXToyCreateTokenResult;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.testing.NXToyServerTestCase;

import org.junit.Test;

import kr.co.callalin.npaccount.auth.request.NXToyGetPolicyListRequest;
import kr.co.callalin.npaccount.auth.result.NXToyGetPolicyListResult;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import stubs.server.NXToyLocalServer;

public class NXToyRequestPostmanTest extends NXToyServerTestCase {

    /**
     * Result shapes used only by these tests: setResultClass names the one the postman fills, and
     * the answer's fields land in its result.
     */
    public static class RegisteredResult extends NXToyResult {
        public ResultSet result = new ResultSet();

        public static class ResultSet {
            public int registered;
        }
    }

    public static class TicketResult extends NXToyResult {
        public ResultSet result = new ResultSet();

        public static class ResultSet {
            public String ticket;
            public String productId;
        }
    }

    /**
     * A double-brace subclass that sets method, path and body once; npsn goes in as a number here
     * but as text in storeTicket.
     */
    static NXToyPushRequest pushRegister(long npsn) {
        return new NXToyPushRequest() {{
            setMethod(NXToyRequestMethod.POST);
            addPathToHttpURL("/register");
            setResultClass(RegisteredResult.class);
            setMessageBody(NXToyLocalServer.map("npsn", npsn, "pushToken", "push-1", "os", "android"));
        }};
    }

    static NXToyStoreRequest storeTicket(long npsn) {
        return new NXToyStoreRequest() {{
            setMethod(NXToyRequestMethod.POST);
            addPathToHttpURL("/ticket");
            setResultClass(TicketResult.class);
            setMessageBody(NXToyLocalServer.map("npsn", String.valueOf(npsn), "productId", "gem100"));
        }};
    }

    private NXToyResult post(NXToyRequest request) throws InterruptedException {
        AtomicReference<NXToyResult> result = new AtomicReference<>();
        // result::set serves as the completion listener, and await then takes the result it
        // stores.
        NXToyRequestPostman.getInstance().postRequest(request, result::set);
        return await(result);
    }

    private NXToyResult postSync(NXToyRequest request) throws InterruptedException {
        AtomicReference<NXToyResult> result = new AtomicReference<>();
        // The blocking call runs on a new thread and stores its return value in the same kind of
        // reference, so both helpers read results the same way.
        new Thread(() -> result.set(NXToyRequestPostman.getInstance().postSyncRequest(request))).start();
        return await(result);
    }

    @Test
    public void eachFamilyGetsTheServersTypedResult() throws Exception {
        NXToyResult token = post(new NXToyCreateNPTokenRequest());
        NXToyResult push = post(pushRegister(account.npsn));
        NXToyResult store = post(storeTicket(account.npsn));

        assertEquals(NXToyErrorCode.SUCCESS.getCode(), token.errorCode);
        assertEquals(account.npToken, ((NXToyCreateTokenResult) token).result.npToken);
        assertEquals(1, ((RegisteredResult) push).result.registered);
        // This is the account's first ticket, so npsn 7 would give T7-1.
        assertEquals("T" + account.npsn + "-1", ((TicketResult) store).result.ticket);
        assertEquals("gem100", ((TicketResult) store).result.productId);
    }

    @Test
    public void blockingPostGetsTheTypedResult() throws Exception {
        NXToyResult result = postSync(new NXToyCreateNPTokenRequest());

        assertEquals(NXToyErrorCode.SUCCESS.getCode(), result.errorCode);
        assertEquals(account.npToken, ((NXToyCreateTokenResult) result).result.npToken);
    }

    @Test
    public void clientErrorsKeepEachFamilysFields() throws Exception {
        // npsn 1 has no account on the server, so push and store both answer 404 with code 4040,
        // and each result keeps its requested class.
        NXToyResult push = post(pushRegister(1));
        NXToyResult store = post(storeTicket(1));
        // A token the server no longer knows makes the Bolt token request fail with 4001 on both
        // paths.
        account.npToken = "revoked";
        NXToyResult bolt = post(new NXToyCreateNPTokenRequest());
        NXToyResult boltSync = postSync(new NXToyCreateNPTokenRequest());
        // A push route that always throws an ApiError checks that a server-chosen code and text
        // reach the result.
        server.push("/locked", (owner, body) -> { throw new NXToyLocalServer.ApiError(403, 4030, "Locked."); });
        NXToyPushRequest locked = pushRegister(account.npsn);
        locked.setHttpURLWithoutPath(NXToyPushRequest.LOCAL_URL_WITHOUT_PATH + "/locked");
        NXToyResult forbidden = post(locked);
        // A push request aimed at the store's ticket route gets an answer the push result can't
        // parse, so it reports PARSE_ERR1, still as a RegisteredResult.
        NXToyPushRequest storeAnswered = pushRegister(1);
        storeAnswered.setHttpURLWithoutPath(NXToyStoreRequest.LOCAL_URL_WITHOUT_PATH + "/ticket");
        NXToyResult otherFields = post(storeAnswered);

        assertEquals(4040, push.errorCode);
        assertEquals("No account 1", push.errorText);
        assertEquals("404 /push/register", push.errorDetail);
        assertEquals(RegisteredResult.class, push.getClass());
        assertEquals(4040, store.errorCode);
        assertEquals("404 /store/ticket", store.errorDetail);
        assertEquals(4001, bolt.errorCode);
        assertEquals("Invalid npToken.", bolt.errorText);
        assertEquals(4001, boltSync.errorCode);
        assertEquals(4030, forbidden.errorCode);
        assertEquals("Locked.", forbidden.errorText);
        assertEquals(NXToyErrorCode.PARSE_ERR1.getCode(), otherFields.errorCode);
        assertEquals(RegisteredResult.class, otherFields.getClass());
    }

    @Test
    public void serverAndNetworkFailuresMapToLibraryCodes() throws Exception {
        // An unavailable server maps to the internal server error code.
        server.setUnavailable(true);
        NXToyResult unavailable = post(pushRegister(account.npsn));
        server.stop();
        // The Korean default locale is in effect during the refused call, and the asserted text
        // shows the message is built then, not when it is read later under Locale.US.
        Locale.setDefault(Locale.KOREA);
        NXToyResult refused = post(storeTicket(account.npsn));
        // Resetting to US keeps the locale change from reaching other tests.
        Locale.setDefault(Locale.US);

        assertEquals(NXToyErrorCode.TOYSERVER_INTERNAL_SERVER_ERROR.getCode(), unavailable.errorCode);
        assertEquals(NXToyErrorCode.NETWORK_CONNECTION_LOST.getCode(), refused.errorCode);
        assertEquals("네트워크 연결이 끊어졌습니다.", refused.errorText);
    }

    @Test
    public void expiredTokenIsRefreshedSavedAndTheRequestResent() throws Exception {
        String expired = account.npToken;
        // Each expiry makes the postman refresh the token and resend, so the request still
        // succeeds with the two stubbed policies.
        server.expireToken(account.npsn);
        NXToyResult async = post(new NXToyGetPolicyListRequest());
        String refreshed = account.npToken;
        server.expireToken(account.npsn);
        NXToyResult sync = postSync(new NXToyGetPolicyListRequest());
        // Re-initializing the session manager shows the last refreshed token was saved, since its
        // session then holds the account's current token.
        NXToySessionManager.getInstance().initialize(app);

        assertEquals(NXToyErrorCode.SUCCESS.getCode(), async.errorCode);
        assertEquals(2, ((NXToyGetPolicyListResult) async).result.policyList.size());
        assertNotEquals(expired, refreshed);
        assertEquals(NXToyErrorCode.SUCCESS.getCode(), sync.errorCode);
        assertNotEquals(refreshed, account.npToken);
        assertEquals(account.npToken, NXToySessionManager.getInstance().getSession().getNptoken());
    }

    @Test
    public void answerThatFailsToDecryptIsAParseError() throws Exception {
        NXToyCreateNPTokenRequest wrongKey = new NXToyCreateNPTokenRequest();
        // Keying with npsn + 1 makes the answer undecryptable: the async path reports PARSE_ERR5
        // and the blocking path PARSE_ERR1 with a non-null result set.
        wrongKey.setCryptoKey(account.npsn + 1);
        NXToyResult async = post(wrongKey);
        // The session token is set back before the second attempt, so only the key differs between
        // the two calls.
        NXToySessionManager.getInstance().getSession().setNPToken(account.npToken);
        NXToyCreateNPTokenRequest wrongKeySync = new NXToyCreateNPTokenRequest();
        wrongKeySync.setCryptoKey(account.npsn + 1);
        NXToyResult sync = postSync(wrongKeySync);

        assertEquals(NXToyErrorCode.PARSE_ERR5.getCode(), async.errorCode);
        assertEquals(NXToyCreateTokenResult.class, async.getClass());
        assertEquals(NXToyErrorCode.PARSE_ERR1.getCode(), sync.errorCode);
        assertNotEquals(null, ((NXToyCreateTokenResult) sync).result);
    }
}
