package com.callalin.core.requestpostman;

import static org.junit.Assert.assertEquals;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.request.NXToyCreateNPTokenRequest;
import com.callalin.core.requestpostman.result.NXToyCreateTokenResult;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.testing.NXToyServerTestCase;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

public class NXToyRequestPostmanTest extends NXToyServerTestCase {

    private NXToyResult post(com.callalin.core.requestpostman.request.NXToyRequest request) throws InterruptedException {
        AtomicReference<NXToyResult> result = new AtomicReference<>();
        NXToyRequestPostman.getInstance().postRequest(request, result::set);
        return await(result);
    }

    @Test
    public void boltRequestGetsTheServersTypedResult() throws Exception {
        NXToyResult result = post(new NXToyCreateNPTokenRequest());

        assertEquals(NXToyErrorCode.SUCCESS.getCode(), result.errorCode);
        assertEquals(account.npToken, ((NXToyCreateTokenResult) result).result.npToken);
    }
}
