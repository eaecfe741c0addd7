/*
 * Number helpers for rounding and formatting doubles and for converting pixels to scaled pixels.
 */
package com.jalrarix.sdecoration.ui.util;

import android.content.Context;

import com.jalrarix.core.constant.CorePreferences;

import java.text.DecimalFormat;

public class MathUtil {
	public static double convertDouble(double d, int dec) {
		CorePreferences.DEBUG("befor:" + d);
		// For example, 3.14159 with dec 2 scales to 314.159, rounds to 314 and divides back to
		// 3.14.
		long lg = Math.round(Math.pow(10, dec) * d);
		double t = lg / Math.pow(10, dec);
		CorePreferences.DEBUG("after:" + t);
		return t;
	}

	/**
	 * 转换数字 三位一个逗号，并保留2位小数点
	 * 
	 * @param d
	 */
	public static String d2StrWith2Dec(double d) {
		// 一位的时候 #,##0.0
		// 两位的时候 #,##0.00
		// 三位的时候 #,##0.000
		DecimalFormat decimalFormat = new DecimalFormat("#,##0.00");// 格式化设置
		return decimalFormat.format(d);
	}

	/**
	 * 转换数字 三位一个逗号，并保留dec位小数点
	 * 
	 * @param d
	 * @param dec
	 */
	public static String d2StrWith2Dec(double d, int dec) {
		String s = "#,##0";
		if (dec > 0) {
			// Builds one zero per decimal place after the point, so dec 3 gives #,##0.000, and dec
			// 0 or less gives no fraction part.
			for (int i = 0; i < dec; i++) {
				if (i == 0) {
					s = s + ".";
				}
				s = s + "0";
			}
		}
		DecimalFormat decimalFormat = new DecimalFormat(s);// 格式化设置
		return decimalFormat.format(d);
	}

	/**
	 * 将px值转换为sp值，保证文字大小不变
	 * 
	 * @param pxValue
	 */
	public static int px2sp(Context context, float pxValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;  
	    // Adding 0.5 before truncation rounds to the nearest whole number; 30 px at scaledDensity
	    // 1.5 gives 20.
	    return (int) (pxValue / fontScale + 0.5f);  
	}
}
