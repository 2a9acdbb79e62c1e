/*
 * Shows a list of banners one after another in a dialog, each rendered by a web view loading the
 * banner's image URL. The list must be given through setBannerInfoList before the activity is
 * created, because onActivityCreated loads the banner at currentBannerIdx, which onCreateDialog
 * resets to 0. The close button and back both advance the index and load the next banner until the
 * list runs out, and then the shared NXBannerManager dismisses the dialog. Banner clicks and the
 * checkbox are reported to that manager, and a configuration change rebuilds the view around the
 * same web view.
 */
package kr.co.callalin.toy.android.ui.banner;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.callalin.core.log.NXLog;
import com.callalin.core.util.NXDateUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.util.List;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.result.model.NXToyBanner;
import kr.co.callalin.npaccount.promotion.NXBannerManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.banner.view.NXPBannerView;
import kr.co.callalin.toy.android.ui.util.NXPUIBackupUtil;
import kr.co.callalin.toy.listener.NXPWebViewClientInterface;

public class NPFullBannerDialog extends NPDialogBase
{

	public final static String TAG = NPFullBannerDialog.class.getSimpleName();

	/**
	 * A landType of 2 hides the work-on button in loadNextBanner, even when button text is
	 * present.
	 */
	private final static int WORK_ON_BTN_TYPE_NONE = 2;

	private NXBannerManager bannerManager;

	private List<NXToyBanner> bannerList;

	/**
	 * Index into bannerList of the banner on screen; reset in onCreateDialog, advanced only by
	 * onBackPressed, read by the checkbox listener and handed to the view as the banner key.
	 */
	private int currentBannerIdx;

	private NXPBannerView bannerView;

	public static NPFullBannerDialog newInstance(Activity activity)
	{
		NPFullBannerDialog fragment = new NPFullBannerDialog();
		Bundle args = new Bundle();
		args.putInt("android:theme", getToyDefaultTheme(activity));
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Dialog d = super.onCreateDialog(savedInstanceState);

		// When the base class yields no dialog, the fragment dismisses itself and leaves the
		// manager and index unset.
		if (d == null)
		{
			dismiss();
			return null;
		}

		currentBannerIdx = 0;
		bannerManager = NXBannerManager.getInstance(getActivity());
		return d;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView has built bannerView, which loadNextBanner writes to; bannerList
		// must already hold at least one banner.
		loadNextBanner();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		bannerView = createView();
		// bannerView is passed as the NXPWebViewClientInterface, so the web view's page events go
		// back to the banner view.
		WebView view = createBannerWebView(bannerView);
		bannerView.addBannerWebView(view);

		return bannerView;
	}

	/**
	 * Forwards each WebViewClient callback to the given interface when one is set; URL overriding
	 * falls back to the default WebViewClient behaviour when none is.
	 */
	private class NXPBannerWebViewClient extends WebViewClient
	{
		private NXPWebViewClientInterface webViewClientInterface;

		public NXPBannerWebViewClient(NXPWebViewClientInterface webViewClientInterface)
		{
			this.webViewClientInterface = webViewClientInterface;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			if (webViewClientInterface != null)
			{
				webViewClientInterface.onPageStarted(view, url, favicon);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			if (this.webViewClientInterface != null)
			{
				webViewClientInterface.onPageFinished(view, url);
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			return this.webViewClientInterface != null ? webViewClientInterface.shouldOverrideUrlLoading(view, url) : super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			if (this.webViewClientInterface != null)
			{
				webViewClientInterface.onReceivedError(view, errorCode, description, failingUrl);
			}
		}

	}

	private WebView createBannerWebView(NXPWebViewClientInterface webViewClientinterface)
	{
		WebView webView = new WebView(getActivity());
		webView.setVerticalScrollbarOverlay(true);
		webView.setWebViewClient(new NXPBannerWebViewClient(webViewClientinterface));
		webView.setBackgroundColor(Color.TRANSPARENT);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		// Together with overview mode, the wide viewport scales the page out to fit the view's
		// width.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);

		return webView;
	}

	private NXPBannerView createView()
	{
		NXToyLocaleManager localManager = NXToyLocaleManager.getInstance(getActivity());
		String dontshowtoday = localManager.getString(R.string.dont_show_today);

		NXPBannerView v = (NXPBannerView) View.inflate(getActivity(), R.layout.nxp_banner_view, null);
		v.setOnCloseButtonClickListener(new NXClickListener()
		{

			@Override
			protected void onSwallowClick(View v)
			{
				onBackPressed();
			}
		});

		v.setOnBannerClickListener(new NXPBannerView.NXPBannerClickListener()
		{
			@Override
			public void onClick(int curIndex, int clickPosition)
			{

				// Negative keys are only logged, so no click is reported.
				if (curIndex < 0)
				{
					NXLog.debug("key is invalid banner key:" + curIndex);
					return;
				}

				// The work-on button is reported as type 1, and any other position as type 0.
				int bannerType = clickPosition == NXPBannerView.CLICK_POSITION_WORK_ON_BUTTON ? 1 : 0;
				// The banner is picked by the key the view reports, which loadUrl and setBannerKey
				// set to currentBannerIdx.
				bannerManager.clickBanner(getActivity(), NPFullBannerDialog.this, bannerList.get(curIndex), bannerType);
			}

		});
		v.setOnCheckBoxChangeListener(new NXPBannerView.NXPBannerCheckBoxChangeListener()
		{

			@Override
			public void onChangeCheckBox(boolean checked)
			{
				// After the last banner the index can equal the list size, because onBackPressed
				// increments before dismissing, so the checkbox is ignored then.
				if (currentBannerIdx >= bannerList.size())
				{
					NXLog.debug("banner currentIndex is invalid  curIndex:" + currentBannerIdx + "  , bannerSize:" + bannerList.size());
					return;
				}

				if (checked)
				{
					// Checking stores today's date as an eight-digit yyyyMMdd string for the
					// banner's sn; unchecking stores an empty string instead.
					bannerManager.setNotShowDateForBanner(bannerList.get(currentBannerIdx).sn, NXDateUtil.getCurrentTimeFormat("yyyyMMdd"));
				}
				else
				{
					bannerManager.setNotShowDateForBanner(bannerList.get(currentBannerIdx).sn, "");
				}
			}
		});

		v.setCheckBoxButtonText(dontshowtoday);

		return v;
	}

	@Override
	public synchronized void onBackPressed()
	{
		// With three banners, index 2 becomes 3, which is not below 3, so the manager dismisses
		// the dialog rather than loading another banner.
		currentBannerIdx++;
		if (currentBannerIdx < bannerList.size())
		{
			loadNextBanner();
		}
		else
		{
			bannerManager.dismissBannerDialog(getDialog());
		}
	}

	public void setBannerInfoList(List<NXToyBanner> bannerList)
	{
		this.bannerList = bannerList;
	}

	private void loadNextBanner()
	{
		NXToyBanner bannerInfo = this.bannerList.get(currentBannerIdx);
		if (NXStringUtil.isNull(bannerInfo.buttonText) || (bannerInfo.landType == WORK_ON_BTN_TYPE_NONE))
		{
			bannerView.setWorkOnButtonVisibility(View.INVISIBLE);
		}
		else
		{
			bannerView.setWorkOnButtonText(bannerInfo.buttonText);
			bannerView.setWorkOnButtonVisibility(View.VISIBLE);
		}
		// Each banner starts unchecked, so a check on the previous banner does not carry over to
		// it.
		bannerView.setChecked(false);
		// The index goes along as the banner key, and it returns as curIndex in the click
		// listener.
		bannerView.loadUrl(bannerInfo.imgURL, currentBannerIdx);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		Dialog d = getDialog();
		if (d == null)
			return;

		// The web view is detached and reused, so the loaded page survives the new layout. The
		// listed view values are backed up before setContentView replaces the content and restored
		// after it.
		WebView bannerWebView = bannerView.removeBannerWebView();
		List<NXPUIBackupUtil.ViewData> backViewDatas = NXPUIBackupUtil.backupViewDataFromDialog(d, bannerView.getBackupResouceIdList());

		bannerView = createView();
		bannerView.addBannerWebView(bannerWebView);
		// The new view gets the current index as its key, so clicks still map to the banner on
		// screen.
		bannerView.setBannerKey(currentBannerIdx);

		d.setContentView(bannerView);

		NXPUIBackupUtil.restoreViewDataToDialog(d, backViewDatas);
	}

}
