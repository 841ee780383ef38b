/*
 * Formats numbers and text for display. An instance keeps a DecimalFormat pattern and one value,
 * which formatDouble or formatLong prints. The static helpers turn byte counts into KB, seconds
 * into clock text, and do plain text replacement.
 */
package unlimited.net;

import java.text.DecimalFormat;

public class SizeFormatter {
	
	private DecimalFormat df;
	private String pattern;
	private double doubleValue;
	private long longValue;

	public SizeFormatter(){
		super();
	}

	public SizeFormatter(String pattern, double doubleValue){
		super();
		df = new DecimalFormat();
		this.pattern=pattern;
		this.doubleValue=doubleValue;
		df.applyPattern(pattern);
	}

	public SizeFormatter(String pattern, long longValue){
		super();
		df = new DecimalFormat();
		this.pattern=pattern;
		this.longValue=longValue;
		df.applyPattern(pattern);
	}

	public String formatDouble(){
		return df.format(doubleValue);
	}

	public String formatLong(){
		return df.format(longValue);
	}


	/**
	 * A non-numeric string such as "abc" is caught and gives "".
	 */
	public static String parseSize(String sizeStr){
		String defaultVal="";
		try {
			//Assume input of long
			long size = Long.parseLong(sizeStr);
			defaultVal = formatSizeKB(size);
		}catch (Exception e){
		}
		return defaultVal;
	}


	public static String formatSizeKB(long size){
		String text="";
		// Integer division truncates: 1536 gives 1 KB, and 500 gives 0, which is then raised to 1
		// KB.
		size = size/1024L;
		if (size==0)size=1L; //At least 1 KB
		text = new DecimalFormat().format(size);
		text+=" KB";
		return text;
	}

	public static String padLeft(int value, int padLength){
		String theString = ""+value;
		while (theString.length()<padLength){
			theString = "0" + theString;
		}
		return theString;
	}

	/**
	 * 3725 gives 62 minutes and 5 seconds, then 1 hour and 2 minutes, so "1:02:05"; 125 gives
	 * "2:05".
	 */
	public static String formatDuration(int seconds){
		String retString="";
		int minutes = seconds / 60; //minutes
		seconds = seconds % 60;
		int hours = minutes / 60; //hours
		minutes = minutes % 60;
		if (hours==0) retString= minutes+":" + padLeft(seconds,2);
		if (hours>0) retString= hours+":"+padLeft(minutes,2)+":"+padLeft(seconds,2);
		return retString;
	}

	public static String replaceAll(String origStr,String findStr, String changeTo){
		int from;
		int found=0;
		String temp="";
		int gap = findStr.length() - changeTo.length();
		while ((found=origStr.indexOf(findStr,found)) != -1){
			temp += origStr.substring(0,found);
			temp += changeTo;
			from = found+findStr.length();
			origStr = temp+origStr.substring(from,origStr.length());
			// Moves the search past the inserted text in the rebuilt string: for "aXb" with "X" to
			// "YY", from is 2 and gap is -1, so the search resumes at 3 in "aYYb".
			found=from-gap;
			temp="";
		}
		return origStr;
	}
}
