/*
 * A value object a game fills before handing it to NPOptionManager. The login type list is fixed
 * at construction, and each flag setter turns a boolean into 1 or 0, leaving -1 for flags never
 * set.
 */
package kr.co.callalin.npaccount.setting;

import java.util.List;

/**
 * The SDK options a game sets through NPOptionManager: the login types it offers and two flags.
 * A flag is -1 while unset (NPOptionManager then keeps the stored value), 1 for true and 0 for false.
 */
public class NPOptions {
    private List<Integer> loginTypeList;
    private int googleSignInInsteadOfGcidLogin = -1;
    private int ngsmEnabled = -1;

    public NPOptions(List<Integer> loginTypes) {
        this.loginTypeList = loginTypes;
    }

    public List<Integer> getLoginTypeList() {
        return loginTypeList;
    }

    public void setGoogleSignInInsteadOfGcidLogin(boolean enabled) {
        // Once set, a flag can't go back to -1, so this object can only override the stored value,
        // never defer to it again.
        googleSignInInsteadOfGcidLogin = enabled ? 1 : 0;
    }

    public int getGoogleSignInInsteadOfGcidLogin() {
        return googleSignInInsteadOfGcidLogin;
    }

    public void setNgsmEnabled(boolean enabled) {
        ngsmEnabled = enabled ? 1 : 0;
    }

    public int getNgsmEnabled() {
        return ngsmEnabled;
    }

    @Override
    public String toString() {
        return "NPOptions{loginTypeList=" + loginTypeList + ", googleSignInInsteadOfGcidLogin="
                + googleSignInInsteadOfGcidLogin + ", ngsmEnabled=" + ngsmEnabled + "}";
    }
}
