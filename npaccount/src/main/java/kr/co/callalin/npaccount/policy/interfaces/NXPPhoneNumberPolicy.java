/*
 * The contract for the phone number policy: hasPolicy and getPolicy take a Context, while
 * putPolicy and deletePolicy act on one phone number, and every call answers through an
 * NPListener.
 */
package kr.co.callalin.npaccount.policy.interfaces;

import android.content.Context;

import kr.co.callalin.toy.listener.NPListener;

/**
 * Reads and changes the phone numbers registered for the signed-in account.
 */
public interface NXPPhoneNumberPolicy {
    void hasPolicy(Context context, NPListener listener);

    void getPolicy(Context context, String phoneNumber, NPListener listener);

    void putPolicy(String phoneNumber, NPListener listener);

    void deletePolicy(String phoneNumber, NPListener listener);
}
