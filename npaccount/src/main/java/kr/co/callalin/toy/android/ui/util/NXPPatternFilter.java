package kr.co.callalin.toy.android.ui.util;

import android.text.InputFilter;
import android.text.Spanned;

import com.callalin.core.log.NXLog;
import com.callalin.core.util.NXStringUtil;

import java.util.regex.Pattern;

public class NXPPatternFilter implements InputFilter {
	private String patternString;
	public NXPPatternFilter(String patternString) {
		this.patternString = patternString;
	}
	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dStart, int dend) {
		/** description: 정규식을 통과한 문자에 대해서만 결과가 나오며 정규식에 미매치된 문자의 경우 공백으로 처리한다. */
		CharSequence resultCharSequence = null;
		// With no pattern, every input is rejected.
		if(NXStringUtil.isNull(this.patternString)){
			NXLog.debug("patternString is null");
			resultCharSequence = "";
		} else {
			NXLog.debug("In filter, source:" + source + " start:" + start + "  end:" + end + "  dest:" + dest + "  dStart:" + dStart + "  dend:" + dend ); 
			// The pattern is recompiled on every call.
			Pattern pattern = Pattern.compile(this.patternString);              
			// matches() tests the whole inserted text against the pattern, not one character at a
			// time.
			if(pattern.matcher(source).matches()) {                         
				if(dStart != dend || dStart == 0 || dStart == dend) {
					resultCharSequence = source;
				} else {
					resultCharSequence = String.valueOf(source.charAt(source.length() - 1));
				}                 
			} else {     
				NXLog.debug("not matched source:" + source + "  dest:" + dest + "  dStart:" + dStart + "  dend:" + dend ); 
				// Returning "" rejects the input. A failed match that replaces a selection keeps
				// the source minus its last character, when that part passes the pattern.
				if(source.length() == 0)
					resultCharSequence = "";
				else if(dend - dStart > 0 && pattern.matcher(source.subSequence(0, source.length()-1)).matches()){
					resultCharSequence = source.subSequence(0, source.length()-1); 
				}
				else 
					resultCharSequence = "";
			}
		}
		return resultCharSequence;
	} 
}
