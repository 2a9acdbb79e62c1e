/*
 * Walks through a game's usual calls in order, and each call waits for its callback before the
 * next one starts. The calls are a terms policy request, the funds settlement policy, the data
 * restore dialog closed with back, and the closing banner's quit button. Results are printed, not
 * asserted. The only shared state is the answered flag, which print sets and waitForAnswer clears.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.npaccount.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kr.co.callalin.npaccount.auth.request.NXToyGetPolicyRequest;
import kr.co.callalin.npaccount.auth.result.NXToyFundsSettlementPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyPolicyResult;
import kr.co.callalin.npaccount.auth.result.model.NXToyPolicy;
import kr.co.callalin.npaccount.policy.impl.NXPFundsSettlementPolicyImplV2;
import kr.co.callalin.toy.android.ui.backup.NPDataRestoreDialog;
import kr.co.callalin.toy.android.ui.banner.NXPClosingBannerDialog;
import stubs.server.NXToyLocalServer;

/**
 * Runs the example game under Robolectric against the API-server stand-in and prints what the
 * library gives back. Started by the README's example command; the normal test run skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    /**
     * A single flag serves every step because only one request or dialog is waiting for an answer
     * at a time.
     */
    private boolean answered;

    @Test
    public void run() throws Exception {
        NXToyLocalServer server = NXToyLocalServer.start();
        NXToyLocalServer.Account account = server.createAccount();
        // setup runs onCreate, so the library singletons used below are initialized before the
        // session is touched.
        ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();

        // The player's account, as a sign-in left it in the session.
        NXToySession session = NXToySessionManager.getInstance().getSession();
        session.setNpsn(account.npsn);
        session.setNPToken(account.npToken);
        NXToySessionManager.getInstance().saveSession();
        System.out.println("signed in as npsn " + account.npsn);

        NXToyRequestPostman.getInstance().postRequest(new NXToyGetPolicyRequest("terms"), result -> {
            print("terms policies", result);
            for (NXToyPolicy policy : ((NXToyPolicyResult) result).result.policy) {
                System.out.println("  code " + policy.code + ", agreed " + policy.isTermsAgree + ", terms " + policy.terms);
            }
        });
        waitForAnswer();

        new NXPFundsSettlementPolicyImplV2().getPolicy(game, result -> {
            print("funds settlement policy", result);
            System.out.println("  status " + ((NXToyFundsSettlementPolicyResult) result).result.policy.getStatus());
        });
        waitForAnswer();

        NPDataRestoreDialog restore = NPDataRestoreDialog.newInstance(game, null);
        restore.setResultListener(result -> print("data restore", result));
        restore.show(game.getFragmentManager(), NPDataRestoreDialog.TAG);
        // Idling runs the pending fragment transaction, so the dialog exists before back is
        // pressed.
        idle();
        System.out.println("data restore dialog shown; the player goes back");
        // Backing out is expected to reach the result listener and set answered. If it does not,
        // the wait below runs its full 20 seconds.
        restore.onBackPressed();
        waitForAnswer();

        NXPClosingBannerDialog closing = NXPClosingBannerDialog.newInstance(game, null);
        closing.show(game.getFragmentManager(), NXPClosingBannerDialog.TAG);
        idle();
        System.out.println("closing banner shown; the player presses \"" + game.getString(R.string.quit_game) + "\"");
        // This dialog has no result listener, so there is no wait after the click. The next line
        // shows whether the click finished the game.
        closing.getDialog().findViewById(R.id.closingBannerExitBtn).performClick();
        System.out.println("  game finishing: " + game.isFinishing());
        server.stop();
    }

    private void print(String what, NXToyResult result) {
        System.out.println(what + ": " + result);
        answered = true;
    }

    private void waitForAnswer() throws InterruptedException {
        // After 20000 ms the loop gives up without failing, so a step that never answers shows
        // only as a missing printed line.
        for (long end = System.currentTimeMillis() + 20000; !answered && System.currentTimeMillis() < end; ) {
            idle();
            Thread.sleep(10);
        }
        // The flag is cleared even on timeout, so the next step starts from false.
        answered = false;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
