/*
 * A DialogFragment that builds its own Dialog in onCreateDialog. Subclasses override onBackPressed
 * to change what the back key does; by default it dismisses the fragment.
 */
package kr.co.callalin.toy.android.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.callalin.npaccount.R;

/**
 * Base of the library's dialogs: its dialog takes the theme passed in the "android:theme"
 * argument, and the back key reaches onBackPressed.
 */
public class NPDialogBase extends DialogFragment {

	private static final String KEY_THEME = "android:theme";

	/**
	 * The theme the library's dialogs are shown with.
	 */
	public static int getToyDefaultTheme(Activity activity) {
		return R.style.NPToyDialogTheme;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// getArguments() is dereferenced, so the fragment needs an arguments bundle even when it
		// holds no theme; without the key the default theme is used.
		return new Dialog(getActivity(), getArguments().getInt(KEY_THEME, getToyDefaultTheme(getActivity()))) {
			@Override
			public void onBackPressed() {
				NPDialogBase.this.onBackPressed();
			}
		};
	}

	/**
	 * Closes the dialog.
	 */
	public void onBackPressed() {
		dismiss();
	}
}
