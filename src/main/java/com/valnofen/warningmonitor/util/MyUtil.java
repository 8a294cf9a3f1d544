/*
 * Separate static helpers: time conversion with Calendar and Date, escaping of quotes and braces,
 * decimal truncation, mapping a template id to a drawable, and checking whether a character falls
 * in a CJK or punctuation Unicode block.
 */
package com.valnofen.warningmonitor.util;

import com.valnofen.warningmonitor.R;

import java.util.Calendar;
import java.util.Date;

public class MyUtil {
	/**
	 * Returns the minute within the hour, 0 to 59, in the default time zone.
	 */
	public static int getTimeMinute(long time){
		Calendar ca = Calendar.getInstance();
	    ca.setTimeInMillis(time);
	    return ca.get(Calendar.MINUTE);
	}

	public static long getLongTime(int year,int month,int date){
		// The Date constructor takes the year minus 1900 and a 0-based month, so a month of 1
		// becomes 0. The result is local midnight in milliseconds.
		Date sd = new Date(year-1900, month-1, date);
		return sd.getTime();
	}
	public static String clearCharactor(String oldStr) {
		// Quotes become %22, all whitespace is removed and braces become %7b and %7d. For example,
		// {"a b"} becomes %7b%22ab%22%7d.
		return oldStr.toString().replace("\"", "%22").replaceAll("\\s*", "")
				.replace("{", "%7b").replace("}", "%7d");
	}

	/**
	 * Truncates toward zero to the given decimal digits: 3.14159 with 2 digits gives 314, then
	 * 3.14. Large products overflow int.
	 */
	public static float numberToNumber(float number, int digits) {
		int w = (int) Math.pow(10, digits);
		number = (int) (number * w);
		return number / w;
	}
	/**
	 * Ids 1 to 7 map to icons, and any other id returns 0.
	 */
	public static int getTemplateIcon(int templateId) {
		int icon=0;
		if(templateId==1){
			icon=R.drawable.drw_2_select_user_baobao;
		}else if(templateId==2){
			icon=R.drawable.drw_2_select_user_baobaoma;
		}else if(templateId==3){
			icon=R.drawable.drw_2_select_user_baobaoba;
		}else if(templateId==4){
			icon=R.drawable.drw_2_select_user_yeye;
		}else if(templateId==5){
			icon=R.drawable.drw_2_select_user_nainai;
		}else if(templateId==6){
			icon=R.drawable.drw_2_select_user_waigong;
		}else if(templateId==7){
			icon=R.drawable.drw_2_select_user_waipo;
		}
		return icon;
	}
	/**
	 * 判断字符是否为中文
	 * 
	 */
	public static boolean isChinese(char c) {
		Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
		// The general punctuation and halfwidth/fullwidth blocks also count, so an em dash or a
		// fullwidth Latin letter returns true as well.
		if (ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
				|| ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
				|| ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
				|| ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
				|| ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
				|| ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
				|| ub == Character.UnicodeBlock.GENERAL_PUNCTUATION) {
			return true;
		}
		return false;
	}

}
