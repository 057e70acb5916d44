/*
 * Lays out text in vertical columns and returns it as the horizontal lines that are drawn row by
 * row. process maps vertical symbols and turns half-width characters full-width. It then builds
 * columns, either wrapped to the available height or as one unbroken column. Column length is
 * shared through numRow[0], which the builders raise and lower and verticalToHorizontal uses as
 * the number of output lines. The last step transposes the columns, reading them left to right or
 * right to left by the style's text direction.
 */
package com.fr.report.fun.impl;

import com.fr.base.GraphHelper;
import com.fr.base.Style;
import com.fr.locale.InterProviderFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.unit.PT;

import java.awt.Font;
import java.awt.FontMetrics;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"ALL"})
public class DefaultVerticalTextProcessor extends AbstractVerticalTextProcessor {

    // Pixel width compared with FontMetrics.charWidth; a character exactly this wide gets one
    // extra half-width space in its output row.
    private static int ONECHARACTERLEN = 6;
    private static final char SBC_SPACE = '　';
    private static final char DBC_SPACE = ' ';
    // Exclusive upper bound of the ASCII range that half2Full shifts; DBC_SPACE is the exclusive
    // lower bound.
    private static final char DBC_CHAR_END = '\u007F';
    // Offset between an ASCII character and its full-width form, e.g. 'A' (0x41) + 65248 = 0xFF21.
    private static final int CONVERT_STEP = 65248;

    public DefaultVerticalTextProcessor() {
    }

    @Override
    public String[] getComboxOption() {
        return new String[]{
                InterProviderFactory.getProvider().getLocText("Fine-Core_Vertical_LeftToRight"),
                InterProviderFactory.getProvider().getLocText("Fine-Core_Vertical_RightToLeft")};
    }

    /**
     * 返回文本的换行
     * <p/>
     * 横向文本通过文本和文本宽度，转成换行的数组。
     * <p/>
     * text：要换行的文本
     * <p/>
     * style：横向文本的style
     * <p/>
     * font：默认为空，为空就从style中取字体信息
     * <p/>
     * pgWidth：横向文本的宽度
     * <p/>
     * pgHeight：横向文本的高度
     * <p/>
     * resolution：dpi
     */
    @Override
    public String[] process(String text, Style style, Font font, double pgWidth, double pgHeight, int resolution) {
        // A font passed in by the caller wins; otherwise the style's font drives all measurements.
        if (font == null) {
            font = style.getFRFont();
        }

        String textString = text;
        List lineTextList = new ArrayList();
        String[] result;
        // Null or empty text yields an empty array before any layout work.
        if (textString == null || textString.length() <= 0) {
            return ArrayUtils.EMPTY_STRING_ARRAY;
        }
        //Desinger中存在角度的情况
        if (style.getRotation() != 0) {
            // The whole text is returned as one element, with no symbol mapping, width change or
            // splitting.
            result = new String[1];
            lineTextList.add(textString);
            result[0] = textString;
            return result;
        }

        String textAfterConvert = textString;
        //半角字符转全角
        textAfterConvert = half2Full(SymbolConverter.convertVerticalSymbol(style, textAfterConvert));

        int maxCharacterNum = 0;
        List verticalTextList = new ArrayList();
        FontMetrics metrics = GraphHelper.getFontMetrics(font);
        int fontHeight = metrics.getHeight();
        int textStyle = style.getTextStyle();
        int align = style.getVerticalAlignment();

        // One-element out parameter: numRow[0] starts at 0 and ends as the number of rows to emit.
        int[] numRow = new int[2];
        numRow[0] = maxCharacterNum;
        //换行
        if (textStyle == Style.TEXTSTYLE_WRAPTEXT) {
            lineTextListWrapText(verticalTextList, align, textAfterConvert, pgWidth, numRow, fontHeight, style, resolution);
        } else {
            lineTextListNotWrapText(verticalTextList, textAfterConvert, numRow);
        }
        verticalToHorizontal(verticalTextList, lineTextList, metrics, numRow, style);
        result = new String[lineTextList.size()];
        lineTextList.toArray(result);
        return result;
    }


    // Builds columns whose character count fits in pgWidth, which serves as the column height
    // here, with each character taking spacing pixels. Example: pgWidth 40 and spacing 14 give
    // maxTextNum (int) 40 / 14 = 2. The third character raises currentAddedNum to 42 > 40, so the
    // first two form a column and the third starts the next one.
    private static void lineTextListWrapText(List verticalTextList, int align, String textAfterConvert, double pgWidth, int[] numRow, int fontHeight, Style style, int resolution) {
        char oneCharacter;
        int oneTextNum = 0;
        double totalHeight = pgWidth;
        //字体高度加上段前、段后和行间距
        int spacing = (int) (fontHeight + PT.pt2pix(style.getSpacingBefore(), resolution) + PT.pt2pix(style.getSpacingAfter(), resolution) + PT.pt2pix(style.getLineSpacing(), resolution));
        //一排能排多少字
        int maxTextNum = (int) totalHeight / spacing;
        int currentAddedNum = 0;
        //是否是开头
        boolean isHead = true;
        StringBuffer verTextBuf = new StringBuffer();

        for (int i = 0; i < textAfterConvert.length(); i++) {
            oneCharacter = textAfterConvert.charAt(i);
            //开头之后的空格忽略
            if (oneCharacter == DBC_SPACE && !isHead) {
                continue;
            } else if (oneCharacter == '\n') {
                // A newline closes the current column, even an empty one, and restarts the height
                // count; numRow[0] is left as it is.
                verticalTextList.add(verTextBuf.toString());
                verTextBuf.delete(0, verTextBuf.length());
                currentAddedNum = 0;
                oneTextNum = 0;
            } else {
                if (oneCharacter != DBC_SPACE) {
                    //不是空格或者\n 之后就不是开头了
                    isHead = false;
                }

                if (oneCharacter == '\\' && i + 1 < textAfterConvert.length() && textAfterConvert.charAt(i + 1) == 'n') {
                    i++;
                    verticalTextList.add(verTextBuf.toString());
                    verTextBuf.delete(0, verTextBuf.length());
                    currentAddedNum = 0;
                    oneTextNum++;
                    numRow[0] = Math.max(numRow[0], oneTextNum);
                    oneTextNum = 0;
                } else {
                    verTextBuf.append(oneCharacter);
                    currentAddedNum = currentAddedNum + spacing;
                    oneTextNum++;
                    numRow[0] = Math.max(numRow[0], oneTextNum);
                    // This character overflowed the column: everything before it is stored, the
                    // buffer keeps only this character, and the count restarts at one slot.
                    if (currentAddedNum > totalHeight) {
                        verticalTextList.add(verTextBuf.substring(0, verTextBuf.length() - 1));
                        verTextBuf.delete(0, verTextBuf.length() - 1);
                        currentAddedNum = spacing;
                        /*
                         * 如果出现每行字数不一样，则取最短的
                         */
                        numRow[0] = Math.min(numRow[0], oneTextNum - 1);
                        // Counting restarts at 1 for the carried-over character; in the example
                        // above numRow[0] becomes min(3, 2) = 2.
                        oneTextNum = 1;
                    }
                }
            }
        }

        //加入最后一段
        addLastVerticalText(verticalTextList, verTextBuf, maxTextNum, align);
    }


    /**
     * 将底部text，不满一排的竖向文字进行对齐。然后加入所有竖向文字数组中。
     */
    private static void addLastVerticalText(List verList, StringBuffer verTextBuf, int maxTextNum, int align) {
        String verText;
        if (verList.isEmpty()) {
            //只有一排，不做对齐
            verText = verTextBuf.toString();
            verList.add(verText);
        } else {
            // Earlier columns exist, so the last one is padded to maxTextNum to line up with the
            // full ones.
            verticalTextListAddLastString(verList, verTextBuf.toString(), maxTextNum, align);
        }

    }

    // Pads verText with full-width spaces up to maxTextNum. Align 0 centres it with the smaller
    // half above, 1 puts the text at the top and 3 at the bottom. Example: maxTextNum 5 and "ab"
    // with align 0 give differenceNum 3, leftNum 1 and rightNum 2, so one space, ab, then two
    // spaces. A differenceNum of zero or less adds no padding.
    private static void verticalTextListAddLastString(List verList, String verText, int maxTextNum, int align) {
        int differenceNum = maxTextNum - verText.length();
        StringBuffer subTextBuf = new StringBuffer();
        if (align == 0) {
            int leftNum = differenceNum / 2;
            int rightNum = differenceNum - leftNum;
            for (int i = 0; i < leftNum; i++) {
                subTextBuf.append(SBC_SPACE);
            }
            subTextBuf.append(verText);
            for (int i = 0; i < rightNum; i++) {
                subTextBuf.append(SBC_SPACE);
            }
            verList.add(subTextBuf.toString());

        } else if (align == 1) {
            int rightNum = differenceNum;
            subTextBuf.append(verText);
            for (int i = 0; i < rightNum; i++) {
                subTextBuf.append(SBC_SPACE);
            }
            verList.add(subTextBuf.toString());

        } else if (align == 3) {
            int leftNum = differenceNum;
            for (int i = 0; i < leftNum; i++) {
                subTextBuf.append(SBC_SPACE);
            }
            subTextBuf.append(verText);
            verList.add(subTextBuf.toString());
        }
    }


    /**
     * 不折行时把文本合成一竖排
     */
    private static void lineTextListNotWrapText(List verticalTextList, String configTextString, int[] maxNumRow) {
        //把文本转成每行字的集合
        StringBuffer lineTextListBuffer = new StringBuffer();
        // Every character except newlines and a backslash followed by n goes into one column and
        // is counted in maxNumRow[0], so the output has one line per kept character.
        for (int i = 0; i < configTextString.length(); i++) {
            if (i < configTextString.length()) {
                char oneCharacter = configTextString.charAt(i);

                //不折行，换行符忽略
                if (oneCharacter == '\n') {
                } else {
                    if (oneCharacter == '\\') {
                        if (i + 1 < configTextString.length() && configTextString.charAt(i + 1) == 'n') {
                            i++;
                        } else {
                            lineTextListBuffer.append(oneCharacter);
                            maxNumRow[0]++;
                        }
                    } else {
                        lineTextListBuffer.append(oneCharacter);
                        maxNumRow[0]++;
                    }

                }
            }
        }
        verticalTextList.add(lineTextListBuffer.toString());
        lineTextListBuffer.delete(0, lineTextListBuffer.length());
    }

    /**
     * 将传入的竖多行竖向文字转为横排的字符串组
     */
    private static void verticalToHorizontal(List verListParam, List textList, FontMetrics metrics, int[] maxNumRow, Style sty) {
        String verText;
        char oneCharacter;
        // Row i takes character i from each column, and a column shorter than that contributes two
        // half-width spaces. Example with columns "ab" and "c", where no character measures
        // ONECHARACTERLEN: direction 1 gives "ac", then "b" plus two spaces. Other directions read
        // the columns backwards and give "ca", then two spaces plus "b".
        for (int i = 0; i < maxNumRow[0]; i++) {
            StringBuffer lineTextBuf = new StringBuffer();
            if (sty.getTextDirection() == 1) {
                for (int j = 0; j < verListParam.size(); j++) {
                    if (((String) verListParam.get(j)).length() > i) {
                        verText = (String) verListParam.get(j);
                        oneCharacter = verText.charAt(i);
                        lineTextBuf.append(oneCharacter);
                        if (metrics.charWidth(oneCharacter) == ONECHARACTERLEN) {
                            lineTextBuf.append(DBC_SPACE);
                        }
                    } else {
                        lineTextBuf.append(DBC_SPACE);
                        lineTextBuf.append(DBC_SPACE);
                    }

                }
            } else {
                for (int j = 0; j < verListParam.size(); j++) {
                    // Walks the columns from last to first, so the first column ends up at the end
                    // of each row.
                    int tempIndex = verListParam.size() - j;
                    tempIndex--;
                    if (((String) verListParam.get(tempIndex)).length() > i) {
                        verText = (String) verListParam.get(tempIndex);
                        oneCharacter = verText.charAt(i);
                        lineTextBuf.append(oneCharacter);
                        if (metrics.charWidth(oneCharacter) == ONECHARACTERLEN) {
                            lineTextBuf.append(DBC_SPACE);
                        }
                    } else {
                        lineTextBuf.append(DBC_SPACE);
                        lineTextBuf.append(DBC_SPACE);
                    }

                }
            }
            textList.add(lineTextBuf.toString());

        }
    }

    /*
     * 半角字符转全角
     */
    private static String half2Full(String input) {
        if (StringUtils.isEmpty(input)) {
            return "";
        }
        char[] chars = input.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // The ASCII space becomes the full-width space, and printable ASCII from '!' to '~'
            // shifts into the full-width block. Everything else, newlines included, is kept, which
            // lets the wrap path still find '\n'.
            if (chars[i] == DBC_SPACE) {
                chars[i] = SBC_SPACE;
            } else if (chars[i] > DBC_SPACE && chars[i] < DBC_CHAR_END) {
                chars[i] += CONVERT_STEP;
            }
        }
        return new String(chars);
    }


}
