package com.valnofen.warningmonitor.util;

import com.valnofen.warningmonitor.R;

import java.util.Calendar;
import java.util.Date;

public class MyUtil {
	/**
	 * Minute of the hour, 0 to 59, in the default time zone.
	 */
	public static int getTimeMinute(long time){
		Calendar ca = Calendar.getInstance();
	    ca.setTimeInMillis(time);
	    return ca.get(Calendar.MINUTE);
	}

	/**
	 * Takes a 1-based month and gives midnight local time. The Date constructor wants year minus
	 * 1900 and a 0-based month.
	 */
	public static long getLongTime(int year,int month,int date){
		Date sd = new Date(year-1900, month-1, date);
		long time=sd.getTime();
		return time;
	}
	/**
	 * Removes all whitespace and percent-encodes quotes and braces. A null argument throws
	 * NullPointerException.
	 */
	public static String clearCharactor(String oldStr) {
		return oldStr.toString().replace("\"", "%22").replaceAll("\\s*", "")
				.replace("{", "%7b").replace("}", "%7d");
	}

	/**
	 * Truncates toward zero to wei decimals: 3.14159 with wei 2 gives 314, then 3.14. Large
	 * products overflow int.
	 */
	public static float numberToNumber(float number, int wei) {
		int w = (int) Math.pow(10, wei);
		number = (int) (number * w);
		float f = number / w;
		return f;
	}
	/**
	 * Codes 1 to 7 map to icons; any other code returns 0.
	 */
	public static int getTemplateIcon(int noti) {
		int temp=0;
		if(noti==1){
			temp=R.drawable.drw_2_select_user_baobao;
		}else if(noti==2){
			temp=R.drawable.drw_2_select_user_baobaoma;
		}else if(noti==3){
			temp=R.drawable.drw_2_select_user_baobaoba;
		}else if(noti==4){
			temp=R.drawable.drw_2_select_user_yeye;
		}else if(noti==5){
			temp=R.drawable.drw_2_select_user_nainai;
		}else if(noti==6){
			temp=R.drawable.drw_2_select_user_waigong;
		}else if(noti==7){
			temp=R.drawable.drw_2_select_user_waipo;
		}
		return temp;
	}
	/**
	 * 判断字符是否为中文
	 * 
	 */
	public static boolean isChinese(char c) {
		// Also counts CJK and general punctuation and full-width forms. A single char cannot fall
		// in Extension B, so that test never matches.
		Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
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
