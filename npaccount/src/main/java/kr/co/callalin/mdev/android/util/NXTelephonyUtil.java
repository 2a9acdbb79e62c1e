/*
 * Splits the registered network's operator code into its country and network parts.
 */
package kr.co.callalin.mdev.android.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The mobile country and network codes of the registered network, or null when there is none.
 */
public class NXTelephonyUtil {

    public static String getMcc(Context context) {
        String operator = getNetworkOperator(context);
        // The operator code is the MCC followed by the MNC, so "45005" gives "450" here and "05"
        // from getMnc.
        return operator == null ? null : operator.substring(0, 3);
    }

    public static String getMnc(Context context) {
        String operator = getNetworkOperator(context);
        return operator == null ? null : operator.substring(3);
    }

    private static String getNetworkOperator(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = manager == null ? null : manager.getNetworkOperator();
        // Anything under four characters counts as no network, which keeps both substring calls in
        // range.
        return operator == null || operator.length() < 4 ? null : operator;
    }
}
