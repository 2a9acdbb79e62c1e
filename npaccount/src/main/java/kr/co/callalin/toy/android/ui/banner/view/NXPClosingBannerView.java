/*
 * After initView has found the views, the owner wires each part through setters: the image and the
 * close, custom and exit buttons each take an NXClickListener. The view is also the image loader's
 * listener, so a failed load falls back to the default drawable while a successful load replaces
 * it with the loaded bitmap.
 */
package kr.co.callalin.toy.android.ui.banner.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.callalin.core.log.NXLog;
import com.callalin.npaccount.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;

/**
 * The closing banner: its image (the default image until one is loaded, or when loading fails),
 * a close button, an optional custom button and the exit button.
 */
public class NXPClosingBannerView extends NXPLinearLayout implements ImageLoadingListener
{

	private ImageView bannerImage;
	private Button closeButton;
	private Button customButton;
	private Button exitButton;

	public NXPClosingBannerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void initView()
	{
		bannerImage = (ImageView) findViewById(R.id.closingBannerImage);
		closeButton = (Button) findViewById(R.id.closingBannerCloseBtn);
		customButton = (Button) findViewById(R.id.closingBannerCustomBtn);
		exitButton = (Button) findViewById(R.id.closingBannerExitBtn);
	}

	public void setOnCloseButtonClickListener(NXClickListener listener)
	{
		closeButton.setOnClickListener(listener);
	}

	public void setOnClosingBannerClickListener(NXClickListener listener)
	{
		// The whole image is the click target for the closing banner's image event.
		bannerImage.setOnClickListener(listener);
	}

	public void setDefaultClosingBannerImage()
	{
		bannerImage.setImageResource(R.drawable.nxp_closing_banner_default);
	}

	/**
	 * Shows the custom button, which stays hidden unless this is called.
	 */
	public void setCustomButton(String text, NXClickListener listener)
	{
		customButton.setText(text);
		customButton.setOnClickListener(listener);
		customButton.setVisibility(View.VISIBLE);
	}

	public void setExitButton(String text, NXClickListener listener)
	{
		exitButton.setText(text);
		// Unlike setCustomButton, this leaves visibility alone, so the exit button shows as the
		// layout defines it.
		exitButton.setOnClickListener(listener);
	}

	@Override
	public void onLoadingStarted(String imageUri, View view)
	{
		NXLog.debug("closing banner image loading:" + imageUri);
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason)
	{
		NXLog.debug("closing banner image failed:" + imageUri);
		// A failed load still leaves a picture on screen, because it falls back to the default
		// image.
		setDefaultClosingBannerImage();
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
	{
		// The loader's bitmap is set here by hand, replacing whatever image was shown before.
		bannerImage.setImageBitmap(loadedImage);
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view)
	{
		// A cancelled load changes nothing, so the current image, default or loaded, stays.
		NXLog.debug("closing banner image loading cancelled:" + imageUri);
	}

}
