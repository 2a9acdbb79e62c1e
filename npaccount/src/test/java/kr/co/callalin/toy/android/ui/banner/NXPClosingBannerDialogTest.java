/*
 * Tests the closing banner dialog, built from a banner JSON string or from null. The first test
 * serves a small PNG from a local HttpServer so that the dialog downloads it, then polls the main
 * looper until the ImageView holds a BitmapDrawable. Without data, a default drawable, default
 * links and "More games" are shown instead. The exit button finishes the activity, while close
 * only dismisses the dialog.
 */
package kr.co.callalin.toy.android.ui.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.callalin.npaccount.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class NXPClosingBannerDialogTest {
    private Activity activity;
    private NXPClosingBannerDialog fragment;

    @Before
    public void startActivity() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void closingBannerShowsItsImageAndReportsEachEvent() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 3x2 image, so a width of 3 proves that the downloaded image replaced the default.
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        // Port 0 lets the system pick a free port, which getPort() then puts into imgURL.
        HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.createContext("/closing.png", exchange -> {
            // The exact length is sent before the body, and close ends the exchange.
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        images.start();
        try {
            show("{\"sn\":7,\"imgURL\":\"http://127.0.0.1:" + images.getAddress().getPort() + "/closing.png\",\"imgLandType\":0,"
                    + "\"imgLandURL\":\"https://banners.example/image-link\",\"buttonText\":\"Event\",\"landType\":0,\"landURL\":\"https://banners.example/button-link\"}");
            ImageView image = (ImageView) view(R.id.closingBannerImage);
            // Polls for up to 20 seconds, idling the main looper each time so the image's delivery
            // can run. On timeout the cast below fails.
            long end = System.currentTimeMillis() + 20000;
            while (!(image.getDrawable() instanceof BitmapDrawable) && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertEquals(3, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        } finally {
            // Stopped in finally so a failed wait does not leave the server running; nothing after
            // this needs the network.
            images.stop(0);
        }
        click(view(R.id.closingBannerImage));
        assertEquals("https://banners.example/image-link", opened());
        assertEquals("Event", ((Button) view(R.id.closingBannerCustomBtn)).getText().toString());
        click(view(R.id.closingBannerCustomBtn));
        assertEquals("https://banners.example/button-link", opened());
        // "Quit game" does not come from the JSON, unlike the custom button's text.
        assertEquals("Quit game", ((Button) view(R.id.closingBannerExitBtn)).getText().toString());
        click(view(R.id.closingBannerExitBtn));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutDataTheLocalizedDefaultsShow_andCloseReportsBack() {
        show(null);
        // Drawable instances differ, so the default image is recognised by its ConstantState.
        assertEquals(activity.getDrawable(R.drawable.nxp_closing_banner_default).getConstantState(),
                ((ImageView) view(R.id.closingBannerImage)).getDrawable().getConstantState());
        click(view(R.id.closingBannerImage));
        assertEquals("https://games.example/", opened());
        assertEquals("More games", ((Button) view(R.id.closingBannerCustomBtn)).getText().toString());
        click(view(R.id.closingBannerCustomBtn));
        assertEquals("https://games.example/more", opened());

        click(view(R.id.closingBannerCloseBtn));
        assertFalse(fragment.isAdded());
        // Close removes only the dialog and leaves the activity running.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void bannerWithoutImageTakesTheDefaultImageLink_andLandType2HasNoCustomButton() {
        // Without imgURL the image opens the default link even though imgLandURL is set. landType
        // 2 removes the custom button with GONE.
        show("{\"imgLandURL\":\"https://banners.example/image-link\",\"buttonText\":\"Event\",\"landType\":2}");
        click(view(R.id.closingBannerImage));
        assertEquals("https://games.example/", opened());
        assertEquals(View.GONE, view(R.id.closingBannerCustomBtn).getVisibility());
    }

    private void show(String bannerJson) {
        // A new dialog on the activity from startActivity. The JSON is parsed by newInstance, and
        // null selects the defaults.
        fragment = NXPClosingBannerDialog.newInstance(activity, bannerJson);
        fragment.show(activity.getFragmentManager(), NXPClosingBannerDialog.TAG);
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View view(int id) {
        return fragment.getDialog().findViewById(id);
    }

    private String opened() {
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    /** Clicks as a user does, not right after the click before. */
    private static void click(View v) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
