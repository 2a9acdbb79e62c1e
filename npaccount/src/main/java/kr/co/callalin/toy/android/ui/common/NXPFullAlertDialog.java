/*
 * Made only through FullBuilder, which creates the dialog up front in the library theme; each
 * setter changes that same dialog and returns the builder for chaining, and show displays it and
 * hands it back. All button clicks go through one adapter that passes the dialog's own Button view
 * to the NXClickListener.
 */
package kr.co.callalin.toy.android.ui.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.android.ui.NPDialogBase;

/**
 * An alert in the library's dialog theme. Either button closes it after its listener ran.
 */
public class NXPFullAlertDialog extends AlertDialog {

	/**
	 * Private, so FullBuilder is the only way to create one.
	 */
	private NXPFullAlertDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class FullBuilder {
		private final NXPFullAlertDialog dialog;

		public FullBuilder(Activity activity) {
			dialog = new NXPFullAlertDialog(activity, NPDialogBase.getToyDefaultTheme(activity));
		}

		public FullBuilder setTitle(String title) {
			dialog.setTitle(title);
			return this;
		}

		public FullBuilder setMessage(String message) {
			dialog.setMessage(message);
			return this;
		}

		public FullBuilder setPositiveButton(String text, NXClickListener listener) {
			return setButton(BUTTON_POSITIVE, text, listener);
		}

		/**
		 * With a null listener the button only closes the alert.
		 */
		public FullBuilder setNegativeButton(String text, NXClickListener listener) {
			return setButton(BUTTON_NEGATIVE, text, listener);
		}

		public FullBuilder setOnCancelListener(DialogInterface.OnCancelListener listener) {
			dialog.setOnCancelListener(listener);
			return this;
		}

		public NXPFullAlertDialog show() {
			dialog.show();
			return dialog;
		}

		private FullBuilder setButton(final int which, String text, final NXClickListener listener) {
			dialog.setButton(which, text, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int w) {
					// The captured which picks the pressed Button view for the listener; a null
					// listener skips the call, and AlertDialog then closes the alert.
					if (listener != null)
						listener.onClick(dialog.getButton(which));
				}
			});
			return this;
		}
	}
}
