/*
 * Wired in two steps: initView finds the child views and hooks up the work-on button and the check
 * box, then addBannerWebView must supply the WebView before loadUrl, which tags and loads it.
 * Clicks from the button and from links in the page both pass through reportClick to one listener
 * with a key and a click position, while the check box reports to a separate listener. On rotation
 * the owner moves the WebView with removeBannerWebView into the rebuilt view, and the tag keeps
 * link clicks reporting the right key.
 */
package kr.co.callalin.toy.android.ui.banner.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import com.callalin.core.log.NXLog;
import com.callalin.npaccount.R;

import java.util.Arrays;
import java.util.List;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.listener.NXPWebViewClientInterface;

/**
 * A full-screen banner: its page in a web view, a close button, a work-on button and a "don't show
 * today" check box. Clicks are reported with the banner key; a link followed in the page counts
 * as a click on the banner.
 */
public class NXPBannerView extends NXPLinearLayout implements NXPWebViewClientInterface
{

	public interface NXPBannerClickListener
	{
		/**
		 * curIndex receives the banner key, not a list index, and clickPosition is one of the
		 * CLICK_POSITION constants.
		 */
		void onClick(int curIndex, int clickPosition);
	}

	public interface NXPBannerCheckBoxChangeListener
	{
		void onChangeCheckBox(boolean checked);
	}

	/** Click position of the work-on button. */
	public static final int CLICK_POSITION_WORK_ON_BUTTON = 0;
	/** Click position of the banner page. */
	public static final int CLICK_POSITION_BANNER = 1;

	private FrameLayout webViewContainer;
	private WebView bannerWebView;
	private Button closeButton;
	private Button workOnButton;
	private CheckBox checkBox;
	/**
	 * Stays -1 until setBannerKey or loadUrl gives a key, so a work-on click before then reports
	 * -1.
	 */
	private int bannerKey = -1;
	private NXPBannerClickListener bannerClickListener;
	private NXPBannerCheckBoxChangeListener checkBoxChangeListener;

	public NXPBannerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void initView()
	{
		webViewContainer = (FrameLayout) findViewById(R.id.bannerWebViewContainer);
		closeButton = (Button) findViewById(R.id.bannerCloseBtn);
		workOnButton = (Button) findViewById(R.id.bannerWorkOnBtn);
		checkBox = (CheckBox) findViewById(R.id.bannerDontShowCheckBox);

		// The click arrives through NXClickListener's onSwallowClick, and bannerKey is read at
		// click time, so a later setBannerKey changes what the button reports.
		workOnButton.setOnClickListener(new NXClickListener()
		{
			@Override
			protected void onSwallowClick(View v)
			{
				reportClick(bannerKey, CLICK_POSITION_WORK_ON_BUTTON);
			}
		});
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// The listener is optional, so check box changes made before it is set are
				// dropped.
				if (checkBoxChangeListener != null)
					checkBoxChangeListener.onChangeCheckBox(isChecked);
			}
		});
	}

	private void reportClick(int key, int clickPosition)
	{
		if (bannerClickListener != null)
			bannerClickListener.onClick(key, clickPosition);
	}

	public void setOnCloseButtonClickListener(View.OnClickListener listener)
	{
		closeButton.setOnClickListener(listener);
	}

	public void setOnBannerClickListener(NXPBannerClickListener listener)
	{
		bannerClickListener = listener;
	}

	public void setOnCheckBoxChangeListener(NXPBannerCheckBoxChangeListener listener)
	{
		checkBoxChangeListener = listener;
	}

	public void setCheckBoxButtonText(String text)
	{
		checkBox.setText(text);
	}

	public void setChecked(boolean checked)
	{
		// setChecked also fires the change listener when the state actually changes, so restoring
		// a checked box reports true to the owner.
		checkBox.setChecked(checked);
	}

	public void setWorkOnButtonVisibility(int visibility)
	{
		workOnButton.setVisibility(visibility);
	}

	public void setWorkOnButtonText(String text)
	{
		workOnButton.setText(text);
	}

	public void setBannerKey(int key)
	{
		bannerKey = key;
	}

	/**
	 * Loads the banner's page; key comes back with each click on this banner.
	 */
	public void loadUrl(String url, int key)
	{
		// Both the field and the tag take the key: the field serves the work-on button, the tag
		// serves link clicks.
		bannerKey = key;
		// The web view keeps the key of its page, since it moves into a rebuilt view on rotation
		// while its client still reports to this one.
		bannerWebView.setTag(key);
		bannerWebView.loadUrl(url);
	}

	public void addBannerWebView(WebView webView)
	{
		bannerWebView = webView;
		// The WebView fills the container. It must not already have a parent, and
		// removeBannerWebView ensures that for a WebView moved from another banner view.
		webViewContainer.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Detaches the web view, with its page, so that another view can take it.
	 */
	public WebView removeBannerWebView()
	{
		WebView webView = bannerWebView;
		webViewContainer.removeView(webView);
		// Clearing the field leaves this view without a WebView until addBannerWebView runs again,
		// so loadUrl must not be called in between.
		bannerWebView = null;
		return webView;
	}

	/**
	 * The ids of the views whose state a rebuilt banner view takes over.
	 */
	public List<Integer> getBackupResouceIdList()
	{
		// Only the button and the check box are listed; the page survives by moving the WebView
		// itself.
		return Arrays.asList(R.id.bannerWorkOnBtn, R.id.bannerDontShowCheckBox);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon)
	{
		NXLog.debug("banner page started:" + url);
	}

	@Override
	public void onPageFinished(WebView view, String url)
	{
		NXLog.debug("banner page finished:" + url);
	}

	/**
	 * A link followed in the banner's page is a click on the banner; the page itself stays.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		// The key comes from the WebView's tag rather than bannerKey, so a moved WebView reports
		// the key of the page it shows.
		reportClick((Integer) view.getTag(), CLICK_POSITION_BANNER);
		// Every followed link counts, whatever its URL, since the URL is not inspected.
		return true;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
	{
		NXLog.error("banner page error:" + errorCode + " " + description + " " + failingUrl);
	}

}
