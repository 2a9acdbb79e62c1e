/*
 * Reformats an EditText after each edit by stripping the separator and all spaces, then inserting
 * the separator after every splitCount characters and passing the result to an optional listener.
 * The rewrite runs in a Runnable posted to the EditText, and it detaches this watcher and the
 * input filters while it edits the text.
 */
package kr.co.callalin.toy.android.ui.util;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;

import com.callalin.core.log.NXLog;

import java.lang.ref.WeakReference;

/** 
* NXPAutoSpliterTextWatcher.java  
* Description: EditText에 구분기호를 자동으로 삽입해 주는 기능을 구현한 TextWatcher
*/
public class NXPAutoSpliterTextWatcher implements TextWatcher {
	public enum SpliterChar{
		En_dash("-"),
		Wide_En_dash(" - "),
		Asterisk("*"),
		BrokenBar("|");
		private String spliterCharacter;
		SpliterChar(String spliterCharacter){
			this.spliterCharacter = spliterCharacter;
		}
		@Override
		public String toString() {
			return spliterCharacter;
		}
	}
	public interface NXPAutoSpliterListener{
		public abstract void onAfterChanged(String maskedString);
	}
	/**
	 * Held weakly so the watcher does not keep the EditText alive; once it is collected,
	 * afterTextChanged only logs.
	 */
	private WeakReference<EditText> owner; 
	private SpliterChar spliter;
	private int splitCount;
	private NXPAutoSpliterListener autoSpliterListener;
	public NXPAutoSpliterTextWatcher(EditText owner, SpliterChar spliter, int splitCount, NXPAutoSpliterListener listener) {
		this.owner = new WeakReference<EditText>(owner);
		this.spliter = spliter;
		this.splitCount = splitCount;
		// A negative count becomes 0, which turns off separator insertion.
		if(this.splitCount < 0)
			this.splitCount = 0;
		this.autoSpliterListener = listener;
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	
	@Override
	public void afterTextChanged(final Editable s) {
		final EditText editText = owner.get();
		if(editText == null){
			NXLog.debug("Owner EditText is null");
			return;
		}
		editText.post(new Runnable() {
			@Override
			public void run() {
				NXLog.debug("before str:" + s.toString());
				// Without this removal, the clear and insert calls below would fire this watcher
				// again.
				editText.removeTextChangedListener(NXPAutoSpliterTextWatcher.this);
				InputFilter[] prevFilters = editText.getFilters();
				// Clearing the filters lets inserted separators through; the saved filters are put
				// back afterwards.
				editText.setFilters(new InputFilter[0]);
				
				String _spliter = spliter.toString();
				// The separator is trimmed, so Wide_En_dash removes only "-", and the spaces are
				// removed separately.
				String removedSpliterString = s.toString().replace(_spliter.trim(), "").replace(" ", "");
				/** space 제거 로직 */
				s.clear();
				CharSequence resultCS = s.append(removedSpliterString);
				/** splitCount가 0인 경우 구분기호를 삽입하지 않는다 */
				int startIndex = splitCount;
				int gap = splitCount + _spliter.length();
				// resultCS is s itself, so its length grows with each insert: with a count of 3
				// and "-", "1234567" becomes "123-456-7", and "123456" becomes "123-456" with no
				// trailing separator.
				while(splitCount > 0 && resultCS.length() > startIndex){
					s.insert(startIndex, _spliter);
					startIndex +=  gap;
				}
				editText.setFilters(prevFilters);
				editText.addTextChangedListener(NXPAutoSpliterTextWatcher.this);
				if(autoSpliterListener != null)
					autoSpliterListener.onAfterChanged(s.toString());
			}
		});
	}
}
