/*
 * Describes the look of a report cell: number or date format, font, background, four bordered
 * sides with colours, alignment, text wrapping mode, direction, rotation, image layout, padding
 * and spacing. Most derive methods copy every field except the one being changed and pass them to
 * a private factory. That factory returns an equal instance from a concurrent table if one exists,
 * so equal styles usually share one object; the table is emptied when the servlet context stops.
 * Each constructor precomputes web CSS class strings plus maps of inline CSS properties, and
 * toJSONObject writes only the attributes that differ from their defaults. Static paint methods
 * draw the background, borders and content of a cell on a Graphics2D, and can shrink or grow the
 * font so the text fits the cell.
 */
package com.fr.base;

import com.fr.base.background.ImageBackground;
import com.fr.common.annotations.Open;
import com.fr.data.DataBaseUtils;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.general.FRFont;
import com.fr.general.GeneralUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.AssistUtils;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.unit.PT;
import com.fr.stable.web.Repository;
import com.fr.stable.web.ServletContext;
import com.fr.stable.web.ServletContextAdapter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.io.InvalidObjectException;
import java.io.Serializable;
import java.sql.Clob;
import java.text.DateFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.Nullable;

/**
 * Style for a block(Cell).
    */
@Open
public class Style implements Serializable, Cloneable{
	/**
	 * One rectangle shared by all callers of paintBackground(Graphics2D, Style, double, double);
	 * that method locks on it so one caller's setRect cannot overwrite the bounds while another
	 * caller is still painting.
	 */
	private static Rectangle2D tempRectangle2D = new Rectangle2D.Double(0,0,0,0);

	// 文字显示
	// 自动折行
	public static final int TEXTSTYLE_WRAPTEXT = 0;

	// 显示省略号
	public static final int TEXTSTYLE_SINGLELINE = 1;

	// 缩小字体填充
	public static final int TEXTSTYLE_SINGLELINEADJUSTFONT = 2;

	// 多行折行并缩小字体填充
	public static final int TEXTSTYLE_MULTILINEADJUSTFONT = 3;

	// 方向而言为 橫直打印
	// 垂直文本
	public static final int VERTICALTEXT = 1;
	// 水平文本
	public static final int HORIZONTALTEXT = 0;

	// 文本方向
	// 从左至右
	public static final int LEFT_TO_RIGHT = 1;
	// 从右至左
	public static final int RIGHT_TO_LEFT = 0;

	public static final int PADDING_ARG = 27;

	/**
	 * Padding value treated as "nothing to emit": createSpacingAndPaddingConfig skips it, and
	 * contentStyle2class uses it as the cut-off between short class names and inline padding
	 * properties.
	 */
	public static final int DEFAULT_PADDING = 2;

	// 淡色系数
	public static final double FACTORY_ALPHA = 0.4;

	// null Style
	public static final Style NULL_STYLE = null;

	// 默认样式
	public static final Style DEFAULT_STYLE = new Style();

	// 设置报表块边框时使用的样式
	public static final Style BORDER_STYLE = new Style();

	private static final long serialVersionUID = -1675056857456167839L;
	/** 字体最大值 */
	private static final int MAX_FONT_SIZE = 100;
	/** 单元标准型号字大小 9 */
	private static final int N_SIZE = 9;
	/** 单元格最小字，若要再改变源代码大小，这里也必须要改变，*/
	private static final int MIN_SIZE = 8;
	/** 单元格最大字，这里要与getFontSize中的最大大小一致*/
	private static final int MAX_SIZE = 26;
	// 行高补偿值
	private static final int LINE_HEIGHT_FIX = 4;
	/**
	 * Used together with LINE_HEIGHT_FIX, so font2Class scales line spacing by 4/3 in integer
	 * arithmetic (multiply first, then divide). For example, a spacing of 6 adds 24/3 = 8 px and a
	 * spacing of 5 adds 20/3 = 6 px.
	 */
	private static final int LINE_HEIGHT_FIX2 = 3;

	/**
	 * Built by getClsFontFamily on its first call and reused after that. Font names missing from
	 * this map are written as an inline font-family instead of a class token.
	 */
	private static Map clsFontFamily = null;

	static {
		// The listener body runs only when the servlet stops, so reading initializeStyle there is
		// fine even though that field is initialised further down. Clearing it drops every shared
		// style, and later factory calls start filling the table again.
		ServletContext.addServletContextListener(new ServletContextAdapter() {

			@Override
			public void onServletStop() {
				initializeStyle.clear();
			}
		});
	}
	
	/**
	 * Table of shared instances, with each style stored as both key and value. Lookups rely on
	 * equals and hashCode, so any field that takes part in equals but is later changed on a stored
	 * instance would make it unreachable.
	 */
	private static Map initializeStyle = new ConcurrentHashMap();

	/**
	 * Null means no format: valueToText then falls back to Utils.objectToString.
	 */
	private Format format = null; // 字符串格式

	private FRFont frFont = null; // 字体

	private Background background = null; // 填充

	private byte border_top = 0; // 上边缘样式
	private byte border_left = 0; // 左边缘样式
	private byte border_bottom = 0; // 下边缘样式
	private byte border_right = 0; // 右边缘样式


	private Color border_top_color = Color.BLACK; // 上边缘颜色
	private Color border_left_color = Color.BLACK; // 左边缘颜色
	private Color border_bottom_color = Color.BLACK; // 下边缘颜色
	private Color border_right_color = Color.BLACK; // 右边缘颜色

	private int horizontal_alignment = -1; // 水平对齐方式 内容的水平对齐, 缺省为-1
	private int vertical_alignment = 0; // 垂直对齐方式 内容的垂直对齐, 缺省为0 居中

	private int textStyle = TEXTSTYLE_WRAPTEXT; // 文字显示方式 默认自动折行
	private int verticalText = HORIZONTALTEXT; // 文本方向 默认为水平文本
	private int textDirection = RIGHT_TO_LEFT; // 文本方向 默认为从右至左

	private int rotation = 0; // 旋转角度 默认旋转角度为0

	private byte imageLayout = 1; // 图片显示方式 默认为1
	
	// 水平方向的内补
	private int paddingLeft = DEFAULT_PADDING; // 内左补
	private int paddingRight = DEFAULT_PADDING; // 内右补
	private byte spacingBefore = 0; // 上部空格
	private byte spacingAfter = 0; // 下部空格
	private byte lineSpacing = 0; // 行间距

	// 网页中单元格的Cls css
	private String contentClsCss = "";

	/**
	 * Inline CSS properties that have no class token (large padding, unlisted font family,
	 * out-of-range size, colour, line-height). The map is filled while the constructor runs and is
	 * written again by getContentClsCss(Object).
	 */
	private Map<String, String> contentStyleCssMap = new HashMap<String, String>();

	private String borderClsCss = "";

	/**
	 * Holds per-side border colour properties written by visible_border_css whenever a side is not
	 * plain black.
	 */
	private Map<String, String> borderStyleCssMap = new HashMap<String, String>();


	// the hashCode value for easy compare
	private transient int hashCode = -1;

	/**
	 * The font comes from the global defaults, so a style built here has a non-null font. The CSS
	 * fields are computed last because they read the font and the layout fields set above. This
	 * constructor does not add the instance to initializeStyle.
	 */
	protected Style(){
		super();
		this.frFont = FRContext.getDefaultValues().getFRFont(); // 初始化默认字体
		contentClsCss = contentStyle2class(contentStyleCssMap);
		borderClsCss = border2Class(borderStyleCssMap);
	}

	/**
	 * Each int is narrowed through a byte or short cast before it is stored. For example, rotation
	 * 40000 becomes -25536 and spacingBefore 200 becomes -56, so only values inside those ranges
	 * survive unchanged. frFont may be null here; getFRFont fills it in on first use.
	 */
	private Style(Background background, Format format, FRFont frFont, int border_top,
			Color border_top_color, int border_bottom, Color border_bottom_color,
			int border_left, Color border_left_color, int border_right,
			Color border_right_color, int horizontal_alignment,
			int vertical_alignment, int textStyle, int verticalText,
			int textDirection, int rotation, int imageLayout, int paddingLeft,
			int paddingRight, int spacingBefore, int spacingAfter, int lineSpacing) {
		super();
		this.background = background;
		this.format = format;
		this.frFont = frFont;
		this.border_top = (byte) border_top;
		this.border_top_color = border_top_color;
		this.border_bottom = (byte) border_bottom;
		this.border_bottom_color = border_bottom_color;
		this.border_left = (byte) border_left;
		this.border_left_color = border_left_color;
		this.border_right = (byte) border_right;
		this.border_right_color = border_right_color;
		this.horizontal_alignment = (byte) horizontal_alignment;
		this.vertical_alignment = (byte) vertical_alignment;
		this.textStyle = (byte) textStyle;
		this.verticalText = (byte) verticalText;
		this.textDirection = (byte) textDirection;
		this.rotation = (short) rotation;
		this.imageLayout = (byte) imageLayout;
		this.paddingLeft = paddingLeft;
		this.paddingRight = paddingRight;
		this.spacingBefore = (byte) spacingBefore;
		this.spacingAfter = (byte) spacingAfter;
		this.lineSpacing = (byte) lineSpacing;
		// Must run after every field assignment above, because both CSS builders read the
		// alignment, text style, font, padding and border fields. The result for these fields is
		// fixed at construction time.
		contentClsCss = contentStyle2class(contentStyleCssMap);
		borderClsCss = border2Class(borderStyleCssMap);
	}

	/**
	 * The map is created without synchronisation on the first call. Its values are the short class
	 * tokens that font2Class appends for well-known family names.
	 */
	private static Map getClsFontFamily() {
		if (clsFontFamily == null) {
			clsFontFamily = new HashMap() {
				{
					put("Arial Black", "fnab"); //$NON-NLS-1$ //$NON-NLS-2$
					put("Basic Sans SF", "fnbs"); //$NON-NLS-1$ //$NON-NLS-2$
					put("Book Antiqua", "fnba"); //$NON-NLS-1$ //$NON-NLS-2$
					put("Calibri", "fnci"); //$NON-NLS-1$ //$NON-NLS-2$
					put("Comic Sans MS", "fncs"); //$NON-NLS-1$ //$NON-NLS-2$
					put("Courier New", "fncn"); //$NON-NLS-1$ //$NON-NLS-2$
					put("Elementary SF", "fnes"); //$NON-NLS-1$ //$NON-NLS-2$
					put("Garamond", "fngd"); //$NON-NLS-1$ //$NON-NLS-2$
					put("Georgia", "fnga"); //$NON-NLS-1$ //$NON-NLS-2$
					put("Letter Gothic", "fnlg"); //$NON-NLS-1$ //$NON-NLS-2$
					put("Lucida Console", "fnlc"); //$NON-NLS-1$ //$NON-NLS-2$
					put("Marigold", "fnmd"); //$NON-NLS-1$ //$NON-NLS-2$
					put("MS Sans Serif", "fnms"); //$NON-NLS-1$ //$NON-NLS-2$
					put("MS Gothic", "fnmg"); //$NON-NLS-1$ //$NON-NLS-2$
					put("MS PGothic", "fnmpg"); //$NON-NLS-1$ //$NON-NLS-2$
					put("MS Mincho", "fnmm"); //$NON-NLS-1$ //$NON-NLS-2$
					put("MS P Mincho", "fnmpm"); //$NON-NLS-1$ //$NON-NLS-2$
					put("MingLiU", "fnml"); //$NON-NLS-1$ //$NON-NLS-2$
					put("SimHei","fnsh"); //$NON-NLS-1$ //$NON-NLS-2$
					put("System", "fnsm"); //$NON-NLS-1$ //$NON-NLS-2$
					put("Tahoma", "fnta"); //$NON-NLS-1$ //$NON-NLS-2$
					put("Times New Roman", "fntn"); //$NON-NLS-1$ //$NON-NLS-2$
					put("Trebuchet MS", "fntms"); //$NON-NLS-1$ //$NON-NLS-2$
					put("Verdana", "fnva"); //$NON-NLS-1$ //$NON-NLS-2$
					put("SimSun", "fnss"); //$NON-NLS-1$ //$NON-NLS-2$

					put("Arial", "fnar"); // $NON-NLS-1$ //$NON-NLS-2$
					put("Microsoft YaHei", "fnyh"); // $NON-NLS-1$ //$NON-NLS-2$
					put("KaiTi", "fnkt"); // $NON-NLS-1$ //$NON-NLS-2$
				}
			};
		}
		return clsFontFamily;
	}

	/**
	 * Derive a new style via a new format
	 *
	 * @param format
	 *            the new format
	 * @return new one.
	 */
	public Style deriveFormat(Format format) {
		// All fields except format are copied, and the private factory returns the shared equal
		// instance if there is one, so two calls with equal formats give the same object.
		return Style.getInstance(this.background, format, this.frFont,
				this.border_top, this.border_top_color, this.border_bottom,
				this.border_bottom_color, this.border_left,
				this.border_left_color, this.border_right,
				this.border_right_color, this.horizontal_alignment,
				this.vertical_alignment, this.textStyle, this.verticalText,
				this.textDirection, this.rotation, this.imageLayout,
				this.paddingLeft, this.paddingRight, this.spacingBefore,
				this.spacingAfter, this.lineSpacing);

	}

	/**
	 * static factory
	 */
	public static Style getInstance(Format format) {
		// Built from the module default style, so the other attributes keep their defaults.
		return DEFAULT_STYLE.deriveFormat(format);
	}

	/**
	 * Derive a new style via a new frFont
	 *
	 * @param frFont
	 *            the new frFont
	 * @return new one.
	 */
	public Style deriveFRFont(FRFont frFont) {
		return Style.getInstance(this.background, this.format, frFont,
				this.border_top, this.border_top_color, this.border_bottom,
				this.border_bottom_color, this.border_left,
				this.border_left_color, this.border_right,
				this.border_right_color, this.horizontal_alignment,
				this.vertical_alignment, this.textStyle, this.verticalText,
				this.textDirection, this.rotation, this.imageLayout,
				this.paddingLeft, this.paddingRight, this.spacingBefore,
				this.spacingAfter, this.lineSpacing);
	}

	/**
	 * static factory
	 */
	public static Style getInstance() {
		// A default style is created only to serve as the lookup key; it is thrown away when an
		// equal instance is already in the table.
		Style s = new Style();
		Object i = initializeStyle.get(s);
		if (null != i) {
			return (Style) i;
		}
		initializeStyle.put(s, s);
		return s;
	}

	/**
	 * Construct a style
	 *
	 * @param background
	 *            填充效果
	 * @param format
	 *            格式化
	 * @param frFont
	 *            字体
	 * @param border_top
	 *            上边缘样式
	 * @param border_top_color
	 *            上边缘颜色
	 * @param border_bottom
	 *            下边缘样式
	 * @param border_bottom_color
	 *            下边缘颜色
	 * @param border_left
	 *            左边缘样式
	 * @param border_left_color
	 *            左边缘颜色
	 * @param border_right
	 *            右边缘样式
	 * @param border_right_color
	 *            右边缘颜色
	 * @param horizontal_alignment
	 *            内容的水平对齐
	 * @param vertical_alignment
	 *            内容的垂直对齐
	 * @param textStyle
	 *            文本显示方式 : 自动折行，缩小自动填充
	 * @param verticalText
	 *            文本方向 : 垂直还是水平
	 * @param textDirection
	 *            文本方向 : 从左至右 或 从右至左
	 * @param rotation
	 *            旋转角度
	 * @param imageLayout
	 *            图片显示方式 : 居中、缩放填充、随意拉伸、自适应大小
	 * @param paddingLeft
	 *            内左补
	 * @param paddingRight
	 *            内右补
	 * @param spacingBefore
	 *            上部空格
	 * @param spacingAfter
	 *            下部空格
	 * static factory
	 */
	private static Style getInstance(Background background, Format format,
			FRFont frFont, int border_top, Color border_top_color,
			int border_bottom, Color border_bottom_color, int border_left,
			Color border_left_color, int border_right,
			Color border_right_color, int horizontal_alignment,
			int vertical_alignment, int textStyle, int verticalText,
			int textDirection, int rotation, int imageLayout, int paddingLeft,
			int paddingRight, int spacingBefore, int spacingAfter, int lineSpacing) {
		// This is where sharing happens: the candidate is built in full (including its CSS
		// strings), then replaced by an existing equal entry if one is found. get followed by put
		// is two separate map operations.
		Style s = new Style(background, format, frFont, border_top,
				border_top_color, border_bottom, border_bottom_color,
				border_left, border_left_color, border_right,
				border_right_color, horizontal_alignment, vertical_alignment,
				textStyle, verticalText, textDirection, rotation, imageLayout,
				paddingLeft, paddingRight, spacingBefore, spacingAfter, lineSpacing);
		Object i = initializeStyle.get(s);
		if (null != i) {
			return (Style) i;
		}
		initializeStyle.put(s, s);
		return s;
	}

	/**
	 * static factory
	 */
	public static Style getInstance(FRFont frFont) {
		// A null font falls back to the plain default instance, whose font comes from the global
		// defaults.
		if (frFont == null) {
			return getInstance();
		}
		return DEFAULT_STYLE.deriveFRFont(frFont);
	}

	/**
	 * Derive a new style via a new background
	 *
	 * @param background
	 *            the new background
	 * @return new one.
	 */
	public Style deriveBackground(Background background) {
		// A style with an image background is returned freshly constructed and is never stored in
		// initializeStyle. Each such call therefore yields a distinct object, even when the
		// arguments are equal.
		if (background instanceof ImageBackground) {
			return new Style(background, this.format, this.frFont,
					this.border_top, this.border_top_color, this.border_bottom,
					this.border_bottom_color, this.border_left,
					this.border_left_color, this.border_right,
					this.border_right_color, this.horizontal_alignment,
					this.vertical_alignment, this.textStyle, this.verticalText,
					this.textDirection, this.rotation, this.imageLayout,
					this.paddingLeft, this.paddingRight, this.spacingBefore,
					this.spacingAfter, this.lineSpacing);
		}
		return Style.getInstance(background, this.format, this.frFont,
				this.border_top, this.border_top_color, this.border_bottom,
				this.border_bottom_color, this.border_left,
				this.border_left_color, this.border_right,
				this.border_right_color, this.horizontal_alignment,
				this.vertical_alignment, this.textStyle, this.verticalText,
				this.textDirection, this.rotation, this.imageLayout,
				this.paddingLeft, this.paddingRight, this.spacingBefore,
				this.spacingAfter, this.lineSpacing);
	}

	/**
	 * static factory
	 */
	public static Style getInstance(Background background) {
		// Goes through deriveBackground, so an ImageBackground argument also skips the shared
		// table here.
		return DEFAULT_STYLE.deriveBackground(background);
	}

	/**
	 * 无边框，无背景 (不受style边缘边框和背景样式的影响)
	 * @return Style
	 */
	public Style deriveBorderBackgroundNone() {
		// Sets all four side styles to 0 and drops the background. The side colours are kept, so a
		// later deriveBorder with only widths can bring back the old colours.
		return Style.getInstance(null, this.format, this.frFont,
				0, this.border_top_color,
				0, this.border_bottom_color,
				0, this.border_left_color,
				0, this.border_right_color,
				this.horizontal_alignment, this.vertical_alignment,
				this.textStyle, this.verticalText, this.textDirection,
				this.rotation, this.imageLayout, this.paddingLeft,
				this.paddingRight, this.spacingBefore, this.spacingAfter, this.lineSpacing);
	}

	/**
	 * Derive a new style via a new border
	 *
	 * @param border_top
	 *            边框的粗细
	 * @param border_top_color
	 *            边框的颜色
	 * @return new one.
	 */
	public Style deriveBorder(int border_top, Color border_top_color, int border_bottom, Color border_bottom_color,
			int border_left, Color border_left_color, int border_right, Color border_right_color) {
		// All eight border values are replaced at once; the other attributes are carried over
		// unchanged.
		return Style.getInstance(this.background, this.format, this.frFont,
				border_top, border_top_color, border_bottom,
				border_bottom_color, border_left, border_left_color,
				border_right, border_right_color, this.horizontal_alignment,
				this.vertical_alignment, this.textStyle, this.verticalText,
				this.textDirection, this.rotation, this.imageLayout,
				this.paddingLeft, this.paddingRight, this.spacingBefore,
				this.spacingAfter, this.lineSpacing);
	}

	/**
	 * 设置 上边距边框
	 * @param border_top 边框线型
	 * @param border_top_color 边框颜色
	 * @return 新建的Stytle
	 */
	public Style deriveBorderTop(int border_top, Color border_top_color) {
		// Only the top side and its colour change. With all four sides at 1 and black, the CSS
		// collapses to the single b1 class.
		return Style.getInstance(this.background, this.format, this.frFont,
				border_top, border_top_color, this.border_bottom,
				this.border_bottom_color, this.border_left,
				this.border_left_color, this.border_right,
				this.border_right_color, this.horizontal_alignment,
				this.vertical_alignment, this.textStyle, this.verticalText,
				this.textDirection, this.rotation, this.imageLayout,
				this.paddingLeft, this.paddingRight, this.spacingBefore,
				this.spacingAfter, this.lineSpacing);
	}

	/**
	 * 设置 下边距边框
	 * @param border_bottom 边框线型
	 * @param border_bottom_color 边框颜色
	 * @return 新建的Stytle
	 */
	public Style deriveBorderBottom(int border_bottom, Color border_bottom_color) {
		return Style.getInstance(this.background, this.format, this.frFont,
				this.border_top, this.border_top_color, border_bottom,
				border_bottom_color, this.border_left,
				this.border_left_color, this.border_right,
				this.border_right_color, this.horizontal_alignment,
				this.vertical_alignment, this.textStyle, this.verticalText,
				this.textDirection, this.rotation, this.imageLayout,
				this.paddingLeft, this.paddingRight, this.spacingBefore,
				this.spacingAfter, this.lineSpacing);
	}

	/**
	 * 设置 左边距边框
	 * @param border_left 边框线型
	 * @param border_left_color 边框颜色
	 * @return 新建的Stytle
	 */
	public Style deriveBorderLeft(int border_left, Color border_left_color) {
		return Style.getInstance(this.background, this.format, this.frFont,
				this.border_top, this.border_top_color, this.border_bottom,
				this.border_bottom_color, border_left,
				border_left_color, this.border_right,
				this.border_right_color, this.horizontal_alignment,
				this.vertical_alignment, this.textStyle, this.verticalText,
				this.textDirection, this.rotation, this.imageLayout,
				this.paddingLeft, this.paddingRight, this.spacingBefore,
				this.spacingAfter, this.lineSpacing);
	}

	/**
	 * 设置 右边距边框
	 * @param border_right 边框线型
	 * @param border_right_color 边框颜色
	 * @return 新建的Stytle
	 */
	public Style deriveBorderRight(int border_right, Color border_right_color) {
		return Style.getInstance(this.background, this.format, this.frFont,
				this.border_top, this.border_top_color, this.border_bottom,
				this.border_bottom_color, this.border_left,
				this.border_left_color, border_right,
				border_right_color, this.horizontal_alignment,
				this.vertical_alignment, this.textStyle, this.verticalText,
				this.textDirection, this.rotation, this.imageLayout,
				this.paddingLeft, this.paddingRight, this.spacingBefore,
				this.spacingAfter, this.lineSpacing);
	}

	/**
	 * Derive a new style via a new horizontal alignment
	 *
	 * @param horizontal_alignment
	 *            the new horizontal alignment
	 * @return new one.
	 */
	public Style deriveHorizontalAlignment(int horizontal_alignment) {
		// The default is -1, which toJSONObject omits. The CSS and equals go through
		// BaseUtils.getAlignment4Horizontal instead of reading this value directly.
		return Style.getInstance(this.background, this.format, this.frFont,
				this.border_top, this.border_top_color, this.border_bottom,
				this.border_bottom_color, this.border_left,
				this.border_left_color, this.border_right,
				this.border_right_color, horizontal_alignment,
				this.vertical_alignment, this.textStyle, this.verticalText,
				this.textDirection, this.rotation, this.imageLayout,
				this.paddingLeft, this.paddingRight, this.spacingBefore,
				this.spacingAfter, this.lineSpacing);
	}

	/**
	 * Derive a new style via a new vertical alignment
	 *
	 * @param vertical_alignment
	 *            the new vertical alignment
	 * @return new one.
	 */
	public Style deriveVerticalAlignment(int vertical_alignment) {
		return Style.getInstance(this.background, this.format, this.frFont,
				this.border_top, this.border_top_color, this.border_bottom,
				this.border_bottom_color, this.border_left,
				this.border_left_color, this.border_right,
				this.border_right_color, this.horizontal_alignment,
				vertical_alignment, this.textStyle, this.verticalText,
				this.textDirection, this.rotation, this.imageLayout,
				this.paddingLeft, this.paddingRight, this.spacingBefore,
				this.spacingAfter, this.lineSpacing);
	}

	/**
	 * Derive a new style via a new textStyle
	 *
	 * @param textStyle
	 *            the new textStyle
	 * @return new one.
	 */
	public Style deriveTextStyle(int textStyle) {
		// Values 2 and 3 (the adjust-font modes) make paintCellStyleString resize the font to fit.
		// Values 0 and 3 give the bw CSS class, and every other value gives nw.
		return Style.getInstance(this.background, this.format, this.frFont,
				this.border_top, this.border_top_color, this.border_bottom,
				this.border_bottom_color, this.border_left,
				this.border_left_color, this.border_right,
				this.border_right_color, this.horizontal_alignment,
				this.vertical_alignment, textStyle, this.verticalText,
				this.textDirection, this.rotation, this.imageLayout,
				this.paddingLeft, this.paddingRight, this.spacingBefore,
				this.spacingAfter, this.lineSpacing);
	}

	/**
	 * Derive a new style via a new textDirection
	 *
	 * @param textDirection
	 *            the new textDirection
	 * @return new one.
	 */
	public Style deriveTextDirection(int textDirection) {
		return Style.getInstance(this.background, this.format, this.frFont,
				this.border_top, this.border_top_color, this.border_bottom,
				this.border_bottom_color, this.border_left,
				this.border_left_color, this.border_right,
				this.border_right_color, this.horizontal_alignment,
				this.vertical_alignment, this.textStyle, this.verticalText,
				textDirection, this.rotation, this.imageLayout,
				this.paddingLeft, this.paddingRight, this.spacingBefore,
				this.spacingAfter, this.lineSpacing);
	}

	/**
	 * Derive a new style via a new verticalText
	 *
	 * @param verticalText
	 *            the new verticalText
	 * @return new one.
	 */
	public Style deriveVerticalText(int verticalText) {
		return Style.getInstance(this.background, this.format, this.frFont,
				this.border_top, this.border_top_color, this.border_bottom,
				this.border_bottom_color, this.border_left,
				this.border_left_color, this.border_right,
				this.border_right_color, this.horizontal_alignment,
				this.vertical_alignment, this.textStyle, verticalText,
				this.textDirection, this.rotation, this.imageLayout,
				this.paddingLeft, this.paddingRight, this.spacingBefore,
				this.spacingAfter, this.lineSpacing);
	}

	/**
	 * Derive a new style via a new rotation
	 *
	 * @param rotation
	 *            the new rotation
	 * @return new one.
	 */
	public Style deriveRotation(int rotation) {
		// A nonzero rotation on horizontal text sends paintCellStyleString to
		// BaseUtils.drawStringStyleInRotation. The value is stored as a short.
		return Style.getInstance(this.background, this.format, this.frFont,
				this.border_top, this.border_top_color, this.border_bottom,
				this.border_bottom_color, this.border_left,
				this.border_left_color, this.border_right,
				this.border_right_color, this.horizontal_alignment,
				this.vertical_alignment, this.textStyle, this.verticalText,
				this.textDirection, rotation, this.imageLayout,
				this.paddingLeft, this.paddingRight, this.spacingBefore,
				this.spacingAfter, this.lineSpacing);
	}

	/**
	 * Derive a new style via a new image layout
	 *
	 * @param imageLayout
	 *            the new image layout
	 * @return new one.
	 */
	public Style deriveImageLayout(int imageLayout) {
		// The value is passed to CoreGraphHelper.changeImageLayout4Draw when an image is painted.
		// 1 is the default, and toJSONObject leaves it out.
		return Style.getInstance(this.background, this.format, this.frFont,
				this.border_top, this.border_top_color, this.border_bottom,
				this.border_bottom_color, this.border_left,
				this.border_left_color, this.border_right,
				this.border_right_color, this.horizontal_alignment,
				this.vertical_alignment, this.textStyle, this.verticalText,
				this.textDirection, this.rotation, imageLayout,
				this.paddingLeft, this.paddingRight, this.spacingBefore,
				this.spacingAfter, this.lineSpacing);
	}

	/**
	 * Derive a new style via a new padding
	 *
	 * @param paddingLeft
	 *            the new paddingLeft
	 * @param paddingRight
	 *            the new paddingRight
	 * @return new one.
	 */
	public Style derivePadding(int paddingLeft, int paddingRight) {
		// Both values are passed as ints and stored unnarrowed. Values above 2 are emitted as
		// inline padding in points rather than as class tokens.
		return Style.getInstance(this.background, this.format, this.frFont,
				this.border_top, this.border_top_color, this.border_bottom,
				this.border_bottom_color, this.border_left,
				this.border_left_color, this.border_right,
				this.border_right_color, this.horizontal_alignment,
				this.vertical_alignment, this.textStyle, this.verticalText,
				this.textDirection, this.rotation, this.imageLayout,
				paddingLeft, paddingRight, this.spacingBefore,
				this.spacingAfter, this.lineSpacing);
	}

	/**
	 * Derive a new style via a new paddingLeft
	 *
	 * @param paddingLeft
	 *            the new paddingLeft
	 * @return new one.
	 */
	public Style derivePaddingLeft(int paddingLeft) {
		return Style.getInstance(this.background, this.format, this.frFont,
				this.border_top, this.border_top_color, this.border_bottom,
				this.border_bottom_color, this.border_left,
				this.border_left_color, this.border_right,
				this.border_right_color, this.horizontal_alignment,
				this.vertical_alignment, this.textStyle, this.verticalText,
				this.textDirection, this.rotation, this.imageLayout,
				paddingLeft, this.paddingRight, this.spacingBefore,
				this.spacingAfter, this.lineSpacing);
	}

	/**
	 * Derive a new style via a new paddingRight
	 *
	 * @param paddingRight
	 *            the new paddingRight
	 * @return new one.
	 */
	public Style derivePaddingRight(int paddingRight) {
		return Style.getInstance(this.background, this.format, this.frFont,
				this.border_top, this.border_top_color, this.border_bottom,
				this.border_bottom_color, this.border_left,
				this.border_left_color, this.border_right,
				this.border_right_color, this.horizontal_alignment,
				this.vertical_alignment, this.textStyle, this.verticalText,
				this.textDirection, this.rotation, this.imageLayout,
				this.paddingLeft, paddingRight, this.spacingBefore,
				this.spacingAfter, this.lineSpacing);
	}

	/**
	 * Derive a new style via a new spacingBefore
	 *
	 * @param spacingBefore
	 *            the new spacingBefore
	 * @return new one.
	 */
	public Style deriveSpacingBefore(int spacingBefore) {
		// Stored as a byte. Values 1 and 2 become the class pt1 or pt2, and larger values become
		// inline padding-top.
		return Style.getInstance(this.background, this.format, this.frFont,
				this.border_top, this.border_top_color, this.border_bottom,
				this.border_bottom_color, this.border_left,
				this.border_left_color, this.border_right,
				this.border_right_color, this.horizontal_alignment,
				this.vertical_alignment, this.textStyle, this.verticalText,
				this.textDirection, this.rotation, this.imageLayout,
				this.paddingLeft, this.paddingRight, spacingBefore,
				this.spacingAfter, this.lineSpacing);
	}

	/**
	 * Derive a new style via a new spacingAfter
	 *
	 * @param spacingAfter
	 *            the new spacingAfter
	 * @return new one.
	 */
	public Style deriveSpacingAfter(int spacingAfter) {
		return Style.getInstance(this.background, this.format, this.frFont,
				this.border_top, this.border_top_color, this.border_bottom,
				this.border_bottom_color, this.border_left,
				this.border_left_color, this.border_right,
				this.border_right_color, this.horizontal_alignment,
				this.vertical_alignment, this.textStyle, this.verticalText,
				this.textDirection, this.rotation, this.imageLayout,
				this.paddingLeft, this.paddingRight, this.spacingBefore,
				spacingAfter, this.lineSpacing);
	}
	
	/**
	 * Nonzero spacing adds a line-height entry to the inline CSS map and extra vertical space when
	 * adjust-font text is painted.
	 */
	public Style deriveLineSpacing(int lineSpacing) {
		return Style.getInstance(this.background, this.format, this.frFont,
				this.border_top, this.border_top_color, this.border_bottom,
				this.border_bottom_color, this.border_left,
				this.border_left_color, this.border_right,
				this.border_right_color, this.horizontal_alignment,
				this.vertical_alignment, this.textStyle, this.verticalText,
				this.textDirection, this.rotation, this.imageLayout,
				this.paddingLeft, this.paddingRight, this.spacingBefore,
				this.spacingAfter, lineSpacing);
	}


	
	/**
	 * To JSONObject
	 * 
	 * @param repository CP
	 * @exception JSONException
	 *                The JSON Exception
	 * @return JSON Object
	 *         
	 */
	public JSONObject toJSONObject(Repository repository,Dimension resolution) throws JSONException {
		// Keys are short codes (ha, va, ts, ro, il, pl and so on). A key is missing whenever its
		// value equals the default, so a reader must apply the same defaults.
		JSONObject jo = new JSONObject();
		if (background != null) {
			jo.put("background", background.toJSONObject(repository,resolution));
		}

		// The font is written only when it differs from the global default font, which keeps the
		// JSON for default-font cells small.
		if (frFont != null && !ComparatorUtils.equals(frFont, FRContext.getDefaultValues().getFRFont())) {
			jo.put("font", frFont.toJSONObject(repository));
		}
		// 有边框时才输出边框
		if (!checkLeftRightTopBottom4b0()) {
			// borderCss is the string precomputed by border2Class, sent alongside the structured
			// border object.
			JSONObject border = border2JSONObject();
			jo.put("border", border);
			jo.put("borderCss",borderClsCss);
		}


		// Alignment and text style are written before rotation and image layout. Order only
		// affects the key order in the JSON object.
		createAlignAndTextStyleConfig(jo);


		// Zero rotation is the default and is left out.
		if (rotation != 0) {
			jo.put("ro", rotation);
		}
		if (imageLayout != 1) {
			jo.put("il", imageLayout);
		}
		// padding缺省是2
		createSpacingAndPaddingConfig(jo);

		return jo;
	}

	/**
	 * 适应等比居中等对齐样式和文字样式
	 * @param jo 单元格样式
	 * @throws JSONException
	 */
	private void createAlignAndTextStyleConfig(JSONObject jo) throws JSONException {
		// Each value is written only if it differs from its default: -1, 0, wrap text, horizontal
		// text, and right-to-left.
		if (horizontal_alignment != -1) {
			jo.put("ha", horizontal_alignment);
		}
		if (vertical_alignment != 0) {
			jo.put("va", vertical_alignment);
		}
		if (textStyle != TEXTSTYLE_WRAPTEXT) {
			jo.put("ts", textStyle);
		}
		if (verticalText != HORIZONTALTEXT) {
			jo.put("vt", verticalText);
		}
		if (textDirection != RIGHT_TO_LEFT) {
			jo.put("td", textDirection);
		}
		// Unlike the other keys, the content class string is always present, even for a default
		// style.
		jo.put("contentCss", contentClsCss);
	}

	/**
	 * 输出边框间距padding样式
	 * @param o 单元格样式json
	 * @throws JSONException
	 */
	private void createSpacingAndPaddingConfig(JSONObject o) throws JSONException {
		// Padding is left out at 2 and spacing at 0, matching the defaults that the fields start
		// with.
		if (paddingLeft != Style.DEFAULT_PADDING) {
			o.put("pl", paddingLeft);
		}
		if (paddingRight != Style.DEFAULT_PADDING) {
			o.put("pr", paddingRight);
		}
		if (spacingBefore != 0) {
			o.put("sb", spacingBefore);
		}
		if (spacingAfter != 0) {
			o.put("sa", spacingAfter);
		}
		if (lineSpacing != 0) {
			o.put("ls", lineSpacing);
		}

	}

	/**
	 * Returns frFont
	 *
	 * @return Returns frFont
	 */
	public FRFont getFRFont() {
		// Lazily replaces a null font with the global default and stores it. Equals and the CSS
		// builders call this getter, so they never see a null font.
		if (frFont == null) {
			this.frFont = FRContext.getDefaultValues().getFRFont();
		}
		return frFont;
	}

	/**
	 * Returns format
	 *
	 * @return Returns format
	 */
	public Format getFormat() {
		return format;
	}

	/**
	 * Returns background
	 *
	 * @return Returns background
	 */
	public Background getBackground() {
		return background;
	}

	/**
	 * Returns Border Top
	 *
	 * @return border_top Returns Border Top
	 */
	public int getBorderTop() {
		return border_top;
	}

	public int getBorderTopWidth(){
		// The stored value is a line style code, not a width; GraphHelper maps it to a size.
		return GraphHelper.getLineStyleSize(getBorderTop());
	}

	/**
	 * Returns Border Left
	 *
	 * @return border_left Returns Border Left
	 */
	public int getBorderLeft() {
		return border_left;
	}

	public int getBorderLeftWidth(){
		return GraphHelper.getLineStyleSize(getBorderLeft());
	}

	public int getBorderRightWidth(){
		return GraphHelper.getLineStyleSize(getBorderRight());
	}

	public int getBorderBottomWidth(){
		return GraphHelper.getLineStyleSize(getBorderBottom());
	}

	/**
	 * Returns Border Bottom
	 *
	 * @return border_bottom Returns Border Bottom
	 */
	public int getBorderBottom() {
		return border_bottom;
	}

	/**
	 * Returns Border RIGHT
	 *
	 * @return border_right Returns Border RIGHT
	 */
	public int getBorderRight() {
		return border_right;
	}

	/**
	 * Returns Border Top's Colour
	 *
	 * @return border_top_color Returns Border Top's Colour
	 */
	public Color getBorderTopColor() {
		return border_top_color;
	}

	/**
	 * Returns Border Left's Colour
	 *
	 * @return border_left_color Returns Border Left's Colour
	 */
	public Color getBorderLeftColor() {
		return border_left_color;
	}

	/**
	 * Returns Border Bottom's Colour
	 *
	 * @return border_bottom_color Returns Border Bottom's Colour
	 */
	public Color getBorderBottomColor() {
		return border_bottom_color;
	}

	/**
	 * Returns Border Right's Colour
	 *
	 * @return border_right_color Returns Border Right's Colour
	 */
	public Color getBorderRightColor() {
		return border_right_color;
	}

	/**
	 * Returns Horizontal Alignment
	 *
	 * @return horizontal_alignment Returns Horizontal Alignment
	 */
	public int getHorizontalAlignment() {
		return horizontal_alignment;
	}

	/**
	 * Returns Vertical Alignment
	 *
	 * @return vertical_alignment Returns Vertical Alignment
	 */
	public int getVerticalAlignment() {
		return vertical_alignment;
	}

	/**
	 * Returns TEXTSTYLE
	 *
	 * @return textStyle Returns TEXTSTYLE
	 */
	public int getTextStyle() {
		return textStyle;
	}

	/**
	 * 是否为垂直文本
	 * @return verticalText Returns verticalText
	 */
	public int getVerticalText() {
		return verticalText;
	}

	/**
	 * 文本顺序方向
	 *
	 * @return textDirection Returns textDirection
	 */
	public int getTextDirection() {
		return textDirection;
	}

	/**
	 * Returns Rotation
	 *
	 * @return rotation Returns Rotation
	 */
	public int getRotation() {
		return rotation;
	}

	/**
	 * Returns IMAGE_LAYOUT
	 *
	 * @return imageLayout Returns IMAGE_LAYOUT
	 */
	public int getImageLayout() {
		return imageLayout;
	}

	/**
	 * Returns PaddingLeft
	 *
	 * @return paddingLeft Returns PaddingLeft
	 */
	public int getPaddingLeft() {
		return paddingLeft;
	}

	/**
	 * Returns PaddingRight
	 *
	 * @return paddingRight Returns PaddingRight
	 */
	public int getPaddingRight() {
		return paddingRight;
	}

	/**
	 * Returns spacingBefore
	 *
	 * @return spacingBefore
	 */
	public byte getSpacingBefore() {
		return spacingBefore;
	}

	/**
	 * Returns spacingAfter
	 *
	 * @return spacingAfter
	 */
	public byte getSpacingAfter() {
		return spacingAfter;
	}

	public byte getLineSpacing() {
		return lineSpacing;
	}

	/**
	 * 网页中单元格的Contentcss
	 */
	public String getContentClsCss() {
		return contentClsCss;
	}

	public String getContentClsCss(Object value) {
		// Recomputes the class string with a cell value, so horizontal alignment can depend on the
		// value. It writes into this style's own contentStyleCssMap, the same map returned by
		// getContentStyleCssMap.
		return contentStyle2class(contentStyleCssMap,value);
	}

	/**
	 * Returns the map itself, not a copy, so callers see and share its entries.
	 */
	public Map<String, String> getContentStyleCssMap() {
		return contentStyleCssMap;
	}

	public String getBorderClsCss() {
		return borderClsCss;
	}

	public Map<String, String> getBorderStyleCssMap() {
		return borderStyleCssMap;
	}




	/**
	 * Used by both constructors; with no value, the alignment is resolved from the style alone.
	 */
	private String contentStyle2class(Map<String, String> map){
		return contentStyle2class(map,null);
	}

	/**
	 * 样式转css
	 * 带像素或者色值的样式单独存放在map中
	 */
	protected String contentStyle2class(Map<String, String> map,Object value) {
		// Starts with the base class fh and appends tokens, each with a leading space. Anything
		// that has no token is put into map instead.
		StringBuilder css = new StringBuilder();
		css.append("fh"); //content基本样式
		// Only results 0 and 4 add a class (tac and tar); any other alignment adds nothing.
		switch (BaseUtils.getAlignment4Horizontal(this,value)) {
		case 0:
			css.append(" tac");
			break;
		case 4:
			css.append(" tar");
			break;
		}
		// Only values 1 and 3 add a class (vat and vab); 0, the default, adds nothing.
		switch (vertical_alignment) {
		case 1:
			css.append(" vat");
			break;
		case 3:
			css.append(" vab");
			break;
		}

		// Wrap text and multi-line adjust both allow line breaks (bw); single line and single-line
		// adjust get nw.
		if (textStyle == Style.TEXTSTYLE_WRAPTEXT || textStyle == Style.TEXTSTYLE_MULTILINEADJUSTFONT) {
			css.append(" bw");
		} else {
			css.append(" nw");
		}
		// 字体样式
		FRFont font = getFRFont();
		if (font != null) {
			css.append(font2Class(font, map, lineSpacing));
		}



		// Copied into locals so that the byte spacings are widened to int before the comparisons
		// and string concatenation below.
		int paddingLeft = this.paddingLeft;
		int paddingRight = this.paddingRight;
		int spacingBefore = this.spacingBefore;
		int spacingAfter = this.spacingAfter;

		// Left padding at or below 2 always gets a class, including 0 and negative values (for
		// example, 0 gives pl0). Above 2 it becomes inline CSS in points (for example, 5 gives
		// padding-left: 5pt).
		if (paddingLeft <= Style.DEFAULT_PADDING) {
			css.append(" pl" + paddingLeft);
		} else {
			map.put("padding-left",paddingLeft + "pt");
		}

		// Right padding of exactly 2 emits nothing at all. Values below 2 get a class, and values
		// above 2 become inline CSS.
		if (paddingRight < Style.DEFAULT_PADDING) {
			css.append(" pr" + paddingRight);
		} else if (paddingRight > Style.DEFAULT_PADDING) {
			map.put("padding-right",paddingRight + "pt");
		}

		// Spacing 1 or 2 becomes pt1 or pt2, larger values go inline, and 0 or negative values
		// emit nothing.
		if ((0 < spacingBefore) && (spacingBefore <= Style.DEFAULT_PADDING)) {
			css.append(" pt" + spacingBefore);
		} else if (spacingBefore > Style.DEFAULT_PADDING) {
			map.put("padding-top",spacingBefore + "pt");
		}

		if ((0 < spacingAfter) && (spacingAfter <= Style.DEFAULT_PADDING)) {
			css.append(" pb" + spacingAfter);
		} else if (spacingAfter > Style.DEFAULT_PADDING) {
			map.put("padding-bottom",spacingAfter + "pt");
		}


		return css.toString().trim();
	}

	/**
	 * 边框转JSONObject
	 * @return border json
	 * @throws JSONException if convert error
	 */
	public JSONObject border2JSONObject() throws JSONException {
		// With all four sides at 1 and black, a single b1 flag replaces the four side objects.
		// Otherwise the sides are written in the order t, l, b, r.
		JSONObject borderJSONObj = new JSONObject();
		if (checkLeftRightTopBottom4b1()){
			borderJSONObj.put("b1", true);
		}else{
			border2JSONObject(borderJSONObj, border_top, border_top_color, "t");
			border2JSONObject(borderJSONObj, border_left, border_left_color, "l");
			border2JSONObject(borderJSONObj, border_bottom, border_bottom_color, "b");
			border2JSONObject(borderJSONObj, border_right, border_right_color, "r");
		}
		return borderJSONObj;
	}

	/**
	 * A thin black side is reduced to {"w":1}. Other sides are written only when
	 * BaseUtils.getBorderWidth returns a positive width, so a side with width 0 gets no key at
	 * all.
	 */
	private void border2JSONObject(JSONObject jo, byte border, Color borderColor,
                                   String borderName) throws JSONException {
		if(border==1&&ComparatorUtils.equals(borderColor, Color.black)){
			jo.put(borderName,
					new JSONObject().put("w", 1));
			return;
		}

		int width = BaseUtils.getBorderWidth(border);
		if (width > 0) {
			JSONObject borderDetailJO = new JSONObject();
			borderDetailJO
                    .put("w", width);

			// Black is implied when c is absent, so only non-black colours are written, as CSS
			// colour strings.
			if (!ComparatorUtils.equals(borderColor, Color.black)) {
				borderDetailJO.put(
						"c",
						StableUtils.javaColorToCSSColor(borderColor));
			}

			// s is the line token from borderLine2String, and type keeps the raw style code so the
			// exact style survives.
			borderDetailJO.put("s", borderLine2String(border));
			borderDetailJO.put("type", border);

			jo.put(borderName, borderDetailJO);
		}
	}

	/**
	 * Maps a border style code to a short line token. Codes 1 and 17 share the token t, and any
	 * code not listed falls back to dash.
	 */
	private String borderLine2String(int border) {
		switch (border) {
			case 1:
				return "t";
			case 5:
				return "tk";
			case 2:
				return "m";
			case 9:
				return "dadt";
			case 6:
				return "de";
			case 7:
				return "dt";
			case 11:
				return "ddd";
			case 17:
				return "t";
			default:
				return "dash";
		}
	}

	/**
	 * 边框style转css
	 */
	private String border2Class(Map<String, String> map) {
		// Checks run in order: all sides 0 gives b0, all thin and black gives b1, otherwise
		// per-side tokens. The two shortcuts return a single class and write nothing into map.
		StringBuilder border = new StringBuilder();
		// 都为0，无边框
		if (checkLeftRightTopBottom4b0()) {
			border.append(" b0");
			return border.toString().trim();
		}
		// 都为1，并且颜色都是黑色，全边框
		if(checkLeftRightTopBottom4b1()){
			border.append(" b1");
			return border.toString().trim();
		}
		// Sides are processed right, bottom, left, top. This order sets the order of the tokens in
		// the class string.
		visible_border_css(border_right, border_right_color, border, map,"r");
		visible_border_css(border_bottom, border_bottom_color, border, map,"b");
		visible_border_css(border_left, border_left_color, border, map,"l");
		visible_border_css(border_top, border_top_color, border, map,"t");
		return border.toString().trim();
	}

	/**
	 * @return 是否都为0
	 */
	private boolean checkLeftRightTopBottom4b0() {
		// Checks only the style codes; colours do not matter for "no border".
		return border_left == 0 && border_right == 0 && border_top == 0 && border_bottom == 0;
	}

	/**
	 * 判断边框都画出来，并且画的都是1，并且颜色都是黑色
	 * 这样下来才画b1
	 * @return
	 */
	private boolean checkLeftRightTopBottom4b1() {
		// All four codes must be 1 and all four colours must equal Color.black. One grey side, for
		// example, drops back to per-side output.
		return (border_left == 1 && border_right == 1 && border_top == 1 && border_bottom == 1)
						&& (ComparatorUtils.equals(border_left_color, Color.black)
							&& ComparatorUtils.equals(border_right_color, Color.black)
							&& ComparatorUtils.equals(border_top_color, Color.black)
							&& ComparatorUtils.equals(border_bottom_color, Color.black));
	}

	/**
	 * A thin black side gets the b<dir>1 token and then also goes through the width branch below,
	 * so it can produce several tokens. A side whose width is not positive produces only b<dir>0.
	 */
	private static void visible_border_css(byte border, Color color, StringBuilder border_css,
                                           Map<String, String> map,String direction) {
		if(border==1&&ComparatorUtils.equals(color, Color.black)){
			// 1px黑色
			border_css.append(" b" + direction + "1");
		}
		int borderWidthPx = BaseUtils.getBorderWidth(border);//粗细
		if (borderWidthPx > 0) {
			border_css.append(" b" + direction + "w" + borderWidthPx);
			border_css.append(" " + __border2Class(border, direction));

			// Style 17 draws a lightened version of the colour through the inline map, even when
			// the colour is black. For other styles, black uses the b<dir>cb class.
			if (border == 17) {
				map.put(_position2Colorcss(direction), StableUtils.javaColorToCSSColor(brighter(color)));
			} else if (ComparatorUtils.equals(color, Color.black)) {
				border_css.append(" b" + direction + "cb");
			} else {
				map.put(_position2Colorcss(direction), StableUtils.javaColorToCSSColor(color));
			}

		} else {
			border_css.append(" b" + direction + "0");
		}
	}

	/**
	 * Mixes each channel 40% toward its value and 60% toward white (153 is 0.6 of 255). For
	 * example, red (255,0,0) becomes (255,153,153). The min caps the sum at 255.
	 */
	private static Color brighter(Color color){
		return new Color(
				Math.min((int) ((153) + color.getRed() * 0.4), 255),
				Math.min((int) ((153) + color.getGreen() * 0.4), 255),
				Math.min((int) ((153) + color.getBlue() * 0.4), 255),
				255);
	}

	/**
	 * Unknown direction strings fall back to the shorthand border-color.
	 */
	private static String _position2Colorcss(String direction){
		if(ComparatorUtils.equals(direction, "r")){
			return "border-right-color";
		}else if(ComparatorUtils.equals(direction, "b")){
			return "border-bottom-color";
		}else if(ComparatorUtils.equals(direction, "l")){
			return "border-left-color";
		}else if(ComparatorUtils.equals(direction, "t")){
			return "border-top-color";
		}
		return "border-color";
	}

	/**
	 * Several codes share a token (1, 2, 5 and 17 give ss; 7, 9 and 11 give sdo). 0 and any
	 * unlisted code give sda.
	 */
	private static String __border2Class(int border, String direction) {
		switch (border) {
			case 0:
				return "b" + direction + "sda";
			case 1:
				return "b" + direction + "ss";
			case 5:
				return "b" + direction + "ss";
			case 2:
				return "b" + direction + "ss";
			case 9:
				return "b" + direction + "sdo";
			case 6:
				return "b" + direction + "sd";
			case 7:
				return "b" + direction + "sdo";
			case 11:
				return "b" + direction + "sdo";
			case 17:
				return "b" + direction + "ss";
			default:
				//默认为 dash
				return "b" + direction + "sda";
		}
	}

	/**
	 * 拆分字体样式
	 */
	private static String font2Class(Font fr_font, Map<String, String> map, byte lineSpacing) {
		// Bold and italic become fwb and fsi. Family, size, line-height and FRFont extras follow,
		// in that order.
		StringBuilder css = new StringBuilder();
		if(fr_font.isBold()) css.append(" fwb");
		if(fr_font.isItalic()) css.append(" fsi");
		String name = fr_font.getName();
		// Lookup is by exact font name, so a name that differs only in case counts as unlisted and
		// goes inline.
		String value = (String) getClsFontFamily().get(name);
		if (value == null) {
			map.put("font-family",  "'" + name + "'");
		} else if(!ComparatorUtils.equals(value, "fnss")){
			css.append(" " + value);
		}

		float size = fr_font.getSize2D();
		// Size 9 adds nothing. Sizes 8 to 26 become a class after Utils.round5, with '.' replaced
		// by '-' (a rounded 10.5 gives f10-5). Other sizes go inline in points (for example,
		// 30.0pt).
		if (!AssistUtils.equals(size, N_SIZE)) {
			if (size >= MIN_SIZE && size <= MAX_SIZE) {
				float floatSizeFixed5Time = Utils.round5(size);
				css.append(" f" + String.valueOf(floatSizeFixed5Time).replace('.', '-'));
			} else {//超过最大最下值
				map.put("font-size", fr_font.getSize2D() + "pt");
			}
		}

		// Line height is the pixel height of the font at 96 dpi plus the scaled spacing. For
		// example, a height of 16 with spacing 6 gives 16 + 8 = 24px.
		if(lineSpacing != 0) {
			FontMetrics fm = GraphHelper.getFontMetrics(FRFont.getInstance(fr_font).applyResolutionNP(96));
			map.put("line-height", (fm.getHeight() + lineSpacing * LINE_HEIGHT_FIX / LINE_HEIGHT_FIX2) + "px");
		}

		// FRFont独有的属性
		font2ClassOnFRFont(fr_font, map, css);

		return css.toString();
	}

	/**
	 * Plain java.awt.Font values skip this. Strikethrough takes priority: with an underline it
	 * gives tdstu, otherwise tdst; an underline alone gives tdu. Subscript wins over superscript.
	 */
	private static void font2ClassOnFRFont(Font _font, Map<String, String> map, StringBuilder css) {
		if ( _font instanceof FRFont) {
			if (((FRFont)_font).isStrikethrough()) {
				if (((FRFont)_font).getUnderline() != 0) {
					css.append(" tdstu");
				} else {
					css.append(" tdst");
				}
			} else if (((FRFont)_font).getUnderline() != 0){
				css.append(" tdu");
			}

			if (((FRFont)_font).isSubscript()) {
				css.append(" suber");
			} else if (((FRFont)_font).isSuperscript()) {
				css.append(" super");
			}

			if (((FRFont)_font).isShadow()) {
				css.append(" shadow");
			}

			Color _color = ((FRFont)_font).getForeground();
			// Black and null foreground colours add nothing; any other colour goes inline as a CSS
			// colour.
			if(!ComparatorUtils.equals(_color, Color.black) && _color != null) {
				map.put("color", StableUtils.javaColorToCSSColor(_color));
			}
		}
	}

	/**
	 * The hash is computed once and cached in the instance. Format, the two spacings and line
	 * spacing are left out, so styles that differ only in those share a hash, and equals tells
	 * them apart.
	 */
	public int hashCode() {
		// If the computed hash happens to equal -1, it is recomputed on every call, because -1 is
		// also the "not computed" marker.
		if (hashCode == -1) {
			int hashCode = border_top ^ border_bottom ^ border_left
					^ border_right ^ border_top_color.hashCode()
					^ border_bottom_color.hashCode()
					^ border_left_color.hashCode()
					^ border_right_color.hashCode()
					^ horizontal_alignment
					^ imageLayout
					^ verticalText
					^ paddingLeft
					^ paddingRight
					^ rotation
					^ textDirection
					^ textStyle
					^ vertical_alignment;
			if (frFont != null) {
				hashCode ^= frFont.hashCode();
			}

			// The background folds its own part into the running hash instead of being combined
			// with XOR.
			if (background != null) {
				hashCode = background.fixHashCode(hashCode);
			}

			this.hashCode = hashCode;
		}
		return hashCode;
	}

	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof Style)) {
			return false;
		}

		Style style = (Style) obj;
		// Compares the fonts through getFRFont, so a null font counts as the default font.
		// Horizontal alignment is compared after resolution by BaseUtils.getAlignment4Horizontal,
		// not as the raw field.
		return ComparatorUtils.equals(style.getFormat(), getFormat())
				&& ComparatorUtils.equals(style.getFRFont(), getFRFont())
				&& ComparatorUtils.equals(style.getBackground(), getBackground())
				&& style.getBorderTop() == getBorderTop()
				&& style.getBorderLeft() == getBorderLeft()
				&& style.getBorderBottom() == getBorderBottom()
				&& style.getBorderRight() == getBorderRight()
				&& ComparatorUtils.equals(style.getBorderTopColor(), getBorderTopColor())
				&& ComparatorUtils.equals(style.getBorderLeftColor(), getBorderLeftColor())
				&& ComparatorUtils.equals(style.getBorderBottomColor(), getBorderBottomColor())
				&& ComparatorUtils.equals(style.getBorderRightColor(), getBorderRightColor())
				&& BaseUtils.getAlignment4Horizontal(style) == BaseUtils.getAlignment4Horizontal(this)
				&& style.getVerticalAlignment() == getVerticalAlignment()
				&& style.getTextStyle() == getTextStyle()
				&& style.getVerticalText() == getVerticalText()
				&& style.getTextDirection() == getTextDirection()
				&& style.getRotation() == getRotation()
				&& style.getImageLayout() == getImageLayout()
				&& style.getPaddingLeft() == getPaddingLeft()
				&& style.getPaddingRight() == getPaddingRight()
				&& style.getSpacingBefore() == getSpacingBefore()
				&& style.getSpacingAfter() == getSpacingAfter()
				&& style.getLineSpacing() == getLineSpacing();

	}

	/**
	 * Returns this instance rather than a copy, so the clone is the very same shared object.
	 */
	public Object clone() throws CloneNotSupportedException {
		return this;
	}

	/**
	 * Returns Style
	 *
	 * @return Returns Style
	 * @throws InvalidObjectException Pls.Reference supper method!
	 */
	protected Object readResolve() throws InvalidObjectException {
		// Only exact Style instances are allowed. A deserialised style is swapped for the shared
		// equal instance, or becomes that instance if none exists yet.
		if (Style.class != getClass()) {
			throw new InvalidObjectException("subclass didn't correctly implement readResolve");
		}
		Object i = initializeStyle.get(this);
		if (null == i) {
			i = this;
			initializeStyle.put(this, i);
		}
		return i;
	}

	/**
	 * Returns early on a null value or a zero width or height; negative sizes still go on to
	 * paint.
	 */
	public static void paintContent(Graphics2D g2d, Object value, Style style, int w, int h, int ppi) {
		if (value == null || w == 0 || h == 0) {
			return;
		}
		// A missing style is replaced by the shared default-equal style with image layout 1.
		if (style == null) {
			style = DEFAULT_STYLE.deriveImageLayout(1);
		}
		// 公式内容取其结果
		if (value instanceof BaseFormula) {
			// A formula paints its result, which then goes through the same type dispatch as any
			// other value.
			value = ((BaseFormula) value).getResult();
		}
		// Checked in order Painter, ImageProvider, Image; everything else is formatted to text
		// with the style's format and painted as a string.
		if (value instanceof Painter) {
			((Painter) value).paint(g2d, w, h, ppi, style);
		} else if (value instanceof ImageProvider) {
			ImageProvider imageElement = (ImageProvider) value;
			paintImageContent(g2d, imageElement.getImage(), style, w, h, ppi);
		} else if (value instanceof Image) {
			paintImageContent(g2d, (Image) value, style, w, h, ppi);
		} else {
			paintCellStyleString(g2d, w, h, valueToText(value,style.getFormat()), style, ppi);
		}
	}

	/**
	 * Draws at 96 dpi units: the graphics is scaled by ppi/96 and the cell size is divided by the
	 * same factor. For example, ppi 192 gives scale 2, so a 200-wide cell is painted as 100 units.
	 */
	public static void paintImageContent(Graphics2D g2d, Image image, Style style, int w, int h, int ppi) {
		int imgRealLayout = CoreGraphHelper.changeImageLayout4Draw(image,style.getImageLayout(),w, h);
		// When the cell is exactly half the image width or height, the scaled cell size is passed
		// as the explicit draw size; otherwise -1 is passed for both.
		boolean isFixedSize = (w*2 == image.getWidth(null)) || (h*2 == image.getHeight(null));

		int baseResolution = 96;
		double scale = ppi * 1.0 / baseResolution;
		//要提高分辨率，应该是先缩放，然后画图，
		//如果是对画出来的图缩放属于直接copy
		int nw = (int) (w / scale);
		int nh = (int) (h / scale);
		g2d.scale(scale, scale);
		GraphHelper.paintImage(g2d, nw, nh, image, imgRealLayout, style.getHorizontalAlignment(), style.getVerticalAlignment(), isFixedSize ? nw : -1, isFixedSize ? nh : -1);
		// Scaling by 96/ppi reverses the earlier scale (for example, 2 then 0.5), so the caller's
		// transform is restored.
		g2d.scale(baseResolution * 1.0 / ppi, baseResolution * 1.0 / ppi);
	}

	/**
	 * The clip is applied after the translation, so clip is read in cell-local coordinates. The
	 * translation and the old clip are both restored afterwards.
	 */
	public static void paintContent(Graphics2D g2d, Object value, int ppi, Style style, Rectangle originBounds, Rectangle clip) {
		Shape oldClip = g2d.getClip();
		g2d.translate(originBounds.getX(), originBounds.getY());
		g2d.clip(clip);
		paintContent(g2d, value, style, originBounds.width, originBounds.height, ppi);
		g2d.translate(-originBounds.getX(), -originBounds.getY());
		g2d.setClip(oldClip);
	}

	/**
	 * layoutDidChange receives the size truncated to ints before painting; fractional sizes lose
	 * their fraction there but not in the paint rectangle.
	 */
	public static void paintBackground(Graphics2D g2d, Style style, double width, double height) {
		if (style == null) {
			return;
		}
		Background background = style.getBackground();
		if (background == null) {
			return;
		}
		background.layoutDidChange((int)width, (int)height);
		//为了节省new的内存，使用singleton的Rectangle2D.
		synchronized (tempRectangle2D){
			// The shared rectangle is set and painted inside one lock, so concurrent callers queue
			// up instead of sharing bounds.
			tempRectangle2D.setRect(0, 0, width, height);
			background.paint(g2d, tempRectangle2D);
		}
	}

	/**
	 * Only the part inside clip, in cell-local coordinates, is painted. The translation and the
	 * previous clip are undone afterwards.
	 */
	public static void paintBackground(Graphics2D g2d, Style style, Rectangle originBounds, Rectangle clip) {
		if(style == null) {
			style = Style.DEFAULT_STYLE;
		}
		Shape oldClip = g2d.getClip();
		g2d.translate(originBounds.getX(), originBounds.getY());
		g2d.clip(clip);
		Background background = style.getBackground();
		if (background != null) {
			background.paint(g2d, new Rectangle(clip.x, clip.y, clip.width, clip.height));
		}
		g2d.translate(-originBounds.getX(), -originBounds.getY());
		g2d.setClip(oldClip);
	}

	public static void paintBorder(Graphics2D g2d, Style style, double width, double height) {
		if (style == null) {
			return;
		}
		double border_left_width = 0;
		double border_right_width = 0;
		if (style.getBorderLeft() != 0) {
			// The halves use integer division, so a line size of 3 extends each perpendicular line
			// by 1, not 1.5.
			border_left_width = GraphHelper.getLineStyleSize(style.getBorderLeft()) / 2;
		}
		if (style.getBorderRight() != 0) {
			border_right_width = GraphHelper.getLineStyleSize(style.getBorderRight()) / 2;
		}
		double border_top_width = 0;
		double border_bottom_width = 0;
		if (style.getBorderTop() != 0) {
			border_top_width = GraphHelper.getLineStyleSize(style.getBorderTop()) / 2;
		}
		if (style.getBorderBottom() != 0) {
			border_bottom_width = GraphHelper.getLineStyleSize(style.getBorderBottom()) / 2;
		}
		if (style.getBorderTop() != 0) {
			g2d.setPaint(style.getBorderTopColor());
			// Horizontal lines are extended by half the left and right widths, and vertical lines
			// by half the top and bottom widths, so the sides meet at the corners.
			GraphHelper.drawLine(g2d, 0 - border_left_width, 0, width + border_right_width, 0, style.getBorderTop());
		}
		if (style.getBorderLeft() != 0) {
			g2d.setPaint(style.getBorderLeftColor());
			GraphHelper.drawLine(g2d, 0, 0 - border_top_width, 0, height + border_bottom_width, style.getBorderLeft());
		}
		if (style.getBorderBottom() != 0) {
			g2d.setPaint(style.getBorderBottomColor());
			GraphHelper.drawLine(g2d, 0 - border_left_width, height, width + border_right_width, height, style.getBorderBottom());
		}
		if (style.getBorderRight() != 0) {
			g2d.setPaint(style.getBorderRightColor());
			GraphHelper.drawLine(g2d, width, 0 - border_top_width, width, height + border_bottom_width, style.getBorderRight());
		}
	}

	/**
	 * Draws the borders around the visible part of the cell rather than around the full cell.
	 */
	public static void paintBorder(Graphics2D g2d, Style style, Rectangle originBounds, Rectangle clip) {
		if (originBounds.width == 0 || originBounds.height ==0) {
			return;
		}
		g2d.translate(originBounds.getX(), originBounds.getY());

		// subimage of originBounds is visible part to paint
		Rectangle visibleBounds = new Rectangle(0, 0, originBounds.width, originBounds.height);
		if (clip != null) {
			// With a clip, the border is drawn at the edges of the clipped rectangle. For example,
			// a 100x50 cell clipped to (0,0,60,50) gets its right line at x 60.
			visibleBounds = visibleBounds.intersection(clip);
		}

		// The two translations are reversed in the opposite order below, so the graphics origin
		// ends where it started.
		g2d.translate(visibleBounds.getX(), visibleBounds.getY());
		if (style == null) {
			style = Style.DEFAULT_STYLE;
		}
		paintBorder(g2d, style, visibleBounds.getWidth(), visibleBounds.getHeight());
		g2d.translate(-visibleBounds.getX(), -visibleBounds.getY());
		g2d.translate(-originBounds.getX(), -originBounds.getY());
	}

	/**
	 * Conversion order: infinity check, formula result, CLOB text, then a local format chosen by
	 * type. A null value gives the empty string.
	 */
	public static String valueToText(Object o, Format format) {
		Object value = o;
		Format f = null;
		String result;
        /* 如果是无穷大或无穷小 就不按照format格式化处理 */
		result = StableUtils.checkInfinity(o);
		// An infinity text is returned as it is, without applying the format.
		if (StringUtils.isNotEmpty(result)) {
			return result;
		}

		if (o != null) {
			if (o instanceof BaseFormula) {
				BaseFormula formula = (BaseFormula) o;
                /* 如果结果为空 就不执行后面了*/
				if (StableUtils.isNull(formula.getResult())) {
					// A formula whose result is null-like gives the empty string instead of "null"
					// text.
					return "";
				}
				value = formula.getResult();
			}else if (o instanceof Clob) {
				// CLOB content is read into a String before formatting.
				value = DataBaseUtils.clob2String((Clob) o);
			}
			if (format != null) {
				// Formats pass through FormatRepository to get a local form; date and number
				// formats then get their own conversion helpers.
				f = FormatRepository.getInstance().getLocalFormat(format);
				if (f instanceof DateFormat) {
					result = valueInDateFormat((DateFormat) f, value);
				} else if (f instanceof NumberFormat) {
					result = valueInNumberFormat(f, value);
				} else {
					try{
						// Any exception thrown by a generic format falls back to the plain string
						// of the value.
						result = f.format(value);
					} catch (Exception exc){
						result = Utils.objectToString(value);
					}
				}
			} else {
				result = Utils.objectToString(value);
			}
		} else {
			result = "";
		}
		return result;
	}

	/**
	 * Values that cannot be turned into a Number, and formats that throw, both fall back to the
	 * plain string.
	 */
	protected static String valueInNumberFormat(Format format, Object value) {
		String result ;
		Number number = GeneralUtils.objectToNumberReturnNull(value);
		if (number != null){
			try {
				if (format instanceof CoreDecimalFormat) {
					// CoreDecimalFormat uses its round-up method; other number formats use
					// format().
					result = ((CoreDecimalFormat) format).formatRoundingModeUp(number);
				} else{
					result = format.format(number);
				}
			} catch (Exception ex){
				result = Utils.objectToString(value);
			}
		} else {
			result = Utils.objectToString(value);
		}

		return result;
	}

	/**
	 * A date comes from the value itself or by parsing it with the format; failing both,
	 * DateUtils.object2Date is tried. If all fail, the value's plain string is returned.
	 */
	private static String valueInDateFormat(DateFormat format, Object value){
		String result ;
		Date date = tryGet(format, value);
		if (date == null){
			date = DateUtils.object2Date(value,true);
		}

		if (date != null){
			result = format.format(date);
		} else {
			result = Utils.objectToString(value);
		}
		return result;
	}

	/**
	 * Returns the value itself if it is a Date; otherwise it parses the value's text with the
	 * format. Parse errors give null rather than propagating.
	 */
	@Nullable
	private static Date tryGet(DateFormat format, Object value) {
		Date date = null;
		if (value instanceof Date) {
			date = (Date)value;
		}  else {
			try {
				date = format.parse(GeneralUtils.objectToString(value));
			} catch (Exception ex){
				//do nothing
			}
		}
		return date;
	}

	/**
	 * Blank text paints nothing. The paint is saved here and reset at the end of the normal path.
	 */
	public static void paintCellStyleString(Graphics2D g2d, int w, int h, String text,Style style, int ppi) {
		if(StringUtils.isBlank(text)){
			return;
		}
		Paint oldPaint = g2d.getPaint();
		if (style == null) {
			style = Style.DEFAULT_STYLE;
		}
		Font styleNewFont = BaseUtils.getStyleFont(g2d, style,ppi);
		// Rotated horizontal text is handled entirely by the rotation path. Vertical text ignores
		// rotation here.
		if((style.getRotation() != 0) && (style.getVerticalText() == Style.HORIZONTALTEXT)) {
			BaseUtils.drawStringStyleInRotation(g2d, w, h, text, style, ppi);
		} else {
			int textStyle = style.getTextStyle();
			// Only the adjust-font modes measure and fit lines here; wrap and single-line text go
			// to the rotation-capable drawer below.
			if (textStyle == Style.TEXTSTYLE_SINGLELINEADJUSTFONT || textStyle == Style.TEXTSTYLE_MULTILINEADJUSTFONT) {
				List newLineTextList = BaseUtils.getLineTextList(text, style, styleNewFont, h, w, ppi);
				if(w <= 0 || newLineTextList.isEmpty()) {
					return;
				}
				int wNum = newLineTextList.size();
				int ascent = g2d.getFontMetrics().getAscent();
				int lineHeight = g2d.getFontMetrics().getHeight();
				int y = 0;
				int textHeight = lineHeight * wNum;
				double spacingBefore = PT.pt2pix(style.getSpacingBefore(), ppi);
				double spacingAfter = PT.pt2pix(style.getSpacingAfter(), ppi);
				double lineSpacing = PT.pt2pix(style.getLineSpacing(), ppi);
				// Height is the lines times the current line height plus spacing in pixels. For
				// example, 3 lines of 20 with no spacing gives 60.
				textHeight = (int) (textHeight + (spacingBefore + spacingAfter + wNum * lineSpacing));
				// Alignment 0 centres the block when it fits (h 100 and height 60 give y 20), and
				// 3 aligns it to the bottom. _drawContentLineGroup recomputes y for alignments 0,
				// 1 and 3, so this y only survives for other alignments.
				if(style.getVerticalAlignment() == 0) {
					if(h > textHeight) {
						y = (h - textHeight) / 2;
					}
				} else if(style.getVerticalAlignment() == 3) {
					y = h - textHeight;
				}

				y = (int) (y + ascent + (spacingBefore + lineSpacing));
				if (textStyle == Style.TEXTSTYLE_SINGLELINEADJUSTFONT) {

					// Horizontal alignment is resolved with the text, so it can depend on the
					// text's content.
					_drawContentLineGroup(singleLineAdjustFont(style, newLineTextList, w, h, g2d, ppi, true), g2d, y, h, w,
							BaseUtils.getAlignment4Horizontal(style, text));
				} else if (textStyle == Style.TEXTSTYLE_MULTILINEADJUSTFONT) {
					_drawContentLineGroup(multiLineAdjustFont(style, newLineTextList, w, h, g2d, ppi, true), g2d, y, h, w,
							BaseUtils.getAlignment4Horizontal(style, text));
				}
			}else{//WrapText SingleLine
				// Wrap and single-line text use the same helper as rotated text.
				BaseUtils.drawStringStyleInRotation(g2d, w, h , text, style, ppi);
			}
		}
		g2d.setPaint(oldPaint);
	}

	/**
	 * Sets the fitted font for the drawing and puts the previous font back afterwards.
	 */
	private static void _drawContentLineGroup(ContentLineGroup contentLineGroup, Graphics2D g2d, int y, int h, int w,int alignment) {
		Style newStyle = contentLineGroup.style;
		Font oldFont = g2d.getFont();
		g2d.setFont(newStyle.getFRFont());
		// Vertical alignment 1 starts at the top, 0 centres only when the group is shorter than h,
		// and 3 bottom-aligns; the group height is the line count times the fitted line height.
		if(newStyle.getVerticalAlignment() == 1) {
			y = 0;
		} else if(newStyle.getVerticalAlignment() == 0) {
			if(h > contentLineGroup.totalHeight()) {
				y = (h - contentLineGroup.totalHeight()) / 2;
			} else {
				y = 0;
			}
		} else if(newStyle.getVerticalAlignment() == 3) {
			y = h - contentLineGroup.totalHeight();
		}
		y = y + g2d.getFontMetrics().getAscent();
		for (int i = 0; i < contentLineGroup.newLineTextList.size(); i++) {
			// Alignments other than 0, 4 and 6 start each line at the left padding.
			double x = newStyle.getPaddingLeft();
			int stringSize = GraphHelper.getFontMetrics(newStyle.getFRFont()).stringWidth((String)contentLineGroup.newLineTextList.get(i));


			// For example, w 100, text width 40 and right padding 2 give x 29 for alignment 0 and
			// x 58 for alignment 4.
			if (alignment == 0) {
				x = (w - stringSize - newStyle.getPaddingRight()) / 2.0;
			} else if (alignment == 4) {
				x = w - newStyle.getPaddingRight() - stringSize;
			}

			// 分散对齐，单字行按普通方式绘制
			if(alignment == 6 && ((String) contentLineGroup.newLineTextList.get(i)).length() > 1){
				String str = (String)contentLineGroup.newLineTextList.get(i);
				FontMetrics fontMetrics = g2d.getFontMetrics();
				// Spreads characters so the last one ends at the right padding. For example, w
				// 100, both paddings 2, last char 10 wide, "abcd" gives 86/3 = 28 (integer
				// division), so characters start at 2, 30, 58 and 86.
				int chars = w - newStyle.getPaddingLeft() - newStyle.getPaddingRight() -fontMetrics.charWidth(str.charAt(str.length() - 1));
				double splitWidth = chars/(str.length() - 1);//去掉最后一个字的宽度，剩余的占最宽
				for(int m = 0; m < str.length(); m++){
					char c= str.charAt(m);
					String temp = new String(new StringBuffer().append(c));
					GraphHelper.drawString(g2d, temp, newStyle.getPaddingLeft() + m * splitWidth, y);
				}
			}else{
				GraphHelper.drawString(g2d, (String) contentLineGroup.newLineTextList.get(i), x, y);
			}
			// Every line advances by the same fitted line height.
			y += contentLineGroup.newTextHeight;
		}
		g2d.setFont(oldFont);
	}

	/**
	 * Shrinks the font one point at a time until the widest line fits within the width minus both
	 * paddings and all lines fit within h, or the size reaches 1. Line breaks are never
	 * recomputed.
	 */
	private static ContentLineGroup singleLineAdjustFont(Style style, List textList, int w, int h, Graphics2D g2d, int ppi, boolean isResolution) {
		FRFont frFont = (FRFont) style.getFRFont().applyResolutionNP(ppi);
		int maxWidth = 0;//获得字符串长度
		FontMetrics fm = GraphHelper.getFontMetrics(frFont);
		// Measured at the target resolution, because frFont was scaled by ppi above.
		int textHeight = fm.getHeight() * textList.size();
		int size = 0;
		String stringWithMaxWidth = "";
		for (int i = 0; i < textList.size(); i++) {
			if (fm.stringWidth((String) textList.get(i)) > maxWidth) {
				stringWithMaxWidth = (String) textList.get(i);
				maxWidth = fm.stringWidth((String) textList.get(i));
			}
		}
		// An empty list gives a width and height of 0, so the font is left at its original size.
		if((maxWidth > 0) || (textHeight > 0)) {
			if(maxWidth > (w - style.getPaddingLeft() - style.getPaddingRight()) || textHeight > h) {
				// For example, a 12-point font that overflows at 12 and 11 but fits at 10 stops at
				// 10.
				while (frFont.getSize() > 1) {
					size = frFont.getSize();
					frFont = frFont.applySize(size - 1.0F);
					int tmp_maxWidth = GraphHelper.getFontMetrics(frFont).stringWidth(stringWithMaxWidth);
					int tmp_textHeight = GraphHelper.getFontMetrics(frFont).getHeight()
							* textList.size();
					if (tmp_maxWidth > (w - style.getPaddingLeft() - style.getPaddingRight())
							|| tmp_textHeight > h) {
					} else {
						break;
					}
				}
			}
		}
		// The fitted size goes on the style's own font. When isResolution is false, it is
		// converted back from the ppi scale before being applied. The line height returned is
		// measured on the scaled font.
		FRFont actualFont = style.getFRFont()
				.applySize(isResolution ? frFont.getSize2D() : FRFont.convResolution(frFont.getSize2D(), ppi));
		return new ContentLineGroup(style.deriveFRFont(actualFont), textList,
				GraphHelper.getFontMetrics(frFont, g2d).getHeight());
	}

	/**
	 * Rewraps the text at every trial size: shrinks while the wrapped lines are too tall, grows
	 * while they leave room, and keeps a size that fits.
	 */
	private static ContentLineGroup multiLineAdjustFont(Style style, List textList, int w, int h,
			Graphics2D g2d, int ppi, boolean isResolution) {
		FRFont frFont =(FRFont) style.getFRFont().applyResolutionNP(ppi);
		// The line breaks are computed with the caller's style in wrap mode. The returned style is
		// therefore built on the caller's style, and its borders, background and alignment are
		// carried over.
		Style newStyle = style.deriveTextStyle(TEXTSTYLE_WRAPTEXT);
		// lineHeight and newLineTextList are always updated together, so the returned group
		// matches the final font.
		int lineHeight = GraphHelper.getFontMetrics(frFont, g2d).getHeight();
		List newLineTextList = resolveLineTextListByStyle(frFont, textList, newStyle,w, ppi);
		// Too tall: step down one point and rewrap until it fits or the size reaches 1.
		if (newLineTextList.size() * lineHeight > h) {
			while (frFont.getSize() > 1) {
				frFont = frFont.applySize(frFont.getSize() - 1.0F);
				newLineTextList = resolveLineTextListByStyle(frFont, textList, newStyle,w, ppi);
				lineHeight = GraphHelper.getFontMetrics(frFont, g2d).getHeight();
				if (newLineTextList.size() * lineHeight > h) {
				} else {
					break;
				}
			}
		} else if (newLineTextList.size() * lineHeight < h) {
			// Too short: grow, rewrapping each time; the first overflow steps back one point. For
			// example, 3 lines of 20 in h 100 grow until, say, 4 lines of 26 give 104, then step
			// back. Growth stops at MAX_FONT_SIZE.
			while (frFont.getSize() < MAX_FONT_SIZE) {
				frFont = frFont.applySize(frFont.getSize() + 1.0F);
				newLineTextList = resolveLineTextListByStyle(frFont, textList, newStyle,w, ppi);
				lineHeight = GraphHelper.getFontMetrics(frFont, g2d).getHeight();
				// The step-back rewraps once more, because the smaller font can change where the
				// lines break.
				if (newLineTextList.size() * lineHeight > h) {
					frFont = frFont.applySize(frFont.getSize() - 1);
					newLineTextList = resolveLineTextListByStyle(frFont, textList, newStyle,w, ppi);
					lineHeight = GraphHelper.getFontMetrics(frFont, g2d).getHeight();
					break;
				}
			}
		}
		// Built on newStyle, so the wrap text style is carried into the result along with the
		// fitted size.
		FRFont actualFont = newStyle.getFRFont()
				.applySize(isResolution ? frFont.getSize2D() : FRFont.convResolution(frFont.getSize2D(), ppi));
		return new ContentLineGroup(newStyle.deriveFRFont(actualFont), newLineTextList, lineHeight);
	}

	/**
	 * Wraps each input line on its own with the given font and width, then joins the pieces in
	 * order into one flat list.
	 */
	private static List resolveLineTextListByStyle(Font frFont, List textList, Style newStyle, int w, int ppi) {
		List newLineTextList = new ArrayList();
		for (int i = 0; i < textList.size(); i++) {
			List lineTextList = BaseUtils.getLineTextList((String) textList.get(i), newStyle, frFont, w, ppi);
			for (int j = 0; j < lineTextList.size(); j++) {
				newLineTextList.add((String) lineTextList.get(j));
			}
		}
		return newLineTextList;
	}

	/**
	 * Returns the fitted style without painting. isResolution is false, so the font size is
	 * converted back from the ppi scale. Styles in other text modes are returned unchanged.
	 */
	public static Style modCellStyleString(int w,int h,String text,Style style, int ppi){
		List newLineTextList = BaseUtils.getLineTextList(text, style, null, h, w, ppi);
		if (style.getTextStyle() == TEXTSTYLE_SINGLELINEADJUSTFONT) {
			// No Graphics2D is passed, so line heights are measured through GraphHelper with a
			// null graphics.
			style = singleLineAdjustFont(style, newLineTextList, w, h, null, ppi, false).style;
		}else if(style.getTextStyle() == TEXTSTYLE_MULTILINEADJUSTFONT){
			style = multiLineAdjustFont(style, newLineTextList, w, h, null, ppi, false).style;
		}
		return style;
	}


	/**
	 * Holds the result of a fitting pass: the style with the fitted font, the lines to draw, and
	 * the height per line.
	 */
	private static class ContentLineGroup {
		 Style style;
		 List newLineTextList;
		 int newTextHeight;

		public ContentLineGroup(Style style, List newLineTextList, int newTextHeight) {
			this.style = style;
			this.newLineTextList = newLineTextList;
			this.newTextHeight = newTextHeight;
		}

		/**
		 * For example, 4 lines at 18 px give 72.
		 */
		public int totalHeight() {
			return newTextHeight * newLineTextList.size();
		}
	}
}
