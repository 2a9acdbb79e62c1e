/*
 * Runs the restore flow behind a dialog fragment: a code typed into NXPDataRestoreView is checked
 * with NXToyValidateMGTokenRequest, the user confirms in an alert, and dataRestoreByCode then
 * sends NXToyMigrationRequest. On success it writes the returned npsn and token into the saved
 * session as a guest login. A second alert shows the outcome, and dispatchDataRestoreCallback
 * passes that result, tagged DataRestore, to resultListener. The close button and back both send a
 * RESTORE_CANCEL result through the same dispatch.
 */
package kr.co.callalin.toy.android.ui.backup;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.request.NXToyMigrationRequest;
import kr.co.callalin.npaccount.auth.request.NXToyValidateMGTokenRequest;
import kr.co.callalin.npaccount.auth.result.NXToyMigrationResult;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.backup.view.NXPDataRestoreView;
import kr.co.callalin.toy.android.ui.common.NXPFullAlertDialog;
import kr.co.callalin.toy.listener.NPListener;

public class NPDataRestoreDialog extends NPDialogBase {

	public static final String TAG = "NPDataRestoreDialog";
	public static final String KEY_TITLE = "title";
	/**
	 * Kept so that a failed validation can write its error text under the code fields.
	 */
	private NXPDataRestoreView dataRestoreView;
	/**
	 * Read from the arguments in onCreateDialog; getTitle fills it with a localized default when
	 * it is empty.
	 */
	private String title;
	/**
	 * Receives the final restore or cancel result; while it is null, results are dropped.
	 */
	private NPListener resultListener;

	/**
	 * Stores the theme and title in the arguments bundle, which onCreateDialog reads back; a null
	 * title comes back as the "" default, since Bundle.getString returns the default for a null
	 * value.
	 */
	public static NPDataRestoreDialog newInstance(Activity activity, String title) {
		NPDataRestoreDialog fragment = new NPDataRestoreDialog();
		Bundle args = new Bundle();
		args.putInt("android:theme", getToyDefaultTheme(activity));
		args.putString(KEY_TITLE, title);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog d = super.onCreateDialog(savedInstanceState);
		
		// If the base class gives no dialog, the fragment dismisses itself and returns null, so
		// the title is never read.
		if (d == null) {
			dismiss();
			return null;
		}
		
		Bundle args = getArguments();
		// DialogFragment calls onCreateDialog before onCreateView, so title is set before
		// createView passes it to the view.
		title = args.getString(KEY_TITLE, "");
		
		return d;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		dataRestoreView = createView();
		return dataRestoreView;
	}

	private NXPDataRestoreView createView() {
		NXToyLocaleManager localesManager = NXToyLocaleManager.getInstance(getActivity());
		NXPDataRestoreView restoreView =
				(NXPDataRestoreView) View.inflate(getActivity(), R.layout.nxp_data_restore_view, null);
		// Routing close through onBackPressed means closing and going back both report the same
		// cancel result.
		restoreView.setOnCloseButtonClickListener(new NXClickListener() {
			@Override
			protected void onSwallowClick(View v) {
				onBackPressed();
			}
		});
		restoreView.setOnRestoreButtonClickListener(new NXPDataRestoreView.RestoreButtonClickListener() {
			@Override
			public void onClickRestoreButton(View v, String code) {
				requestDataRestore(code);
			}
		});
		restoreView.setTitle(getTitle());
		restoreView.setDescriptionText(localesManager.getStringEx(R.string.npres_restore_description_code, ""));
		restoreView.setRestoreButtonText(localesManager.getStringEx(R.string.npres_restore, ""));
		
		return restoreView;
	}

	/**
	 * Caches the localized default in title, so later alerts reuse the same text without looking
	 * it up again.
	 */
	private String getTitle() {
		if (NXStringUtil.isNotNull(title)) {
			return title;
		} else {
			NXToyLocaleManager localesManager = NXToyLocaleManager.getInstance(getActivity());
			return title = localesManager.getStringEx(R.string.npres_data_restore_title, "");
		}
	}
	
	@Override
	public void onBackPressed() {
		NXToyLocaleManager localesManager = NXToyLocaleManager.getInstance(getActivity());
		String cancelDescription = localesManager.getStringEx(R.string.npres_cancel, "");
		// The localized cancel text is used for both text fields of the result; the dispatch
		// happens before super.onBackPressed so the listener hears of it before the dialog goes.
		NXToyResult result = new NXToyResult(NXToyErrorCode.RESTORE_CANCEL.getCode(), cancelDescription, cancelDescription);
		result.requestTag = NXToyRequestTag.DataRestore.getValue();
		dispatchDataRestoreCallback(result);
		super.onBackPressed();
	}

	public void setResultListener(NPListener resultListener) {
		this.resultListener = resultListener;
	}

	/**
	 * Validates before anything changes: a failure only shows the server's errorText in the view,
	 * and the restore dialog stays open. A success opens a confirm alert, and only its positive
	 * button starts the migration; the negative button has no listener, so cancelling leaves the
	 * code fields as they are.
	 */
	private void requestDataRestore(final String mgToken) {
		NXToyValidateMGTokenRequest request = new NXToyValidateMGTokenRequest(mgToken);
		NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {

			@Override
			public void onComplete(NXToyResult result) {
				if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
					dataRestoreView.displayErrorText(result.errorText);
				} else {
					NXToyLocaleManager localesManager = NXToyLocaleManager.getInstance(getActivity());
					String restoreDescription = localesManager.getStringEx(R.string.npres_restore_restore, "");
					String restoreButtonText = localesManager.getStringEx(R.string.npres_restore, "");
					String cancelButtonText = localesManager.getStringEx(R.string.npres_cancel, "");
					new NXPFullAlertDialog.FullBuilder(getActivity())
							.setTitle(getTitle())
							.setMessage(restoreDescription)
							.setPositiveButton(restoreButtonText, new NXClickListener() {
								@Override
								protected void onSwallowClick(View v) {
									dataRestoreByCode(mgToken, dataRestoreCallback);
								}
							})
							.setNegativeButton(cancelButtonText, null).show();
				}
			}
		});
	}

	/**
	 * Shows the outcome in a second alert: the localized success text when errorCode is SUCCESS,
	 * otherwise the server's errorText. Confirming and cancelling the alert both forward the same
	 * result and dismiss this dialog.
	 */
	private NPListener dataRestoreCallback = new NPListener() {

		@Override
		public void onResult(final NXToyResult result) {
			NXToyLocaleManager localesManager = NXToyLocaleManager.getInstance(getActivity());

			String resultMessage = result.errorCode == NXToyErrorCode.SUCCESS.getCode()
					? localesManager.getStringEx(R.string.npres_restore_restore_success, "")
					: result.errorText;
			
			String confirmButtonText = localesManager.getStringEx(R.string.confirm, "");

			new NXPFullAlertDialog.FullBuilder(getActivity())
			.setTitle(getTitle())
			.setMessage(resultMessage)
			.setPositiveButton(confirmButtonText, new NXClickListener() {
				@Override
				protected void onSwallowClick(View v) {
					dispatchDataRestoreCallback(result);
					NPDataRestoreDialog.this.dismiss();
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					dispatchDataRestoreCallback(result);
					NPDataRestoreDialog.this.dismiss();
				}
			}).show();
		}

	};

	/**
	 * The migration request is wrapped in a Runnable so it can run at once or only after a guest
	 * logout succeeds.
	 */
	private void dataRestoreByCode(final String mgToken, final NPListener listener) {
		final NPAccount npAccount = NPAccount.getInstance(getActivity());
		final NXToySessionManager sessionManager = NXToySessionManager.getInstance();
		
		final Runnable requestInterface = new Runnable() {
			@Override
			public void run() {
				NXToyMigrationRequest restoreRequest = new NXToyMigrationRequest(mgToken);
				NXToyRequestPostman.getInstance().postRequest(restoreRequest, new NXToyRequestListener() {
					@Override
					public void onComplete(NXToyResult result) {
						// On success the result is cast to NXToyMigrationResult, and the session
						// takes the new npsn, NP token and guest type before saveSession stores
						// it.
						if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
							NXToyMigrationResult migrationResult = (NXToyMigrationResult) result;
							NXToySession session = sessionManager.getSession();
							session.setNpsn(migrationResult.result.npsn);
							session.setNPToken(migrationResult.result.npToken);
							session.setType(NXToyLoginType.LoginTypeGuest.getValue());
							sessionManager.saveSession();
						}

						// The listener gets the result whether the migration succeeded or failed.
						if (listener != null)
							listener.onResult(result);
					}
				});
			}
		};
		
		// A guest session is logged out before the migration request is sent
		if (npAccount.getLoginType() == NXToyLoginType.LoginTypeGuest.getValue()) {
			npAccount.logout(new NPListener() {
				@Override
				public void onResult(NXToyResult result) {
					// A failed logout is reported to the listener as the final result, and the
					// migration request is never sent.
					if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
						if (listener != null)
							listener.onResult(result);
					} else {
						requestInterface.run();
					}
				}
			});
		} else {
			requestInterface.run();
		}
	}

	/**
	 * Overwrites requestTag with DataRestore; when no listener is set, nothing is tagged or sent.
	 */
	private void dispatchDataRestoreCallback(NXToyResult result) {
		if (resultListener != null) {
			result.requestTag = NXToyRequestTag.DataRestore.getValue();
			resultListener.onResult(result);
		}
	}

}
