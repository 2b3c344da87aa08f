/*
 * Formats a count of seconds as zero-padded minutes and seconds separated by " : ", so 125 gives
 * "02 : 05".
 */
package com.tortador.common.utils;

public class TimeUtil {
    public static String getTimeStrFromSeconds(int timeInSec){
        // Minutes are not capped or split into hours, so 6000 gives "100 : 00".
        int minute = timeInSec/60;
        int second = timeInSec%60;
        
    	String minStr = "";
    	String secStr = "";
        
    	if(String.valueOf(minute).length() == 1)
    	{
    		minStr = "0"+minute;
    	}
    	else
    	{
    		minStr = minute+"";
    	}
    	
    	if(String.valueOf(second).length() == 1)
    	{
    		secStr = "0"+second;
    	}
    	else
    	{
    		secStr = second+"";
    	}
    	
    	return minStr+" : "+secStr;
    }   
}
