/*
 * Runs the data-restore dialog against the stub server. Before each test a second account is
 * created, a migration code is issued for it, and the dialog is shown on a fresh activity with
 * result::set as its listener. The user types a 16-character code into four fields of four,
 * presses the login button and confirms in an alert. The session then switches to the other
 * account after a closing alert. The listener hears only once the dialog ends, on success, cancel
 * or failure, and each result is tagged DataRestore.
 */
package kr.co.callalin.toy.android.ui.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.npaccount.R;
import com.callalin.testing.NXToyServerTestCase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubs.server.MigrationRoutes;
import stubs.server.NXToyLocalServer;

public class NPDataRestoreDialogTest extends NXToyServerTestCase {
    /**
     * Order matters: type() and the read-back in the guest test put characters 4i to 4i+3 in field
     * i.
     */
    private static final int[] FIELDS = {R.id.migrationCodeEditText1, R.id.migrationCodeEditText2, R.id.migrationCodeEditText3, R.id.migrationCodeEditText4};
    private final AtomicReference<NXToyResult> result = new AtomicReference<>();
    private NPDataRestoreDialog fragment;
    private Dialog dialog;
    private NXToyLocalServer.Account other;
    private String code;

    @Before
    public void showDialog() {
        other = server.createAccount();
        // The code is 16 characters long, as the substring(4i, 4i + 4) calls for i up to 3
        // require.
        code = MigrationRoutes.issueCode(other);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        fragment = NPDataRestoreDialog.newInstance(activity, null);
        fragment.setResultListener(result::set);
        fragment.show(activity.getFragmentManager(), NPDataRestoreDialog.TAG);
        activity.getFragmentManager().executePendingTransactions();
        // Runs the posted work so that getDialog returns the built dialog and its views exist.
        shadowOf(Looper.getMainLooper()).idle();
        dialog = fragment.getDialog();
    }

    @Test
    public void guestRestoresTheAccountBehindACode() throws Exception {
        // Only the session type is changed to guest. The asserts below expect the type to stay
        // guest while npsn and token move to the other account.
        NXToySessionManager.getInstance().getSession().setType(NXToyLoginType.LoginTypeGuest.getValue());

        for (int i = 0; i < 4; i++) {
            ((EditText) dialog.getCurrentFocus()).append(code.substring(4 * i, 4 * i + 4).toLowerCase());
        }
        String typed = "";
        for (int id : FIELDS) {
            typed += ((TextView) view(id)).getText();
        }
        assertEquals(code, typed);
        click(view(R.id.dataRestoreCodeLoginBtn));
        // The first alert is the confirmation, and null makes alertAfter accept any alert.
        click(alertAfter(null).getButton(AlertDialog.BUTTON_POSITIVE));
        // Waits for a different alert than the confirmation. The result stays unset until that
        // alert is dismissed.
        AlertDialog done = alertAfter(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(result.get());
        click(done.getButton(AlertDialog.BUTTON_POSITIVE));

        assertEquals(NXToyErrorCode.SUCCESS.getCode(), result.get().errorCode);
        assertEquals(NXToyRequestTag.DataRestore.getValue(), result.get().requestTag);
        // Initialising again reloads the session from storage, so the asserts check what was
        // saved, not only what was in memory.
        NXToySessionManager.getInstance().initialize(app);
        NXToySession session = NXToySessionManager.getInstance().getSession();
        assertEquals(other.npsn, session.getNpsn());
        assertEquals(other.npToken, session.getNptoken());
        assertEquals(NXToyLoginType.LoginTypeGuest.getValue(), session.getType());
        assertFalse(fragment.isAdded());
    }

    @Test
    public void wrongCodeShowsTheServersErrorInline_andBackReportsCancel() throws Exception {
        // A well-formed but unknown code: the server's message appears inline and no alert is
        // opened.
        type("ABCD1234ABCD1234");
        click(view(R.id.dataRestoreCodeLoginBtn));
        TextView error = (TextView) view(R.id.dataRestoreErrorDescription);
        until(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("The migration code is not valid.", error.getText().toString());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        ((EditText) view(R.id.migrationCodeEditText4)).setText("ABC");
        assertEquals(View.GONE, error.getVisibility());
        assertFalse(view(R.id.dataRestoreCodeLoginBtn).isEnabled());

        // Back ends the dialog with RESTORE_CANCEL and the text "Cancel".
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NXToyErrorCode.RESTORE_CANCEL.getCode(), result.get().errorCode);
        assertEquals("Cancel", result.get().errorText);
        assertEquals(NXToyRequestTag.DataRestore.getValue(), result.get().requestTag);
        assertFalse(fragment.isAdded());
    }

    @Test
    public void cancelledConfirmationKeepsTheDialog_andAFailedMigrationIsReportedAfterItsAlert() throws Exception {
        type(code);
        click(view(R.id.dataRestoreCodeLoginBtn));
        AlertDialog confirm = alertAfter(null);
        // Declining closes only the confirmation. The restore dialog stays and no result is sent.
        click(confirm.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertFalse(confirm.isShowing());
        assertTrue(dialog.isShowing());

        click(view(R.id.dataRestoreCodeLoginBtn));
        confirm = alertAfter(confirm);
        // The server goes down only after the confirmation is showing, so the code check has
        // passed and the migration itself fails.
        server.setUnavailable(true);
        click(confirm.getButton(AlertDialog.BUTTON_POSITIVE));
        AlertDialog failed = alertAfter(confirm);
        assertEquals("Internal server error.", shadowOf(failed).getMessage().toString());
        // The failure is held back until its alert is cancelled. The session keeps the base
        // class's account.
        assertNull(result.get());
        failed.cancel();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(NXToyErrorCode.TOYSERVER_INTERNAL_SERVER_ERROR.getCode(), result.get().errorCode);
        assertEquals(NXToyRequestTag.DataRestore.getValue(), result.get().requestTag);
        assertEquals(account.npsn, NXToySessionManager.getInstance().getSession().getNpsn());
        assertFalse(fragment.isAdded());
    }

    private void type(String code) {
        for (int i = 0; i < 4; i++) {
            ((EditText) view(FIELDS[i])).setText(code.substring(4 * i, 4 * i + 4));
        }
    }

    private View view(int id) {
        return dialog.findViewById(id);
    }

    /** Clicks as a user does, not right after the click before. */
    private static void click(View v) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog alertAfter(AlertDialog previous) throws InterruptedException {
        // Compares by reference, so a new alert is found even when it looks like the last one.
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != previous);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Idles the main looper until done holds. */
    private static void until(BooleanSupplier done) throws InterruptedException {
        // Gives up after 20 seconds without throwing; the caller's next assertion then fails.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // Sleeping between idles lets server responses arriving on other threads post their
            // work.
            Thread.sleep(10);
        }
    }
}
