/*
 * Exposes the current session's login type and signs out by clearing that shared session. Both
 * read NXToySessionManager's session, so that manager must be initialized first.
 */
package kr.co.callalin.npaccount;

import android.app.Activity;

import com.callalin.core.log.NXLog;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;

import kr.co.callalin.toy.listener.NPListener;

/**
 * The game's account: how it is signed in, and signing it out.
 */
public class NPAccount {
    private static NPAccount instance;

    /**
     * The activity is not used; the first call makes the one instance.
     */
    public static synchronized NPAccount getInstance(Activity activity) {
        if (instance == null) {
            instance = new NPAccount();
        }
        return instance;
    }

    /**
     * The login type of the current session.
     */
    public int getLoginType() {
        return NXToySessionManager.getInstance().getSession().getType();
    }

    /**
     * Ends the current session, saves it and answers success through the listener.
     */
    public void logout(NPListener listener) {
        NXToySessionManager sessionManager = NXToySessionManager.getInstance();
        NXToySession session = sessionManager.getSession();
        NXLog.debug("logout npsn:" + session.getNpsn());
        // The service ID is kept; only the account fields go back to their empty values before the
        // save.
        session.setNpsn(0);
        session.setNPToken(null);
        session.setType(NXToyLoginType.LoginTypeDefault.getValue());
        sessionManager.saveSession();
        // Answers on the caller's thread before returning, with code 0 and empty texts; a null
        // listener is skipped.
        if (listener != null) {
            listener.onResult(new NXToyResult(NXToyErrorCode.SUCCESS.getCode(), "", ""));
        }
    }
}
