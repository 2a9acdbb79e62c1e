/*
 * Stores the SDK's optional settings in the common preference controller and rebuilds them on
 * request. setOptions writes each option through its own save method, and getOptions reads them
 * back into a new NPOptions. Login types are kept as a JSON list of integers, and the two switches
 * as ints where 1 means on. Both public methods lock on the class object, so a getOptions call
 * never runs in the middle of a setOptions call.
 */
package kr.co.callalin.npaccount.setting;

import com.google.gson.reflect.TypeToken;
import com.callalin.core.log.NXLog;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.util.NXJsonUtil;

import java.util.LinkedList;
import java.util.List;

public class NPOptionManager {

    private static NPOptionManager instance;

    public static NPOptionManager getInstance() {
        if (instance == null) {
            synchronized (NPOptionManager.class) {
                if (instance == null) {
                    instance = new NPOptionManager();
                }
            }
        }
        return instance;
    }

    /**
     * Only the cached reference is cleared; saved preferences stay, and the next getInstance
     * builds a fresh manager that reads them.
     */
    public static void disposeOfInstance() {
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * SDK의 Optional한 기능들을 설정합니다.
     * @param   options 설정에 사용할 option parameter 입니다.
     */
    public void setOptions(NPOptions options) {
        synchronized(NPOptionManager.class) {
            if (options == null) {
                NXLog.debug("setOptions param is null");
                return;
            }

            NXLog.debug("setOptions params:" + options);
            saveDefaultLoginTypes(options);
            saveGoogleSignInInsteadOfGcidLogin(options);
            saveUseNgsm(options);
        }
    }

    /**
     * SDK의 Optional한 기능들의 현재 설정 값들을 반환합니다.
     * @return SDK에 설정지는 option값들입니다.
     */
    public NPOptions getOptions() {
        synchronized(NPOptionManager.class) {
            NXToyCommonPreferenceController preferencesSettings = NXToyCommonPreferenceController.getInstance();

            // The stored string is parsed back into a LinkedList of login type integers, mirroring
            // the JSON written by saveDefaultLoginTypes.
            List<Integer> loginMemberships = NXJsonUtil.fromObject(preferencesSettings.getOptionUseMemberships(), new TypeToken<LinkedList<Integer>>(){}.getType());
            int googleSignInInsteadOfGcidLogin = preferencesSettings.getGoogleSignInInsteadOfGcidLogin();
            int ngsm = preferencesSettings.getUseNgsm();

            NPOptions options = new NPOptions(loginMemberships);
            // Any stored value other than exactly 1, including 0, reads back as false.
            options.setGoogleSignInInsteadOfGcidLogin(googleSignInInsteadOfGcidLogin == 1);
            options.setNgsmEnabled(ngsm == 1);
            return options;
        }
    }

    private void saveDefaultLoginTypes(NPOptions options) {
        List<Integer> memberships = options.getLoginTypeList();
        // A null or empty list leaves the stored list unchanged.
        if (memberships != null && memberships.size() != 0) {
            boolean isValidMemberships = false;
            List<Integer> validMemberships = new LinkedList<>();

            // A list holding only LoginTypeDefault forces a write even if the loop keeps nothing,
            // so it can store an empty list and reset the saved login types.
            if (memberships.size() == 1 && memberships.get(0) == NXToyLoginType.LoginTypeDefault.getValue()) {
                NXLog.debug("NPOption's membership should be reset");
                isValidMemberships = true;
            }

            int size = memberships.size();
            for(int i = 0 ; i < size ; i++) {
                int membership = memberships.get(i);
                if (NXToyLoginType.isValidLoginType(membership)) {
                    validMemberships.add(membership);
                    isValidMemberships = true;
                }
            }

            // Only entries that pass isValidLoginType are stored, in their given order. If none
            // pass and the default case did not apply, the old list stays.
            if (isValidMemberships) {
                NXLog.debug("valid membershipList:" + validMemberships);
                NXToyCommonPreferenceController.getInstance().setOptionUseMemberships(NXJsonUtil.toJsonString(validMemberships));
            }
        } else {
            NXLog.debug("memberships size is 0");
        }
    }

    private void saveGoogleSignInInsteadOfGcidLogin(NPOptions options) {
        int changedGoogleSignInLogin = options.getGoogleSignInInsteadOfGcidLogin();
        // -1 means the caller left this option unset, so the stored value is kept.
        if (changedGoogleSignInLogin != -1) {
            NXToyCommonPreferenceController.getInstance().setGoogleSignInInsteadOfGcidLogin(changedGoogleSignInLogin);
        }
    }

    private void saveUseNgsm(NPOptions options) {
        int ngsmEnabled = options.getNgsmEnabled();
        // As above, -1 keeps the current stored setting.
        if (ngsmEnabled != -1) {
            NXToyCommonPreferenceController.getInstance().setUseNgsm(ngsmEnabled);
        }
    }
}
