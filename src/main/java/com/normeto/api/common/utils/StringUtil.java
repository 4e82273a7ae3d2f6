/*
 * Removes every whitespace, asterisk and pipe character; for example, "a *b|c" becomes "abc".
 */
package com.normeto.api.common.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

    /**
     * 去除空白字符以及*、|字符
     */
    public static String replaceSpChar(String str) {
        String regEx = "[\\s*|\\t|\\r|\\n]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);

        return m.replaceAll("").trim();
    }

}
