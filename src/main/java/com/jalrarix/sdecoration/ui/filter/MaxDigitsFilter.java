package com.jalrarix.sdecoration.ui.filter;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Caps typed integers at max; a lone leading zero in an empty field and anything that does not
 * parse as an int are refused.
 */
public class MaxDigitsFilter implements InputFilter{
	private int max;  
    public MaxDigitsFilter(int max) {  
        this.max = max;  
    } 
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		String result = null;
		if("0".equals(source.toString()) && "".equals(dest.toString())){
			result="";
		}else{
			// input that is not a valid number is rejected
			result="";
			try {  
				int input = Integer.parseInt(dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length()));
				// Returning null accepts the edit unchanged; an empty string drops it. The check
				// reads the text as the edit leaves it.
				result = input > max ? "" : null;
	        } catch (NumberFormatException nfe) { }  
		}
		return result;
	}
	 
}
