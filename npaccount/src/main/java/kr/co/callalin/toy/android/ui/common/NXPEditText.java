/*
 * An EditText that adapts its own TextWatcher callbacks into NXPTextWatcher calls that carry the
 * field itself as the first argument. One watcher object can then serve several fields and tell
 * them apart by that view.
 */
package kr.co.callalin.toy.android.ui.common;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

/**
 * An EditText whose text watcher is told which field changed.
 */
public class NXPEditText extends EditText {

	/**
	 * A TextWatcher that also gets the NXPEditText whose text changed.
	 */
	public interface NXPTextWatcher {
		void beforeTextChanged(View v, CharSequence s, int start, int count, int after);

		void onTextChanged(View v, CharSequence s, int start, int before, int count);

		void afterTextChanged(View v, Editable s);
	}

	private TextWatcher textWatcher;

	public NXPEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Replaces the watcher set before.
	 */
	public void setTextWatcher(final NXPTextWatcher watcher) {
		// Removing the previous adapter first keeps at most one watcher from this method attached;
		// without it, both the old and the new watcher would fire.
		if (textWatcher != null)
			removeTextChangedListener(textWatcher);
		textWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				watcher.beforeTextChanged(NXPEditText.this, s, start, count, after);
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				watcher.onTextChanged(NXPEditText.this, s, start, before, count);
			}

			@Override
			public void afterTextChanged(Editable s) {
				watcher.afterTextChanged(NXPEditText.this, s);
			}
		};
		// Watchers added directly through addTextChangedListener stay attached when this one is
		// replaced.
		addTextChangedListener(textWatcher);
	}
}
