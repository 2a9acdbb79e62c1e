/*
 * Shows one closing banner in a dialog, with its image, an optional custom button and an exit
 * button. onCreateDialog parses the banner from JSON in the arguments and fills in localized
 * defaults when the JSON is absent or has no image URL; onCreateView then builds the view from
 * that banner. Each user action goes to NXBannerManager.clickClosingBanner with an event type: 0
 * for the image, 1 for the custom button, 2 for exit, and 3 for back or the close button. The
 * image comes through the shared ImageLoader when a URL is set, and a default image is shown
 * otherwise.
 */
package kr.co.callalin.toy.android.ui.banner;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.callalin.core.log.NXLog;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.result.model.NXToyBanner;
import kr.co.callalin.npaccount.promotion.NXBannerManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.banner.view.NXPClosingBannerView;

public class NXPClosingBannerDialog extends NPDialogBase
{
	public final static String TAG = NXPClosingBannerDialog.class.getSimpleName();

	public final static String KEY_ENDING_BANNER_DATA = "endingBannerData";

	private final static int WORK_ON_BTN_TYPE_NONE = 2;
	
	private NXToyBanner endingBanner;
	// 엔딩배너 이미지 bitmap
	private Bitmap closingBannerBitmap;

	public static NXPClosingBannerDialog newInstance(Activity activity, String endingBannerData)
	{
		NXPClosingBannerDialog fragment = new NXPClosingBannerDialog();
		Bundle args = new Bundle();
		args.putInt("android:theme", getToyDefaultTheme(activity));
		// The raw JSON stays in the arguments, so it is parsed again each time the dialog is
		// created.
		args.putString(KEY_ENDING_BANNER_DATA, endingBannerData);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Dialog d = super.onCreateDialog(savedInstanceState);

		if (d == null)
		{
			dismiss();
			return null;
		}

		setEnddingBannerData(getArguments().getString(KEY_ENDING_BANNER_DATA));

		NXToyLocaleManager localManager = NXToyLocaleManager.getInstance(getActivity());
		// Without JSON, the whole banner comes from localized strings with an empty imgURL, so
		// createView shows the default image; landType 0 keeps the custom button shown.
		if (endingBanner == null)
		{
			endingBanner = new NXToyBanner();
			endingBanner.buttonText = localManager.getString(R.string.npendingbanner_btn_text);
			endingBanner.imgLandType = 0;
			endingBanner.imgLandURL = localManager.getString(R.string.npendingbanner_img_landurl);
			endingBanner.imgURL = "";
			endingBanner.landType = 0;
			endingBanner.landURL = localManager.getString(R.string.npendingbanner_btn_landurl);
		}
		else if (NXStringUtil.isNull(endingBanner.imgURL))
		{
			// Here only the image fields are replaced, so the parsed button text and landing
			// settings are kept.
			endingBanner.imgLandType = 0;
			endingBanner.imgLandURL = localManager.getString(R.string.npendingbanner_img_landurl);
			endingBanner.imgURL = "";
		}

		return d;
	}

	private void loadImage(String url, ImageLoadingListener listener)
	{
		ImageLoader imageLoader = ImageLoader.getInstance();

		// ImageLoader is a process-wide singleton that other screens may use, so one that is
		// already initialized is kept; the disk caching comes with this load's options.
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisc(true).build();

		if (!imageLoader.isInited())
		{
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity()).defaultDisplayImageOptions(options).build();
			imageLoader.init(config);
		}
		// The load runs asynchronously and reports its result through the listener.
		imageLoader.loadImage(url, options, listener);
	}

	private void handleClosingBannerEvent(int eventType)
	{
		Activity activity = getActivity();
		// When the fragment is detached from its activity, nothing is reported.
		if (activity == null)
		{
			return;
		}
		NXBannerManager bannerManager = NXBannerManager.getInstance(activity);

		bannerManager.clickClosingBanner(activity, this, endingBanner, eventType);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return createView();
	}

	private NXPClosingBannerView createView()
	{
		NXPClosingBannerView view = (NXPClosingBannerView) View.inflate(getActivity(), R.layout.nxp_closing_banner_view, null);

		view.setOnCloseButtonClickListener(new NXClickListener()
		{
			@Override
			protected void onSwallowClick(View v)
			{
				onBackPressed();
			}
		});

		view.setOnClosingBannerClickListener(new NXClickListener()
		{
			@Override
			protected void onSwallowClick(View v)
			{
				handleClosingBannerEvent(0);
			}
		});

		if (NXStringUtil.isNotNull(endingBanner.imgURL))
		{
			// The view is itself the image listener, wrapped so the bitmap is stored in
			// closingBannerBitmap before the view receives it.
			SimpleImageLoadingListener adViewBridge = createImageLoaderBridge(view);
			loadImage(endingBanner.imgURL, adViewBridge);
		}
		else
		{
			view.setDefaultClosingBannerImage();
		}

		// The custom button is added only when text exists and landType is not 2; otherwise
		// setCustomButton is never called.
		if (NXStringUtil.isNotNull(endingBanner.buttonText) && (endingBanner.landType != WORK_ON_BTN_TYPE_NONE))
		{
			view.setCustomButton(endingBanner.buttonText, new NXClickListener()
			{
				@Override
				protected void onSwallowClick(View v)
				{
					handleClosingBannerEvent(1);
				}
			});
		}

		String text = NXToyLocaleManager.getInstance(getActivity()).getString(R.string.quit_game);
		view.setExitButton(text, new NXClickListener()
		{
			@Override
			protected void onSwallowClick(View v)
			{
				handleClosingBannerEvent(2);
			}
		});

		return view;
	}

	private SimpleImageLoadingListener createImageLoaderBridge(final ImageLoadingListener listener)
	{
		SimpleImageLoadingListener adViewBridge = new SimpleImageLoadingListener()
		{
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
			{
				super.onLoadingComplete(imageUri, view, loadedImage);
				// The bitmap is kept before the outer listener is told; a failed load leaves the
				// field unchanged.
				closingBannerBitmap = loadedImage;
				if (listener != null)
				{
					listener.onLoadingComplete(imageUri, view, loadedImage);
				}
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason)
			{
				super.onLoadingFailed(imageUri, view, failReason);
				if (listener != null)
				{
					listener.onLoadingFailed(imageUri, view, failReason);
				}
			}

		};

		return adViewBridge;
	}

	@Override
	public void onBackPressed()
	{
		// The back event is reported before the base class handles the back press, and the close
		// button leads here as well.
		handleClosingBannerEvent(3);
		super.onBackPressed();
	}

	private void setEnddingBannerData(String bannerJson)
	{
		NXLog.debug("endingBannerJson:" + bannerJson);
		if (NXStringUtil.isNotNull(bannerJson))
		{
			// Gson maps the JSON fields onto NXToyBanner. When the string fails isNotNull,
			// endingBanner keeps its prior value, which is null on first creation.
			endingBanner = new Gson().fromJson(bannerJson, NXToyBanner.class);
		}
	}

}
