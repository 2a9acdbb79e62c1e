/*
 * Shows full-screen banners one after another in a WebView held in bannerWebViewContainer.
 * banner() derives every URL from sn, so the asserts can tell which banner acted. The page loads
 * imgURL, a navigation inside the page opens imgLandURL, and the work-on button opens landURL.
 * show() builds a new activity for each test. The "don't show today" choice is stored per sn in
 * the SharedPreferences file NXBannerNotShowDate.
 */
package kr.co.callalin.toy.android.ui.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;

import com.callalin.npaccount.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;

import kr.co.callalin.npaccount.auth.result.model.NXToyBanner;

@RunWith(RobolectricTestRunner.class)
public class NPFullBannerDialogTest {
    private Activity activity;
    private NPFullBannerDialog fragment;

    @Test
    public void showsBannersOneAfterAnother() {
        // Closing the first banner shows the second, and closing the second removes the fragment.
        show(banner(11, "Join", 0), banner(12, "Join", 0));
        assertEquals("https://banners.example/11", shadowOf(page()).getLastLoadedUrl());
        // The page's own navigation is intercepted. The dialog opens the banner's imgLandURL
        // rather than the URL the page asked for.
        shadowOf(page()).getWebViewClient().shouldOverrideUrlLoading(page(), "https://banners.example/11/event");
        assertEquals("https://banners.example/11/image-link", opened());

        CheckBox dontShowToday = (CheckBox) view(R.id.bannerDontShowCheckBox);
        // Checking stores today's date as yyyyMMdd under the banner's sn. Unchecking stores an
        // empty string rather than removing the key.
        click(dontShowToday);
        assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), notShowDate(11));
        click(dontShowToday);
        assertEquals("", notShowDate(11));

        click(view(R.id.bannerCloseBtn));
        assertEquals("https://banners.example/12", shadowOf(page()).getLastLoadedUrl());
        // The checkbox is cleared for each new banner.
        assertFalse(dontShowToday.isChecked());
        click(view(R.id.bannerCloseBtn));
        assertFalse(fragment.isAdded());
    }

    @Test
    public void workOnButtonFollowsEachBanner_andOpensTheButtonLinkOfTheBannerShown() {
        // No button text, or landType 2 even with text, leaves the button INVISIBLE, so it keeps
        // its space in the layout.
        show(banner(21, null, 0), banner(22, "Join", 0), banner(23, "Join", 2));
        assertEquals(View.INVISIBLE, view(R.id.bannerWorkOnBtn).getVisibility());
        click(view(R.id.bannerCloseBtn));
        Button workOn = (Button) view(R.id.bannerWorkOnBtn);
        assertEquals(View.VISIBLE, workOn.getVisibility());
        assertEquals("Join", workOn.getText().toString());
        // Opens the landURL of banner 22, the one now shown.
        click(workOn);
        assertEquals("https://banners.example/22/button-link", opened());
        click(view(R.id.bannerCloseBtn));
        assertEquals(View.INVISIBLE, workOn.getVisibility());
    }

    @Test
    public void configurationChangeKeepsThePageTheBannerAndTheCheckBox() {
        show(banner(31, "Join", 0), banner(32, "Join", 0), banner(33, "Join", 0));
        click(view(R.id.bannerCloseBtn));
        click(view(R.id.bannerDontShowCheckBox));
        // Kept so the test can show that the same WebView instance is still in the container after
        // the change.
        WebView page = page();

        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Delivered straight to the activity without recreating it. The asserts below require the
        // same page, banner 32, and the checked box to survive.
        activity.onConfigurationChanged(landscape);

        assertSame(page, page());
        assertEquals("https://banners.example/32", shadowOf(page).getLastLoadedUrl());
        assertTrue(((CheckBox) view(R.id.bannerDontShowCheckBox)).isChecked());
        click(view(R.id.bannerWorkOnBtn));
        assertEquals("https://banners.example/32/button-link", opened());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://banners.example/32/event");
        assertEquals("https://banners.example/32/image-link", opened());

        // After the close, both the page and its link handler follow banner 33, not the banner
        // shown at the time of the change.
        click(view(R.id.bannerCloseBtn));
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://banners.example/33/event");
        assertEquals("https://banners.example/33/image-link", opened());
    }

    /**
     * All three URLs derive from sn, for example 11 gives .../11, .../11/image-link and
     * .../11/button-link.
     */
    private static NXToyBanner banner(int sn, String buttonText, int landType) {
        NXToyBanner banner = new NXToyBanner();
        banner.sn = sn;
        banner.imgURL = "https://banners.example/" + sn;
        banner.imgLandURL = banner.imgURL + "/image-link";
        banner.landURL = banner.imgURL + "/button-link";
        banner.buttonText = buttonText;
        banner.landType = landType;
        return banner;
    }

    private void show(NXToyBanner... banners) {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        fragment = NPFullBannerDialog.newInstance(activity);
        // The list must be set before show, because the first banner is loaded when the dialog is
        // built.
        fragment.setBannerInfoList(Arrays.asList(banners));
        fragment.show(activity.getFragmentManager(), NPFullBannerDialog.TAG);
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View view(int id) {
        return fragment.getDialog().findViewById(id);
    }

    private WebView page() {
        // The container's first child is the WebView that the dialog reuses for each banner.
        return (WebView) ((ViewGroup) view(R.id.bannerWebViewContainer)).getChildAt(0);
    }

    private String opened() {
        // Robolectric removes the intent it returns, so each call yields the next activity
        // started.
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    private String notShowDate(int sn) {
        // Runs pending main-looper work before reading. Returns null if nothing was stored for
        // that sn.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSharedPreferences("NXBannerNotShowDate", Context.MODE_PRIVATE).getString(String.valueOf(sn), null);
    }

    /** Clicks as a user does, not right after the click before. */
    private static void click(View v) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
