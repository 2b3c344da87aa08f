/*
 * Strips or adds one pair of surrounding double quotes, logging the first and last characters it
 * checks along the way.
 */
package com.tortador.mr100.util;

import android.util.Log;

public class QuoteUtil {
    /**
     * 去除引号
     * @param string string
     * @return string
     */
    public static String removeQuotes(String string){
        String result = string;
        // Strings shorter than two characters come back unchanged; "\"abc\"" becomes abc, but
        // "\"abc" stays as is because both ends must be quotes.
        if(result.length()>=2){
            Log.e("SubstringUtil",result.substring(result.length()-1,result.length()));
            Log.d("SubstringUtil",result.substring(0,1));
            if(result.substring(0,1).equals("\"")&&
                    result.substring(result.length()-1,result.length()).equals("\"")){
                Log.d("SubstringUtil","substring:"+result);
                result = result.substring(1,result.length()-1);
            }
            Log.i("SubstringUtil",result);
        }
        return result;
    }
    /**
     * 添加引号
     * @param string string
     * @return string
     */
    public static String addQuotes(String string){
        String result = string;
        if(result.length()>=2){
            Log.e("SubstringUtil",result.substring(result.length()-1,result.length()));
            Log.d("SubstringUtil",result.substring(0,1));
            // Quotes are added only when neither end already has one: abc becomes "\"abc\"", while
            // "\"abc" and "abc\"" are returned unchanged.
            if(!result.substring(0,1).equals("\"")&&
                    !result.substring(result.length()-1,result.length()).equals("\"")){
                Log.d("SubstringUtil","substring:"+result);
                result = "\""+result+"\"";
            }
            Log.i("SubstringUtil",result);
        }else{
            // Empty and one-character strings are always wrapped, so "" becomes "\"\"" and a
            // becomes "\"a\"".
            result = "\""+result+"\"";
        }
        return result;
    }

}
