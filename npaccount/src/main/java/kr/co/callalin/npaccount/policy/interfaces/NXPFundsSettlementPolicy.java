/*
 * The contract for the funds settlement policy: getPolicy reads it, putPolicy answers it with a
 * birth date, and both report through an NPListener.
 */
package kr.co.callalin.npaccount.policy.interfaces;

import android.content.Context;

import kr.co.callalin.toy.listener.NPListener;

/**
 * Reads and answers the funds settlement (purchase limit by age) policy of the signed-in account.
 */
public interface NXPFundsSettlementPolicy {
    void getPolicy(Context context, NPListener listener);

    void putPolicy(Context context, String birthDate, NPListener listener);
}
