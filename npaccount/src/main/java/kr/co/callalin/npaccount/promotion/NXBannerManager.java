/*
 * A singleton the banner dialogs call back into. Clicks become view intents for the banner's
 * links, the exit event finishes the activity, and the per-banner hide dates go into a private
 * preferences file keyed by each banner's sn. getInstance must run before setNotShowDateForBanner,
 * since it sets the context those writes use.
 */
package kr.co.callalin.npaccount.promotion;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.callalin.core.log.NXLog;
import com.callalin.core.util.NXStringUtil;

import kr.co.callalin.npaccount.auth.result.model.NXToyBanner;
import kr.co.callalin.toy.android.ui.banner.NPFullBannerDialog;
import kr.co.callalin.toy.android.ui.banner.NXPClosingBannerDialog;

/**
 * Acts on what the user does with the banners: opens their links, keeps the "don't show today"
 * dates and closes the dialogs.
 */
public class NXBannerManager {
    private static final String NOT_SHOW_DATE_PREFERENCES_NAME = "NXBannerNotShowDate";
    private static final int BANNER_TYPE_IMAGE = 0;
    private static final int CLOSING_EVENT_IMAGE = 0;
    private static final int CLOSING_EVENT_CUSTOM_BUTTON = 1;
    private static final int CLOSING_EVENT_EXIT = 2;
    private static NXBannerManager instance;
    private Context context;

    public static synchronized NXBannerManager getInstance(Activity activity) {
        if (instance == null) {
            instance = new NXBannerManager();
        }
        // Each call swaps in the application context of the latest activity, so the singleton
        // never holds an activity itself.
        instance.context = activity.getApplicationContext();
        return instance;
    }

    /**
     * Opens the banner's image link for type 0 (the banner itself) and its button link for any
     * other type (the work-on button).
     */
    public void clickBanner(Activity activity, NPFullBannerDialog dialog, NXToyBanner banner, int bannerType) {
        // Any bannerType other than 0 counts as the button, so 1 and 5 both open landURL.
        openUrl(activity, bannerType == BANNER_TYPE_IMAGE ? banner.imgLandURL : banner.landURL);
    }

    /**
     * Keeps the date (yyyyMMdd, or "" for none) until which the banner with this sn is not shown.
     */
    public void setNotShowDateForBanner(int sn, String date) {
        SharedPreferences preferences = context.getSharedPreferences(NOT_SHOW_DATE_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // The key is the sn as text, so banner 12 is stored under "12". apply writes
        // asynchronously, and a later call with the same sn overwrites the date.
        preferences.edit().putString(String.valueOf(sn), date).apply();
    }

    public void dismissBannerDialog(Dialog dialog) {
        dialog.dismiss();
    }

    /**
     * 0 image: opens imgLandURL; 1 custom button: opens landURL; 2 exit: ends the activity; 3 back:
     * nothing here, the dialog closes itself.
     */
    public void clickClosingBanner(Activity activity, NXPClosingBannerDialog dialog, NXToyBanner banner, int eventType) {
        NXLog.debug("closing banner event:" + eventType);
        // Event values outside 0 to 2, including 3 for back, match no branch and do nothing.
        if (eventType == CLOSING_EVENT_IMAGE) {
            openUrl(activity, banner.imgLandURL);
        } else if (eventType == CLOSING_EVENT_CUSTOM_BUTTON) {
            openUrl(activity, banner.landURL);
        } else if (eventType == CLOSING_EVENT_EXIT) {
            activity.finish();
        }
    }

    private void openUrl(Activity activity, String url) {
        // A missing link ends here, so a banner without a target ignores the click instead of
        // starting an intent with no URI.
        if (NXStringUtil.isNull(url)) {
            NXLog.debug("banner has no link");
            return;
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
