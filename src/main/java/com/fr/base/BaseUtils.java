/*
 * Static helpers for a reporting engine. Most of them hand off to IOUtils, StableUtils,
 * GeneralUtils and the JSON utilities, while the rest lay out and paint styled cell text into a
 * Graphics2D. Painting starts at drawStringStyleInRotation: it resolves the Style's font and paint
 * and picks a horizontal alignment. It then either draws one rotated string, or splits the text
 * with getLineTextList and places each line with calculateTextY and calculateTextX. Line splitting
 * tracks the current word width and line width in a two-slot int array that the dealWithText
 * helpers update while scanning characters. Plugins and an AutoChangeLineAndDrawManager process,
 * when present, can replace the font, vertical-text splitting, wrapping and drawing.
 */
package com.fr.base;

import com.fr.base.regist.LicenseConfigManager;
import com.fr.config.ServerPreferenceConfig;
import com.fr.data.api.TableDataAssist;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.FRFont;
import com.fr.general.GeneralContext;
import com.fr.general.GeneralUtils;
import com.fr.general.IOUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.json.JSONUtils;
import com.fr.json.revise.EmbedJson;
import com.fr.locale.InterProviderFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.plugin.injectable.PluginModule;
import com.fr.report.fun.VerticalTextProcessor;
import com.fr.report.fun.impl.DefaultVerticalTextProcessor;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.GraphDrawHelper;
import com.fr.stable.ListSet;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.ObjectHolder;
import com.fr.stable.fun.AutoChangeLineAndDrawProcess;
import com.fr.stable.fun.FontProcessor;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.PT;
import com.fr.stable.unit.UNIT;
import com.fr.workspace.WorkContext;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.geom.AffineTransform;
import java.awt.geom.Dimension2D;
import java.awt.image.BufferedImage;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.io.IOException;
import java.io.InputStream;
import java.text.Format;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFrame;

/**
 * Holds no fields, so every method is a stateless static call; the only state touched during
 * painting is the font and paint of the Graphics2D passed in.
 */
public class BaseUtils {

    /**
     * the constructor of BaseUtils, used to create utils class.
     */
    private BaseUtils() {
    }

    /**
     * read image (cached).
     *
     * @param path the path for image
     * @return image
     */
    public static BufferedImage readImageWithCache(String path) {
        return IOUtils.readImageWithCache(path);
    }

    /**
     * read cached image.
     *
     * @param path the path for image
     * @return image
     */
    public static BufferedImage readCacheImage(String path) {
        return IOUtils.readCacheImage(path);
    }

    /**
     * read image.
     *
     * @param path the path for image
     * @return image
     */
    public static BufferedImage readImage(String path) {
        return IOUtils.readImage(path);
    }

    /**
     * read icon for the path.
     *
     * @param path the path for icon
     * @return icon
     */
    public static Icon readIcon(String path) {
        return IOUtils.readIcon(path);
    }

    /**
     * read image for inputstream.
     *
     * @param in the input stream
     * @return image
     * @throws IOException if IO exception
     */
    public static BufferedImage readImage(InputStream in) throws IOException {

        return IOUtils.readImage(in);
    }

    /**
     * column row to cell string.
     *
     * @param cr the column row
     * @return cell string
     */
    public static String convertColumnRowToCellString(ColumnRow cr) {
        // A null reference yields an empty string rather than an exception, so callers can print
        // an unset position directly.
        if (cr == null) {
            return StringUtils.EMPTY;
        }
        return cr.toString();
    }

    /**
     * cell string to column row.
     *
     * @param cellString the cell string
     * @return column row
     */
    public static ColumnRow convertCellStringToColumnRow(String cellString) {
        return ColumnRow.valueOf(cellString);
    }

    /**
     * read build NO.
     *
     * @return NO
     */
    public static String readBuildNO() {
        return GeneralUtils.readBuildNO();
    }

    /**
     * read resource as string from path.
     *
     * @param resource the path
     * @return string
     */
    public static String readResourceAsString(String resource) {

        return IOUtils.readResourceAsString(resource);
    }

    public static String readResourceAsString(String resource, String encoding) {

        return IOUtils.readResourceAsString(resource, encoding);

    }

    /**
     * get dependence.
     */
    @Deprecated
    public static String[] getDependence(Object formula, CalculatorProvider provider) {
        // Stays null when the reflective call fails, so callers must handle a null array.
        String[] ret = null;

        try {
            // Looks up com.fr.form.FormUtils.getDependence by name at run time, so this class
            // compiles without that class on its build path; a missing class or method surfaces as
            // an exception below.
            ret = (String[]) StableUtils.invokeMethod("com.fr.form.FormUtils", "getDependence", new Class<?>[]{Object.class, CalculatorProvider.class}, new Object[]{formula, provider});
        } catch (Exception ignore) {
            // Any failure, including a missing class or a wrong return type, is logged and
            // swallowed rather than rethrown.
            FineLoggerFactory.getLogger().error(ignore.getMessage(), ignore);
        }
        return ret;
    }

    /**
     * @param path the path
     * @return input stream
     */
    public static InputStream readResource(String path) {

        return IOUtils.readResource(path);
    }

    /**
     * create icon
     *
     * @param im the image
     * @param crx x
     * @param cry y
     * @param crw width
     * @param crh height
     * @return icon
     */
    public static ImageIcon createIcon(Image im, int crx, int cry, int crw, int crh) {
        // Crops the region at (crx, cry) with size crw by crh from the source image. The JFrame
        // only supplies a component that can turn the filtered producer into an Image; in a
        // headless JVM its constructor throws HeadlessException.
        Image iconImage = new JFrame().createImage(new FilteredImageSource(im
                .getSource(), new CropImageFilter(crx, cry, crw, crh)));
        return new ImageIcon(iconImage);
    }

    /**
     * @param iarray long array
     * @param separator long separator
     * @return string
     */
    public static String toLongArrayString(long[] iarray, char separator) {
        // Joins the values with the separator and puts none before the first. For {1, 2, 3} and
        // ',' the result is "1,2,3"; a null or empty array gives "".
        StringBuffer sb = new StringBuffer();
        if (iarray != null) {
            for (int i = 0; i < iarray.length; i++) {
                if (i != 0) {
                    sb.append(separator);
                }
                sb.append(iarray[i]);
            }
        }
        return sb.toString();
    }

    /**
     * @param strarr string array
     * @return long array
     */
    public static long[] toLongArrayFromStr(String strarr, char separator) {
        List<Long> list = new ArrayList<Long>();
        // A null string maps to an empty array instead of failing.
        if (strarr == null) {
            return new long[0];
        }
        String[] strings;

        strings = StableUtils.splitString(strarr, String.valueOf(separator));

        for (int i = 0; i < strings.length; i++) {
            // Each piece is trimmed before parsing, so "1, 2" gives {1, 2}. A piece that is not a
            // long, such as an empty piece from a doubled separator, makes Long.valueOf throw
            // NumberFormatException.
            list.add(Long.valueOf(strings[i].trim()));
        }
        long[] longs = new long[list.size()];
        for (int i = 0; i < longs.length; i++) {
            longs[i] = list.get(i);
        }
        return longs;
    }

    /**
     * reset font for g2d
     *
     * @param g2d        graphic 2d
     * @param style      style
     * @param resolution resolution
     * @return font
     */
    public static Font getStyleFont(Graphics2D g2d, Style style, int resolution) {
        // The returned font also becomes the current font of g2d, and the style's foreground
        // colour becomes its paint, so the caller must save and restore both if it needs them.
        FRFont fontSrc = style.getFRFont();
        Font fontDst = initFontWithLocaleAndG2d(g2d, fontSrc, resolution);
        // The font and paint are set only when they differ from what g2d already holds, which
        // avoids redundant state changes on the graphics context.
        if (!ComparatorUtils.equals(fontDst, g2d.getFont())) {
            g2d.setFont(fontDst);
        }

        Color color = fontSrc.getForeground();
        if (!ComparatorUtils.equals(color, g2d.getPaint())) {
            g2d.setPaint(color);
        }
        return fontDst;
    }

    private static Font initFontWithLocaleAndG2d(Graphics2D g2d, FRFont frFont, int resolution) {
        Locale locale = GeneralContext.getLocale();
        if (ComparatorUtils.equals(Locale.ENGLISH, locale)) {
            FRFont.getInstance("Dialog", frFont.getStyle(), frFont.getSize());
        }
        // Scales the font size for the target resolution before any substitution, so the
        // replacement below inherits the scaled size and style.
        Font fontDst = frFont.applyResolutionNP(resolution);
        // Only when drawing into a graphics object whose toString names PdfGraphics2D and the font
        // is SimSun is the family replaced by a localized name. Underline, strikethrough, shadow,
        // superscript, subscript and the foreground colour are carried over.
        if (g2d.toString().indexOf("PdfGraphics2D") != -1 && ComparatorUtils.equals("SimSun", frFont.getName())) {
            fontDst = FRFont.getInstance(InterProviderFactory.getProvider().getLocText("Fine-Core_Base_Song_TypeFace"), fontDst.getStyle(), fontDst.getSize(), frFont.getForeground(), frFont.getUnderline(), frFont.isStrikethrough(), frFont.isShadow(), frFont.isSuperscript(), frFont.isSubscript());
        }
        return fontDst;
    }

    /**
     * Gets the alignment for horizontal for style.
     *
     * @param style the specified style
     * @return the horizontal alignment of {@code style}
     */
    public static int getAlignment4Horizontal(Style style) {
        // With a null cell value no content-based rule applies, so the style's own horizontal
        // alignment is returned unchanged.
        return getAlignment4Horizontal(style, null);
    }


    /**
     * Selects all the different values in Detail
     *
     * @param tableData TableData
     * @param index     the column index
     * @return array
     * @throws TableDataException
     */
    public static Object[] getDistinctValues(final DataModel tableData, final int index) throws TableDataException {

        ListSet listSet = new ListSet();
        // A column index of -1 returns an empty array without reading the model, so callers can
        // pass an unresolved column lookup directly.
        if (index != -1) {
            final int rowCount = tableData.getRowCount();

            for (int i = 0; i < rowCount; i++) {
                // Rows are read in order from 0, and each value is added to the ListSet whose
                // array form is returned.
                listSet.add(tableData.getValueAt(i, index));
            }
        }
        return listSet.toArray();
    }

    /**
     * Gets the alignment for horizontal for style.
     * <p>
     * 计算规则,当horizontal Alignment无,且cell-Value不为null时, 当CellValue为String时,
     * 匹配Format , 匹配Number则右侧显示,其他左侧显示; CellValue为Number时右侧显示
     *
     * @param style     style
     * @param cellValue value
     * @return the horizontal alignment
     */
    public static int getAlignment4Horizontal(Style style, Object cellValue) {
        // A value of -1 marks an unset alignment. Only in that case, and only for a non-null
        // value, is an alignment derived from the content.
        int ah = style.getHorizontalAlignment();
        if (cellValue != null && ah == -1) {
            if (cellValue instanceof String) {
                Format cellValueFormat = style.getFormat();
                // A string counts as right-aligned (4) when either the style's format is a
                // NumberFormat or the text itself parses as a number. For example, "12.5" with no
                // format gives 4, and "abc" gives 2.
                if (cellValueFormat instanceof NumberFormat || StableUtils.isNumber((String) cellValue)) {
                    ah = 4;
                } else {
                    ah = 2;
                }
            } else if (cellValue instanceof Number) {
                // Values of other types, such as dates, keep -1 when the style leaves alignment
                // unset.
                ah = 4;
            }
        }
        return ah;
    }

    /**
     * draw string with style in g2d
     *
     * @param g2d        graphic2d
     * @param width      x
     * @param height     y
     * @param textString text
     * @param style      style
     * @param resolution resolution
     */
    public static void drawStringStyleInRotation(Graphics2D g2d, int width, int height, String textString, Style style, int resolution) {
        // Blank text returns before any font or paint is touched, so nothing needs restoring.
        if (StringUtils.isBlank(textString)) {
            return;
        }
        // The current paint and font are saved because getStyleFont and readExtraFont overwrite
        // them on g2d; they are put back at the end.
        Paint oldPaint = g2d.getPaint();
        Font oldFont = g2d.getFont();
        if (style == null) {
            style = Style.DEFAULT_STYLE;
        }
        Font sf = getStyleFont(g2d, style, resolution);
        // Runs after getStyleFont so a plugin sees, and may replace, the already resolution-scaled
        // font.
        sf = readExtraFont(g2d, sf);

        int ah = getAlignment4Horizontal(style, textString);
        // Rotated text that is not vertical is drawn as one string turned about a point.
        // Everything else, including vertical text and unrotated text, goes through the
        // line-splitting path.
        if (style.getRotation() != 0 && style.getVerticalText() == 0) {
            drawHorizontalText(g2d, textString, sf, style, width, height, ah);
            
        } else {
            drawRotationText(g2d, textString, style, sf, width, height, ah, resolution);
        }

        g2d.setFont(oldFont);
        g2d.setPaint(oldPaint);
    }


    private static Font readExtraFont(Graphics2D g2d, Font sf) {

        // The ExtraCore agent may be absent, and so may a registered FontProcessor; in either case
        // the font passes through unchanged.
        ExtraClassManagerProvider provider = (ExtraClassManagerProvider) PluginModule.getAgent(PluginModule.ExtraCore);
        if (provider != null) {
            FontProcessor processor = (FontProcessor) provider.getSingle("FontProcessor");
            if (processor != null) {
                sf = processor.readExtraFont(sf);
                // The replacement font is also set on g2d, because the drawing calls that follow
                // use the context's current font.
                g2d.setFont(sf);
            }
        }
        return sf;
    }

    private static void drawHorizontalText(Graphics2D g2d, String textString, Font sf, Style style, double width, double height, int ah) {
        AffineTransform transform = new AffineTransform();
        transform.rotate(-Math.toRadians(style.getRotation()));


        // Starts at the cell centre; the branches below move the point only when the rotated
        // text's bounding box is smaller than the cell in that direction.
        double xPosition = width / 2;
        double yPosition = height / 2;

        // The size is measured with the same negated angle used for drawing, so it describes the
        // rotated bounding box.
        Dimension2D textDimension = GraphHelper.stringDimensionWithRotation(textString, sf, -style.getRotation(), g2d.getFontRenderContext());

        if (textDimension.getWidth() < width) {
            if (ah == 2) {
                // Alignment 2 puts the box's left edge at x = 0. For a cell 100 wide and a rotated
                // box 40 wide, x becomes 20.
                xPosition = textDimension.getWidth() / 2;
            } else if (ah == 4) {
                // Alignment 4 puts the box against the right edge, then shifts it further left by
                // the left padding scaled by the cosine of the angle.
                xPosition = width - textDimension.getWidth() / 2 - style.getPaddingLeft() * Math.cos(Math.toRadians(style.getRotation())) ;
            }
        }
        if (textDimension.getHeight() < height) {
            if (style.getVerticalAlignment() == 1) {
                // Vertical alignment 1 puts the box against the top edge, and 3 puts it against
                // the bottom edge less the left padding times the sine of the angle; any other
                // value keeps it centred.
                yPosition = textDimension.getHeight() / 2;
            } else if (style.getVerticalAlignment() == 3) {
                yPosition = height - textDimension.getHeight() / 2 - style.getPaddingLeft() * Math.sin(Math.toRadians(style.getRotation()));
            }

        }

        GraphHelper.drawRotatedString(g2d, textString, xPosition, yPosition,  -style.getRotation());
    }

    private static void drawRotationText(Graphics2D g2d, String textString, Style style, Font sf, int width, int height, int ah, int resolution) {
        // When a process is registered it owns the whole layout and drawing of this text, and the
        // built-in code below is skipped.
        AutoChangeLineAndDrawProcess process = AutoChangeLineAndDrawManager.getProcess();
        if (process != null) {
            process.drawRotationText(g2d, textString, new ObjectHolder(style), sf, width, height, ah, resolution);
            return;
        }

        FontMetrics fm = GraphHelper.getFontMetrics(sf);
        // The cell height is passed in getLineTextList's width slot and the cell width in its
        // height slot. The six-argument overload wraps against the value it receives as height, so
        // lines are fitted to the cell width.
        List textList = getLineTextList(textString, style, sf, height, width, resolution);

        // Nothing is drawn into a cell of zero or negative width, or when splitting produced no
        // lines.
        if (width <= 0) {
            return;
        }
        if (textList.isEmpty()){
            return;
        }
        int ascent = fm.getAscent();
        // Despite its name, this holds the font's full line height, not its descent. It is the
        // vertical step from one baseline to the next.
        int descent =  fm.getHeight();

        // The returned y is the baseline of the first line, with vertical alignment and spacing
        // already applied.
        int offsetY = calculateTextY(style, height, descent, ascent, textList, resolution);

        int preTextWidth = 0;
        // Finds the widest line, so that all lines of rotated or vertical text share one x
        // position and stay aligned as a block.
        for (int i = 0, len = textList.size(); i < len; i++) {
            int textWidth = fm.stringWidth((String) textList.get(i));
            if (textWidth > preTextWidth) {
                preTextWidth = textWidth;
            }
        }

        for (int i = 0, len = textList.size(); i < len; i++) {

            String text = (String) textList.get(i);

            // Plain horizontal text is instead positioned line by line using each line's own
            // width.
            if (style.getRotation() == 0 && style.getVerticalText() == 0) {
                preTextWidth = fm.stringWidth(text);
            }
            //当前行是否超出范围
            boolean isPosOverflow = false;
            // The overflow test uses the raw padding values, without the pixel conversion that
            // calculateTextX applies. It decides between wrapped drawing and distributed drawing
            // below.
            if (preTextWidth > (width - style.getPaddingLeft() - style.getPaddingRight())) {
                isPosOverflow = true;
            }

            int offsetX = (int) calculateTextX(style, width, preTextWidth, ah, resolution);

            // A right padding of exactly 2 is treated as no padding when computing the drawing
            // width, the same convention used in lineTextListAutoChangeLine.
            int textWidth = width - (2 == style.getPaddingRight() ? 0 : style.getPaddingRight());
            // isAutomaticLine and isDistributeAlign never hold together, so at most one special
            // drawing mode applies; otherwise the line is drawn plainly at the computed offset.
            if (BaseUtils.isAutomaticLine(style, ah, isPosOverflow)) {
                GraphHelper.drawString2(g2d, text, offsetX, offsetY, textWidth);
            } else if (BaseUtils.isDistributeAlign(style, ah, isPosOverflow)) {
                BaseUtils.drawTextWihenDistributeAlign(g2d, text, fm, textWidth, offsetX, offsetY);
            } else {
                GraphHelper.drawString(g2d, text, offsetX, offsetY);
            }
            // Moves to the next baseline: line height plus the style's line spacing converted from
            // points to pixels at this resolution.
            offsetY += descent + PT.pt2pix(style.getLineSpacing(), resolution);
        }
    }

    public static int calculateTextY(Style style, int h, int descent, int ascent, List textList, int resolution) {
        // Same layout at zoom 1.
        return calculateTextY(style, h, descent, ascent, textList, resolution, 1);
    }

    public static int calculateTextY(Style style, int h, int descent, int ascent, List textList, int resolution, int zoom) {
        int offsetY = 0;
        // Content height is the line height times the number of lines. With 2 lines of height 20
        // and no spacing, the total is 40.
        int contentHeight = descent * textList.size();
        double spBefore = PT.pt2pix(style.getSpacingBefore() * zoom, resolution);
        double spAfter = PT.pt2pix(style.getSpacingAfter() * zoom, resolution);
        double lineSpacing = PT.pt2pix(style.getLineSpacing() * zoom, resolution);
        // Line spacing is counted once per line, including the first, which matches the first
        // baseline being pushed down by lineSpacing below.
        int totalHeight = (int)(contentHeight + (spBefore + spAfter + lineSpacing * textList.size()));
        // Alignment 1 keeps the text at the top. 0 centres it and 3 puts it at the bottom, but
        // only when the cell is taller than the content; taller content starts at the top.
        if (style.getVerticalAlignment() != 1) {
            if (style.getVerticalAlignment() == 0) {
                if (h > totalHeight) {
                    // For a cell 100 high and content 40 high, centring gives an offset of 30.
                    // With an ascent of 15 the first baseline lands at 45.
                    offsetY = (h - totalHeight) / 2;
                }
            } else if (style.getVerticalAlignment() == 3) {
                if (h > totalHeight) {
                    offsetY = h - totalHeight;
                }
            }
        }
        offsetY += ascent + spBefore + lineSpacing;
        return offsetY;
    }

    public static int calculateTextX(Style style, Font sf, String text, int width, int preTextWidth, int ah) {
        // Same calculation at zoom 1; the font and text arguments are not used by the calculation.
        return calculateTextX(style, sf, text, width, preTextWidth, ah, 1);
    }

    public static int calculateTextX(Style style, Font sf, String text, int width, int preTextWidth, int ah, int zoom) {
        // Padding here is in raw style units multiplied by zoom, with no resolution conversion.
        int offsetX = style.getPaddingLeft() * zoom;
        if (ah == 0) {
            offsetX += (width - preTextWidth - offsetX) / 2;
        } else if (ah == 4) {
            offsetX = width - style.getPaddingRight() * zoom - preTextWidth;
        }
        return offsetX;
    }

    public static double calculateTextX(Style style, int width, int preTextWidth, int ah, int resolution) {
        // Same calculation at zoom 1.
        return calculateTextX(style, width, preTextWidth, ah, resolution, 1);
    }

    public static double calculateTextX(Style style, int width, int preTextWidth, int ah, int resolution, int zoom) {
        // Paddings are converted to pixels at the given resolution before zooming, unlike the int
        // overload above.
        double paddingLeft = padding2PixExcludeRight(style.getPaddingLeft(), resolution) * zoom;
        double paddingRight = paddingRight2Pix(style.getPaddingRight(), resolution) * zoom;
        double offsetX = paddingLeft;
        if (ah == 0) {
            // Centres the line between both paddings, rather than only past the left padding as
            // the int overload does.
            offsetX += (width - preTextWidth - paddingLeft - paddingRight) / 2;
        } else if (ah == 4) {
            offsetX = width - paddingRight - preTextWidth;
        }
        return offsetX;
    }

    public static double padding2PixExcludeRight(int paddingLeft, int resolution) {
        // Values of 2 or less are used as pixel counts directly, while larger values are treated
        // as points and converted. A padding of 2 is therefore 2 pixels at any resolution.
        return paddingLeft <= 2 ? paddingLeft : PT.pt2pix(paddingLeft, resolution);
    }

    public static double paddingRight2Pix(int paddingRight, int resolution) {
        // Uses the same rule as the left padding: 2 or less stays as pixels, and larger values are
        // converted from points.
        return paddingRight <= 2 ? paddingRight : PT.pt2pix(paddingRight, resolution);
    }

    // 判断当前是否是自动换行
    public static boolean isAutomaticLine(Style style, int ah, boolean isPosOverflow) {
        // Holds for alignment 6 when text style 0 applies, or text style 1 applies and the line
        // fits. It is false for every other alignment.
        return (ah == 6 && style.getTextStyle() == 0)
                || (ah == 6 && style.getTextStyle() == 1 && !isPosOverflow);
    }

    // 判断当前是否是分散对齐
    public static boolean isDistributeAlign(Style style, int ah, boolean isPosOverflow) {
        // The complement of the text-style-1 case above: alignment 6, text style 1, and a line
        // wider than the padded cell.
        return ah == 6 && style.getTextStyle() == 1 && isPosOverflow;
    }

    public static void drawTextWihenDistributeAlign(Graphics2D g2d, String text, FontMetrics fm, int textWidth, int offsetX, int offsetY) {
        // Draws at zoom 1.
        drawTextWihenDistributeAlign(g2d, text, fm, textWidth, offsetX, offsetY, 1f);
    }

    public static void drawTextWihenDistributeAlign(Graphics2D g2d, String text, FontMetrics fm, int textWidth, int offsetX, int offsetY, float zoom) {
        // The line is first cut to a prefix that fits the width, and an empty prefix draws
        // nothing.
        String drawStr = getSingleLineText(text, fm, textWidth);
        if (StringUtils.isNotEmpty(drawStr)) {
            GraphDrawHelper.drawString4DistributeAlign(g2d, drawStr, offsetX, offsetY, textWidth, zoom);
        }
    }

    private static String getSingleLineText(String text, FontMetrics fm, int width) {
        StringBuffer sb = new StringBuffer();
        // Grows the prefix one character at a time and measures it after each step, so the cost is
        // quadratic in the line length.
        for (int i = 0; i < text.length(); i++) {
            sb.append(text.charAt(i));
            String output = new String(sb);
            if (fm.stringWidth(output) > width) {
                // On the first overflowing index i, the first i - 1 characters are returned. When
                // even the first character overflows, i is bumped to 1 so the result is empty.
                i = i == 0 ? 1 : i;
                return sb.substring(0, i - 1);
            }
        }
        // The whole text is returned when no prefix ever exceeds the width.
        return sb.toString();
    }

    /**
     * string to text
     *
     * @param src source
     * @return string
     */
    public static String textToString(String src) {
        // A null source becomes an empty string instead of an exception.
        if (src == null) {
            return StringUtils.EMPTY;
        }
        final int length = src.length();
        StringBuffer sb = new StringBuffer(length);
        for (int i = 0; i < length; i++) {
            char ch = src.charAt(i);
            // A backslash followed by 'n' becomes a newline, and a doubled backslash becomes one
            // backslash. Any other backslash, including a trailing one, is kept as is. For
            // example, "a\\nb" (with a literal backslash) yields "a", a newline, then "b".
            if (ch == '\\' && i + 1 < length) {
                char ch2 = src.charAt(i + 1);
                if (ch2 == 'n') {
                    i++;
                    ch = '\n';
                } else if (ch2 == '\\') {
                    i++;
                }
            }
            sb.append(ch);
        }
        return sb.toString();
    }

    /**
     * get line text for text|s|f|width|resolution|
     *
     * @param text       text
     * @param s          style
     * @param f          font
     * @param width      width
     * @param resolution resolution
     * @return list for line text
     */
    public static List getLineTextList(String text, Style s, Font f, double width, int resolution) {
        List lineTextList = new ArrayList();
        // Null or empty text gives an empty, modifiable list.
        if (text == null || text.length() <= 0) {
            return lineTextList;
        }
        Style style = s == null ? Style.DEFAULT_STYLE : s;
        // Rotated text is never split and comes back as a single line.
        if (style.getRotation() != 0) {//旋转的字
            lineTextList.add(text);
            return lineTextList;
        }
        // A non-zero text style splits only at literal backslash-n sequences. Style 0 also wraps
        // to the width.
        if (style.getTextStyle() != 0) {//非自动换行的
            return lineTextListNotChangeLine(lineTextList, text);
        } else {//自动换行
            // The pixel width is turned into a unit at this resolution, and the wrapper converts
            // it back with the same resolution.
            return lineTextListAutoChangeLine(lineTextList, text, f, style, FU.valueOfPix((int) width, resolution), resolution);
        }
    }

    private static List lineTextListNotChangeLine(List lineTextList, String text) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Only a backslash directly followed by 'n' ends a line. Any other backslash is kept
            // as a character, so "a\\b" stays one line.
            if (c == '\\') {
                if (i + 1 < text.length() && text.charAt(i + 1) == 'n') {
                    i++;
                    // A line is added even when it is empty, so two consecutive breaks produce an
                    // empty line between them.
                    lineTextList.add(sb.toString());
                    sb.delete(0, sb.length());
                } else {
                    sb.append(c);
                }
                continue;
            }
            sb.append(c);
        }
        // A trailing break leaves nothing pending, so no empty last line is added. For example,
        // "a\\n" yields just ["a"].
        if (sb.length() > 0) {
            lineTextList.add(sb.toString());
            sb.delete(0, sb.length());
        }
        return lineTextList;
    }

    private static List lineTextListAutoChangeLine(List lineTextList, String text,
                                                   Font f, Style style, UNIT rsize, int resolution) {

        AutoChangeLineAndDrawProcess process = AutoChangeLineAndDrawManager.getProcess();
        // A registered process replaces the built-in wrapping completely, and its list is returned
        // instead of the list passed in.
        if (process != null) {
            return process.autoChangeLine(text, new ObjectHolder(style), rsize);
        }

        if (f == null) {
            f = style.getFRFont();
        }
        FontMetrics fm = GraphHelper.getFontMetrics(f);
        // Available width is the cell width in pixels minus left padding, right padding and left
        // border width. A right padding of exactly 2 counts as 0.
        double width = rsize.toPixD(resolution)
                - style.getPaddingLeft()
                - (style.getPaddingRight() == 2 ? 0 : style.getPaddingRight())
                - style.getBorderLeftWidth();

        int wordWidth = 0;
        StringBuffer wordSb = new StringBuffer();

        int lineWidth = 0;
        StringBuffer lineSb = new StringBuffer();
        // Slot 0 holds the current word's width and slot 1 the current line's width. They live in
        // an array so the helper methods can update them in place.
        int[] intArr = new int[2];
        intArr[0] = wordWidth;
        intArr[1] = lineWidth;

        lineTextListDealWithText(text, lineTextList, width, intArr, lineSb, wordSb, fm);

        // Flushes what remains after the scan. If the last word does not fit on the pending line,
        // the line and the word become separate lines; otherwise the word is joined to the line.
        if (intArr[1] + intArr[0] > width && lineSb.length() > 0) {
            lineTextList.add(lineSb.toString());
            lineTextList.add(wordSb.toString());
        } else {
            lineSb.append(wordSb);
            lineTextList.add(lineSb.toString());
        }
        return lineTextList;
    }

    private static void lineTextListDealWithText(String text, List lineTextList, double width,
                                                 int[] intArr, StringBuffer lineSb, StringBuffer wordSb, FontMetrics fm) {
        for (int i = 0; i < text.length(); i++) {
            // A letter or digit that follows another letter or digit extends the current word, so
            // runs of Latin letters and digits wrap as a unit.
            if (i != 0 && isNumOrLetter(text.charAt(i)) && isNumOrLetter(text.charAt(i - 1))) {
                dealWithTextNumOrLetter(text, i, lineTextList, width, intArr, wordSb, lineSb, fm);
            } else if (text.charAt(i) != '\n' && !(text.charAt(i) == '\r' && (i + 1 < text.length() - 1 && text.charAt(i + 1) != '\n'))) {
                if (text.charAt(i) == '\\' && (i + 1 < text.length() && text.charAt(i + 1) == 'n')) {
                    //手动换行
                    dealWithTextManualChangeLine(text, i++, lineTextList, width, intArr, wordSb, lineSb, fm);
                } else {
                    int isSkip = 0;
                    // A doubled backslash is laid out as one backslash character. isSkip records
                    // the skipped character for the punctuation look-back below.
                    if (text.charAt(i) == '\\'
                            && (i + 1 < text.length() && text.charAt(i + 1) == '\\')) {
                        i++;
                        isSkip++;
                    }
                    // Adding the pending word would exceed the width, so the current line is
                    // emitted first. A line is never emitted while it is still empty.
                    if (intArr[1] + intArr[0] > width && lineSb.length() > 0) {
                        // When the character before this one is punctuation, trailing punctuation
                        // is stripped from the line, together with the first non-punctuation
                        // character before it. This keeps a punctuation mark from starting the
                        // next line.
                        if (isPunctuationAtLineHead(i, text)) {
                            int len = lineSb.length();
                            while (len > 0) {
                                char ch = lineSb.charAt(len - 1);
                                lineSb.deleteCharAt(len - 1);
                                if (!isPunctuation(ch)) {
                                    break;
                                }
                                len--;
                            }
                        }
                        lineTextList.add(lineSb.toString());
                        lineSb.delete(0, lineSb.length());
                        int len = 0;
                        if (isPunctuationAtLineHead(i, text)) {
                            // The characters just stripped are rebuilt from the source text at the
                            // start of the new line, and their measured width becomes the new line
                            // width.
                            len = dealWithPunctuationAtLinehead(i, fm, text, lineSb, wordSb.length(), isSkip);
                        }
                        intArr[1] = len;
                    }
                    // Every other character is a word of its own. The previous word is moved into
                    // the line and this character starts a new word with its own width.
                    lineSb.append(wordSb);
                    intArr[1] += intArr[0];
                    wordSb.delete(0, wordSb.length());
                    intArr[0] = 0;
                    wordSb.append(text.charAt(i));
                    intArr[0] = fm.charWidth(text.charAt(i));
                }
            } else {
                dealWithTextChangeLineSymbol(text, i, lineTextList, width, intArr, wordSb, lineSb, fm);
            }
        }
    }

    private static boolean isPunctuationAtLineHead(int i, String text) {
        // Requires i > 1, so the first two positions never trigger the punctuation carry-over.
        return i > 1 && isPunctuation(text.charAt(i - 1));
    }

    /**
     * 把行首标点及其前面的字符移到新行
     * 返回的是移入字符的宽度和
     *
     * @param i      当前字符索引
     * @param fm     font metrics
     * @param text   文本
     * @param sb     新行
     * @param count  当前单词长度
     * @param isSkip 跳过的字符数
     * @return 宽度和
     */
    private static int dealWithPunctuationAtLinehead(int i, FontMetrics fm, String text, StringBuffer sb, int count, int isSkip) {
        // The look-back starts just before the current word and any skipped escape character, so
        // the word itself is not moved twice.
        int len = 0;
        int j = i - 1 - count - isSkip;
        if (j < 0) {
            return len;
        }
        // Walks left and prepends each character until a non-punctuation character has been moved.
        // For "x,," the run ",," and the "x" before it all move.
        for (int k = j; k >= 0; k--) {
            len += fm.charWidth(text.charAt(k));
            sb.insert(0, text.charAt(k));
            //当前标点符号处理 然后再接着处理前面的标点
            if (!isPunctuation(text.charAt(k))) {
                break;
            }
        }
        return len;
    }

    private static void dealWithTextNumOrLetter(String text, int i, List lineTextList, double width, int[] ints, StringBuffer wordSb, StringBuffer lineSb, FontMetrics fm) {
        // Adding this character would make the word alone wider than the whole line, so the word
        // is split here.
        if ((ints[0] + fm.charWidth(text.charAt(i))) > width) {
            //先换行
            if (ints[1] > 0) {
                lineTextList.add(lineSb.toString());
                lineSb.delete(0, lineSb.length());
                //现在换成了新的一行，所以lineWidth将变成0
                ints[1] = 0;
            }
            //再把单词也添加单行
            lineTextList.add(wordSb.toString());
            wordSb.delete(0, wordSb.length());
            //现在换成了新的一个单词，所以wordWidth将变成0
            ints[0] = 0;
        }
        wordSb.append(text.charAt(i));
        ints[0] += fm.charWidth(text.charAt(i));
    }

    private static void dealWithTextChangeLineSymbol(String text, int i, List lineTextList, double width, int[] intArr, StringBuffer wordSb, StringBuffer lineSb, FontMetrics fm) {
        //遇到换行符了,就判断,并取出当前单词
        wordSb.append('\n');
        int totalWidth = intArr[1] + intArr[0];
        // If the last word overflows the line, the line and the word are emitted separately;
        // otherwise they are joined into one line.
        if (totalWidth > width && lineSb.length() > 0) {
            lineTextList.add(lineSb.toString());
            lineTextList.add(wordSb.toString());
        } else {
            lineSb.append(wordSb);
            lineTextList.add(lineSb.toString());
        }
        // Both buffers and both widths are reset, so the next character starts a fresh line.
        lineSb.delete(0, lineSb.length());
        intArr[1] = 0;
        wordSb.delete(0, wordSb.length());
        intArr[0] = 0;
    }

    private static void dealWithTextManualChangeLine(String text, int i, List lineTextList, double width, int[] intArr, StringBuffer wordSb, StringBuffer lineSb, FontMetrics fm) {
        //遇到"\\n", 换一行
        i++;
        // Unlike the literal escape, a newline character is appended here, so the emitted line
        // ends with '\n'.
        wordSb.append('\n');
        int totalWidth = intArr[1] + intArr[0];
        if (totalWidth > width && lineSb.length() > 0) {
            lineTextList.add(lineSb.toString());
            lineTextList.add(wordSb.toString());
        } else {
            lineSb.append(wordSb);
            lineTextList.add(lineSb.toString());
        }
        lineSb.delete(0, lineSb.length());
        intArr[1] = 0;
        wordSb.delete(0, wordSb.length());
        intArr[0] = 0;
    }

    /**
     * the character isNum
     *
     * @param c char
     * @return char is num
     */
    public static boolean isNum(char c) {
        // Delegates to StableUtils, the same check isNumOrLetter uses.
        return StableUtils.isNum(c);
    }

    /**
     * 判断字符时是否是数字或者字母
     *
     * @param c 字符
     * @return 是否是数字或者字母
     */
    public static boolean isNumOrLetter(char c) {
        // A character is treated as part of a word when it is a letter under GeneralUtils or a
        // digit under StableUtils.
        return GeneralUtils.isLetter(c) || StableUtils.isNum(c);
    }

    /**
     * 判断字符时是否是标点符号
     *
     * @param ch 字符
     * @return 是否是标点符号
     */
    public static boolean isPunctuation(char ch) {
        // Uses the Unicode general category. Dash, open, close, connector and other punctuation
        // match; initial-quote and final-quote punctuation do not.
        int chType = Character.getType(ch);
        return chType == Character.DASH_PUNCTUATION
                || chType == Character.START_PUNCTUATION
                || chType == Character.END_PUNCTUATION
                || chType == Character.CONNECTOR_PUNCTUATION
                || chType == Character.OTHER_PUNCTUATION;
    }

    /**
     * get line text from text|s|f|width|height|
     *
     * @param txt    text
     * @param s      style
     * @param f      font
     * @param width  width
     * @param height height
     * @return list for text
     */
    public static List getLineTextList(String txt,
                                       Style s, Font f, double width, double height) {
        // Uses a resolution of 72 for the conversion from pixels to units.
        return getLineTextList(txt, s, f, width, height, 72);
    }

    /**
     * get line text from text|s|f|width|height|
     *
     * @param txt        text
     * @param s          style
     * @param f          font
     * @param width      width
     * @param height     height
     * @param resolution resolution
     * @return list for text
     */
    public static List getLineTextList(String txt,
                                       Style s, Font f, double width, double height, int resolution) {
        // Only vertical-text mode 1 uses a VerticalTextProcessor. Any other mode, or a null style,
        // goes to the ordinary splitter.
        if (s != null && s.getVerticalText() == 1) {
            ExtraClassManagerProvider extraClassManagerProvider = (ExtraClassManagerProvider) PluginModule.getAgent(PluginModule.ExtraCore);
            if (extraClassManagerProvider != null) {
                // Asks the plugin manager for a "VerticalText" processor, falling back to the
                // default class. The resulting array is wrapped as a fixed-size list, so callers
                // cannot add to it.
                VerticalTextProcessor verticalTextProcess = (VerticalTextProcessor) extraClassManagerProvider.getSingle("VerticalText", DefaultVerticalTextProcessor.class);
                return Arrays.asList(verticalTextProcess.process(txt, s, f, width, height, resolution));
            }
            // Without a plugin manager the default processor is used directly.
            return Arrays.asList(new DefaultVerticalTextProcessor().process(txt, s, f, width, height, resolution));

        }
        // The value received as height is the one passed on as the wrapping width.
        return getLineTextList(txt, s, f, height, resolution);
    }

    /**
     * 将单元格的边框样式转换为边框占据的长度
     *
     * @param borderStyle 边框样式
     * @return 边框占据的长度
     */
    public static int getBorderWidth(int borderStyle) {
        // Maps border style codes to their pixel thickness: 0 gives 0, 5 gives 3, the listed
        // single-pixel codes give 1, and any other code gives 2.
        switch (borderStyle) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 3:
                return 1;
            case 4:
                return 1;
            case 5:
                return 3;
            case 7:
                return 1;
            case 14:
                return 1;
            case 17:
                return 1;
            default:
                return 2;
        }
    }


    public static String border2Style(int border_style) {
        // Maps border style codes to CSS border-style keywords; any code not listed becomes
        // "dashed".
        switch (border_style) {
            case 0:
                return "none";
            case 1:
                return "solid";
            case 2:
                return "solid";
            case 5:
                return "solid";
            case 6:
                return "double";
            case 7:
                return "double";
            case 9:
                return "double";
            case 11:
                return "dotted";
            case 17:
                return "solid";
            default:
                return "dashed";
        }
    }

    /**
     * @param c object
     * @return clone
     * @throws java.lang.CloneNotSupportedException if can not be cloned
     */
    public static Object cloneObject(Object c) throws CloneNotSupportedException {
        // Delegates to StableUtils; unsupported objects surface as CloneNotSupportedException.
        return StableUtils.cloneObject(c);
    }


    /**
     * transfer the map to json object
     *
     * @param result Map
     * @return JSONObject
     * @throws JSONException if json exception
     */
    public static JSONObject map2JSON(Map result) throws JSONException {
        JSONObject jo = new JSONObject();

        // Each key is cast to String, so a map with a non-String key fails with
        // ClassCastException.
        for (Map.Entry entry : (Set<Map.Entry>) result.entrySet()) {
            Object value = entry.getValue();
            // FArray values are copied element by element into a JSONArray so the JSON object
            // holds a standard array; every other value is put as is.
            if (value instanceof FArray) {
                JSONArray jsonArray = new JSONArray();
                FArray fArray = (FArray) value;
                for (int i = 0; i < fArray.length(); i++) {
                    jsonArray.put(fArray.elementAt(i));
                }
                value = jsonArray;
            }
            jo.put((String) entry.getKey(), value);
        }

        return jo;
    }

    /**
     * jsonEncode the object
     *
     * @param o the object
     * @return String
     * @throws JSONException if json exception
     */
    public static String jsonEncode(Object o) throws JSONException {
        // Delegates encoding to EmbedJson and decoding to JSONUtils, so the two directions use
        // different utilities.
        return EmbedJson.encode(o);
    }

    /**
     * jsonDecode the object
     *
     * @param str the object
     * @return Object
     * @throws JSONException if json exception
     */
    public static Object jsonDecode(String str) throws JSONException {
        return JSONUtils.jsonDecode(str);
    }

    /**
     * 判断两个图片是否相等
     *
     * @param im1 图片1
     * @param im2 图片2
     * @return 是否相等
     */
    public static boolean imageEquals(Image im1, Image im2) {
        // The same reference, including both being null, counts as equal without encoding
        // anything.
        if (im1 == im2) {
            return true;
        }
        if (im1 != null && im2 != null) {
            // Both images are encoded to bytes and compared byte by byte, so equality means
            // identical encoded output, not the same object.
            byte[] bb1 = GeneralXMLTools.imageEncode(im1);
            byte[] bb2 = GeneralXMLTools.imageEncode(im2);
            if (bb1.length != bb2.length) {
                return false;
            }
            for (int i = 0; i < bb1.length; i++) {
                if (bb1[i] != bb2[i]) {
                    return false;
                }
            }
            return true;
        } else {
            // Exactly one null means not equal.
            return im1 == null && im2 == null;
        }
    }

    /**
     * 根据数据集名获取数据模型
     *
     * @param calculator      环境表达式求值器
     * @param tableDataName 数据集名
     * @return DataModel
     */
    public static DataModel getDataModelFromTableDataName(Calculator calculator, String tableDataName) {

        // Looks up a shared SE live data model first. Only when that returns null is the named
        // table data resolved and a model created from it.
        String name = tableDataName;

        //优先SE
        DataModel tableData = SynchronizedLiveDataModelUtils.getSELiveDataModel4Share(calculator, name);

        if (tableData == null) {
            final TableData td = TableDataAssist.getTableData(calculator, name);

            // Returns null when no table data has that name, so callers must handle a missing data
            // set.
            tableData = td == null ? null : td.createDataModel(calculator);
        }

        return tableData;
    }

    public static Object[][] list2Array2D(List value) {
        Object[][] result = null;
        int columns = 0;
        int rows = value.size();
        // Each element must be a List. The column count is the length of the longest row.
        for (int i = 0; i < rows; i++) {
            List rowValue = (List) value.get(i);

            if (rowValue.size() > columns) {
                columns = rowValue.size();
            }
        }

        // Shorter rows are padded with null, so [[a, b], [c]] becomes [[a, b], [c, null]]. An
        // empty input gives a 0 by 0 array.
        result = new Object[rows][columns];
        for (int r = 0; r < rows; r++) {
            List rowValue = (List) value.get(r);
            for (int c = 0; c < columns; c++) {
                if (c < rowValue.size()) {
                    result[r][c] = rowValue.get(c);
                } else {
                    result[r][c] = null;
                }
            }
        }

        return result;
    }

    /**
     * 检查lic文件，是否存在
     *
     * @return true or false
     */
    public static boolean checkLicExist() {
        // Returns true without reading anything when the license lock setting is on, or when the
        // license is not file based.
        if (ServerPreferenceConfig.getInstance().isLicUseLock()) {
            return true;
        }
        if (!LicenseConfigManager.getInstance().isUseFile()) {
            return true;
        }
        try {
            // Reads the named license file from the resources folder of the current workspace. A
            // missing, empty or unreadable file, or any exception, gives false.
            String name = FRContext.getCommonOperator().getLicenseName();
            byte[] bytes = WorkContext.getWorkResource().readFully(StableUtils.pathJoin("resources", name));
            if (bytes == null || bytes.length == 0) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * 判断是否是分析图表
     *
     * @param cellJSON 单元格JSON数据
     * @return 是否是分析图表
     */
    public static boolean isChartCell(JSONObject cellJSON) {
        if (cellJSON != null) {
            // A cell counts as a chart only when its "value" object has a "type" of "simplechart".
            // A null JSON object or a missing value gives false.
            JSONObject value = cellJSON.optJSONObject("value");
            if (value != null) {
                return ComparatorUtils.equals("simplechart", value.optString("type"));
            }
        }
        return false;
    }
}
