package com.alibaba.platform.buc.sso.common.tool;

import java.util.regex.Pattern;

/**
 * 通配符与正则匹配工具
 */
public class RegexUtil {

    /**
     * Each input is a wildcard: '*' stands for any run of characters, everything else for itself.
     * A null input array gives null.
     */
    public static Pattern[] compilePatterns(String[] inputs) {
        if (inputs == null) {
            return null;
        }
        Pattern[] patterns = new Pattern[inputs.length];
        for (int i = 0; i < inputs.length; i++) {
            StringBuilder regex = new StringBuilder();
            for (String part : inputs[i].split("\\*", -1)) {
                if (regex.length() > 0) {
                    regex.append(".*");
                }
                regex.append(Pattern.quote(part));
            }
            patterns[i] = Pattern.compile(regex.toString());
        }
        return patterns;
    }

    /**
     * The whole text must match the wildcard.
     */
    public static boolean isWildCardMatched(String text, Pattern pattern) {
        return text != null && pattern != null && pattern.matcher(text).matches();
    }

    /**
     * True when any of the wildcards matches the whole text; null patterns match nothing.
     */
    public static boolean isMatched(Pattern[] patterns, String text) {
        if (patterns != null) {
            for (Pattern pattern : patterns) {
                if (isWildCardMatched(text, pattern)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when the regex is found in the text; anchor it with ^ and $ to match the whole text.
     */
    public static boolean isMatched(String text, String regex) {
        return text != null && Pattern.compile(regex).matcher(text).find();
    }
}
