/*
 * Checks which login providers NXPProviderManager registers when it is initialized with a
 * Robolectric activity. The always-present providers, the games provider and the Google sign-in
 * provider are registered. Six other login types get no provider. getAllSNSList stays empty.
 */
package kr.co.callalin.npaccount.auth;

import static com.callalin.core.requestpostman.constants.NXToyLoginType.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.callalin.core.requestpostman.constants.NXToyLoginType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kr.co.callalin.android.sns.email.NPEmail;
import kr.co.callalin.android.sns.google.NPGoogleSignIn;
import kr.co.callalin.android.sns.nxcom.NPNexonCom;
import kr.co.callalin.android.sns.nxnet.NPNexonNet;

@RunWith(RobolectricTestRunner.class)
public class NXPProviderManagerTest {

    @Test
    public void registersTheAlwaysPresentAndProbedProvidersAndLeavesTheOthersOut() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NXPProviderManager manager = NXPProviderManager.getInstance();

        manager.initialize(activity);

        assertTrue(manager.getProvider(LoginTypeNXCom.getValue()) instanceof NPNexonCom);
        assertTrue(manager.getProvider(LoginTypeEmail.getValue()) instanceof NPEmail);
        assertTrue(manager.getProvider(LoginTypeNXNet.getValue()) instanceof NPNexonNet);
        // The games service's probe class is on the class path.
        assertNotNull(manager.getGoogleGameProvider());
        // The provider stored under LoginTypeGameCenter is the same object the games getter
        // returns.
        assertSame(manager.getGoogleGameProvider(), manager.getProvider(LoginTypeGameCenter.getValue()));
        assertTrue(manager.getProvider(LoginTypeGoogle.getValue()) instanceof NPGoogleSignIn);
        for (NXToyLoginType absent : new NXToyLoginType[] {LoginTypeFaceBook, LoginTypeTwitter,
                LoginTypeNaver, LoginTypeNaverChannel, LoginTypeDaumChannel, LoginTypeVKontakte}) {
            // The type's name is the failure message, so a failing run says which provider was
            // present.
            assertNull(absent.name(), manager.getProvider(absent.getValue()));
        }
        // The list is zero even with several providers registered, so getAllSNSList does not
        // simply list the registered providers.
        assertEquals(0, manager.getAllSNSList().size());
    }
}
