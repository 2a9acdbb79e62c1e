/*
 * A plain bean where type and status have getters and setters, while termsList has only a setter
 * here. Gson writes fields directly, so it fills all three from the V2 list.
 */
package kr.co.callalin.npaccount.auth.result.model;

import java.util.List;

/**
 * A policy as the library hands it to the app: its type (1 phone number, 3 funds settlement), its
 * status and the titles of its terms. Also an entry of the V2 policy list, which Gson fills.
 */
public class NXPPolicy {
    private int type;
    private int status;
    private List<String> termsList;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTermsList(List<String> termsList) {
        this.termsList = termsList;
    }
}
