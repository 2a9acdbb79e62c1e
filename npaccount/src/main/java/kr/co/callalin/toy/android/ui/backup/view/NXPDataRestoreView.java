/*
 * Lays out a code-entry screen with four short fields, a title, a description, an error line and
 * close and restore buttons. initView finds the children and gives every field the same filters
 * (four characters, upper case, letters and digits only), with this view as their text watcher.
 * When a field fills, focus jumps to the next field that is not yet full; reaching the end enables
 * the restore button, and a field dropping below four characters disables it and hides the error.
 * A restore click hides the error and passes the joined code to the RestoreButtonClickListener; a
 * close click goes to the close listener.
 */
package kr.co.callalin.toy.android.ui.backup.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.callalin.core.log.NXLog;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.android.ui.common.NXPEditText;
import kr.co.callalin.toy.android.ui.util.NXPPatternFilter;

public class NXPDataRestoreView extends NXPLinearLayout implements NXPEditText.NXPTextWatcher {

	public interface RestoreButtonClickListener {
		void onClickRestoreButton(View v, String code);
	}
	
	/**
	 * Serves both as the LengthFilter maximum and as the length that counts as a full field.
	 */
	private static final int LENGTH_FILTER_SIZE = 4;
	/**
	 * The order of these ids is the order the code is joined in and the order focus moves in.
	 */
	private List<Integer> mgTokenIdList;
	private View.OnClickListener closeButtonClickListener;
	private RestoreButtonClickListener restoreButtonClickListener;
	private TextView titleTextView;
	private TextView descriptionTextView;
	private TextView errorDescriptionTextView;
	private Button restoreButton;
	private List<NXPEditText> mgTokenEditTextList;
	
	public NXPDataRestoreView(Context context) {
		super(context);
		mgTokenIdList = Arrays.asList(R.id.migrationCodeEditText1, R.id.migrationCodeEditText2, R.id.migrationCodeEditText3, R.id.migrationCodeEditText4);
	}
	
	public NXPDataRestoreView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mgTokenIdList = Arrays.asList(R.id.migrationCodeEditText1, R.id.migrationCodeEditText2, R.id.migrationCodeEditText3, R.id.migrationCodeEditText4);
	}
	
	public NXPDataRestoreView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mgTokenIdList = Arrays.asList(R.id.migrationCodeEditText1, R.id.migrationCodeEditText2, R.id.migrationCodeEditText3, R.id.migrationCodeEditText4);
	}
	
	@Override
	protected void initView() {
		// Rebuilt on each initView; fields whose id is not found are skipped, so the list can hold
		// fewer than four.
		mgTokenEditTextList = new ArrayList<NXPEditText>();
		View backButton = findViewById(R.id.backBtn);
		// INVISIBLE hides the back button but keeps its space in the layout.
		if (backButton != null)
			backButton.setVisibility(View.INVISIBLE);
		
		View closeButton = findViewById(R.id.closeBtn);
		// Both buttons share one listener that tells them apart by view id.
		if (closeButton != null)
			closeButton.setOnClickListener(onSwallowClickListener);
		
		restoreButton = (Button) findViewById(R.id.dataRestoreCodeLoginBtn);
		if (restoreButton != null)
			restoreButton.setOnClickListener(onSwallowClickListener);

		titleTextView = (TextView) findViewById(R.id.title);
		descriptionTextView = (TextView) findViewById(R.id.descCode);
		
		// One filter array is shared by all fields; AllCaps turns typed "ab1c" into "AB1C", and
		// the pattern filter is given ^[a-zA-Z0-9]+$.
		InputFilter[] filters = new InputFilter[]{
			new InputFilter.LengthFilter(LENGTH_FILTER_SIZE),
			new InputFilter.AllCaps(),
			new NXPPatternFilter("^[a-zA-Z0-9]+$")
		};

		for (int i = 0; i < mgTokenIdList.size(); i++) {
			NXPEditText mgTokenEditText = (NXPEditText)findViewById(mgTokenIdList.get(i));

			if (mgTokenEditText == null) {
				NXLog.debug("mgToken TextView not found.");
				continue;
			}

			mgTokenEditText.setFilters(filters);
			mgTokenEditText.setTextWatcher(NXPDataRestoreView.this);
			mgTokenEditTextList.add(mgTokenEditText);

			// Focus goes only to the field at index 0; if that id is missing, no field takes focus
			// here.
			if (i == 0) {
				mgTokenEditText.requestFocus();
			}
		}

		errorDescriptionTextView = (TextView) findViewById(R.id.dataRestoreErrorDescription);
	}
	
	/**
	 * Replaces the filters on the fields that were found, the four-character limit included.
	 */
	public void setInputFilters(InputFilter[] filters) {
		for (EditText editText : mgTokenEditTextList) {
			editText.setFilters(filters);
		}
	}
	
	/**
	 * Joins the fields in list order: "AB12", "CD34", "EF56", "GH78" give "AB12CD34EF56GH78"; a
	 * short field adds fewer characters.
	 */
	public String getMigrationCode() {
		StringBuilder sb = new StringBuilder();
		for (EditText et : mgTokenEditTextList) {
			sb.append(et.getText());
		}
		return sb.toString();
	}
	
	public void setOnCloseButtonClickListener(View.OnClickListener closeButtonClickListener) {
		this.closeButtonClickListener = closeButtonClickListener;
	}
	
	public void setOnRestoreButtonClickListener(RestoreButtonClickListener restoreButtonClickListener) {
		this.restoreButtonClickListener = restoreButtonClickListener;
	}
	
	public void setTitle(CharSequence text) {
		if (titleTextView != null) titleTextView.setText(text);
	}
	
	public void setDescriptionText(CharSequence text) {
		if (descriptionTextView != null) descriptionTextView.setText(text);
	}
	
	public void setRestoreButtonText(CharSequence text) {
		if (restoreButton != null) restoreButton.setText(text);
	}
	
	public void setRestoreButtonEnabled(boolean enable) {
		if (restoreButton != null) restoreButton.setEnabled(enable);
	}
	
	/**
	 * Text that fails NXStringUtil.isNull is shown and the error line made visible; otherwise
	 * nothing changes.
	 */
	public void displayErrorText(String errorText) {
		if (!NXStringUtil.isNull(errorText)) {
			if (errorDescriptionTextView != null) {
				setErrorDescriptionVisibility(View.VISIBLE);
				errorDescriptionTextView.setText(errorText);
			}
		}
	}
	
	public void setErrorDescriptionVisibility(int visibility) {
		if (errorDescriptionTextView != null)
			errorDescriptionTextView.setVisibility(visibility);	
	}
	
	// Moves focus to the next field that is not yet full; enables the restore button after the last one
	private void requestNextViewFocus(View v) {
		int currentViewIndex = mgTokenEditTextList.indexOf(v);
		NXLog.debug("current TextView index:" + currentViewIndex);
		
		// A view not in the list (index -1) is ignored. Example: field 1 fills while field 2 is
		// already full and field 3 holds two characters, so the recursion skips field 2 and puts
		// the cursor at the end of field 3. When no field follows, the restore button is enabled.
		if (currentViewIndex != -1) {
			if (mgTokenEditTextList.size() > currentViewIndex + 1)
				try {
					NXPEditText mgTokenEditText = mgTokenEditTextList.get(currentViewIndex + 1);
					if (mgTokenEditText.getText().length() == LENGTH_FILTER_SIZE) {
						requestNextViewFocus(mgTokenEditText);
					} else {
						mgTokenEditText.requestFocus();
						mgTokenEditText.setSelection(mgTokenEditText.getText().length());
					}
				} catch (IndexOutOfBoundsException e) {
					// The exception is only logged, and focus and the button stay as they were.
					NXLog.error("exception:" + e.toString());
				}
			else {
				setRestoreButtonEnabled(true);
			}
		}
	}
	
	private NXClickListener onSwallowClickListener = new NXClickListener() {
		
		@Override
		protected void onSwallowClick(View v) {
			int id = v.getId();
			
			if (id == R.id.closeBtn) {
				if (closeButtonClickListener != null)
					closeButtonClickListener.onClick(v);
			} else if (id == R.id.dataRestoreCodeLoginBtn) {
				// Without a restore listener the click does nothing, and the error line stays as
				// it is.
				if (restoreButtonClickListener != null) {
					setErrorDescriptionVisibility(View.GONE);
					restoreButtonClickListener.onClickRestoreButton(v, getMigrationCode());
				}
			}
		}
	};

	/**
	 * Left empty; only afterTextChanged acts on edits.
	 */
	@Override
	public void beforeTextChanged(View v, CharSequence s, int start, int count, int after) { }

	@Override
	public void onTextChanged(View v, CharSequence s, int start, int before, int count) { }

	@Override
	public void afterTextChanged(View view, Editable s) {
		if (view instanceof TextView) {
			TextView textView = (TextView)view;
			// Any field with fewer than four characters disables restore and clears a shown error,
			// so the button comes back only when a field fills and focus moves past the last
			// field.
			if (textView.getText().length() < LENGTH_FILTER_SIZE) {
				setRestoreButtonEnabled(false);
				setErrorDescriptionVisibility(View.GONE);
			} else {
				requestNextViewFocus(view);
			}
		}
	}
	
}
