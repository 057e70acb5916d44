/*
 * Tests, ignoring case, whether a keyword fuzzily matches a text. Keyword characters must appear
 * in order in the text, and a Latin keyword letter may also match letters of a Chinese character's
 * toneless pinyin. The cursor j marks where the next search starts, so matches only move forward.
 * A null argument throws at toLowerCase, and an empty keyword matches any text.
 */
package com.fr;

import com.fr.stable.pinyin.PinyinFormat;
import com.fr.stable.pinyin.PinyinHelper;

public class MatchHelper {
    public static boolean isMatch(String param, String keyWord) {
        param = param.toLowerCase();
        keyWord = keyWord.toLowerCase();
        int paramLen = param.length();
        int keyWordLen = keyWord.length();
        int j = 0;
        for (int keyIndex = 0; keyIndex < keyWordLen; keyIndex++) {
            char keyChar = keyWord.charAt(keyIndex);
            if (PinyinHelper.isChinese(keyChar)) {
                // A Chinese keyword character can only match the same character literally,
                // searched from j onward.
                int i = j;
                for (; i < paramLen; i++) {
                    if (keyChar == param.charAt(i)) {
                        j = i + 1;
                        break;
                    }
                }
                //遍历完仍然没有找到能匹配上的返回false
                if (i >= paramLen) {
                    return false;
                }
            } else {
                int i = j;
                for (; i < paramLen; i++) {
                    char paramChar = param.charAt(i);
                    if (keyChar == paramChar) {
                        j = i + 1;
                        break;
                    } else {
                        // When the text character differs, the first toneless pinyin reading of
                        // that character is scanned. Each equal letter consumes a keyword letter.
                        // For example, with keyword "zg" against "中", the reading "zhong" consumes
                        // z and then g, and the method returns true in this loop.
                        String[] pinyinString = PinyinHelper.convertToPinyinArray(paramChar, PinyinFormat.WITHOUT_TONE);
                        if (pinyinString != null) {
                            String py = pinyinString[0];
                            int pyLength = py.length();
                            for (int pyIndex = 0; pyIndex < pyLength; pyIndex++) {
                                //匹配到该字拼音中的字母
                                if (keyChar == py.charAt(pyIndex)) {
                                    //移到下一个keyWord, 判断keyIndex+1是不是超出范围
                                    keyIndex++;
                                    if (keyIndex >= keyWordLen) {
                                        return true;
                                    }
                                    keyChar = keyWord.charAt(keyIndex);
                                }
                            }
                        }
                    }
                }
                //遍历完仍然没有找到能匹配上的返回false
                if (i >= paramLen) {
                    // Reached when no character from j onward matched and pinyin did not finish
                    // the keyword, even if pinyin consumed part of it.
                    return false;
                }
            }
        }
        return true;
    }
}
