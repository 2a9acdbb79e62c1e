package kr.co.callalin.toy.android.ui.util;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.callalin.core.log.NXLog;

import java.util.ArrayList;
import java.util.List;

/** 
* NXPUIBackupUtil.java  
* Description: UI 백업 및 복원을 위한 유틸 클래스
*/
public class NXPUIBackupUtil {
	public static class ViewData{
		int resouceId;
		boolean enabled;
		int visibillity;
		CharSequence text;
		boolean isChecked;
	}
	
	/**
	 * 대화상자에서 지정된 리소스 ID의 뷰 상태를 저장하는 백업함수
	 * @param dialog 대화상자
	 * @param resourceIds 저장할 뷰의 리소스 ID 목록
	 * @return 저장된 데이터 목록
	 */
	public static List<ViewData> backupViewDataFromDialog(Dialog dialog, List<Integer> resourceIds){
		List<ViewData> resultList = new ArrayList<ViewData>();
		// Null arguments yield an empty list, never null.
		if(dialog == null || resourceIds == null)
			return resultList;
		View targetView = null;
		ViewData viewData = null;
		for(int currId : resourceIds){
			targetView = dialog.findViewById(currId);
			if(targetView == null){
				NXLog.debug("In getViewDataFromDialog, resouceId [" + currId + "]  not found");
				// Missing IDs are skipped, so the list can be shorter than resourceIds. Its order
				// follows resourceIds.
				continue;
			}
			viewData = new ViewData();
			viewData.resouceId = currId;
			viewData.enabled = targetView.isEnabled();
			viewData.visibillity = targetView.getVisibility();
			if(targetView instanceof TextView){
				// A copy, since an edit field's text is a live Editable that later typing would change.
				viewData.text = TextUtils.stringOrSpannedString(((TextView)targetView).getText());
			}
			// CompoundButton extends TextView, so checkable views store both their text and their
			// checked state.
			if(targetView instanceof CompoundButton){
				viewData.isChecked = ((CompoundButton)targetView).isChecked(); 
			}
			resultList.add(viewData);
		}
		return resultList;
	}
	/**
	 * 저장된 뷰 데이터를 대화상자에 적용하는 복원함수
	 * @param dialog 대화상자
	 * @param viewDataList 저장되어 있는 데이터 목록
	 */
	public static void restoreViewDataToDialog(Dialog dialog, List<ViewData> viewDataList){
		if(dialog == null || viewDataList == null)
			return;
		View targetView = null;
		for(ViewData viewData : viewDataList){
			// Views are looked up by ID in the given dialog, so it can be a new dialog built from
			// the same layout.
			targetView = dialog.findViewById(viewData.resouceId);
			if(targetView == null){
				NXLog.debug("In restoreViewDataToDialog, resouceId [" + viewData.resouceId + "]  not found");
				continue;
			}
			targetView.setEnabled(viewData.enabled);
			targetView.setVisibility(viewData.visibillity);
			if(targetView instanceof TextView){
				((TextView)targetView).setText(viewData.text);
			}
			// setChecked can notify checked-change listeners while the dialog is being restored.
			if(targetView instanceof CompoundButton){
				((CompoundButton)targetView).setChecked(viewData.isChecked); 
			}	
		}
	}

}
