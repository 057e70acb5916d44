/*
 * Text layout and drawing extension for cells. It wraps a line of text to a width given in UNIT
 * and counts the wrapped lines, draws plain, distributed and rotated text on a Graphics, and
 * measures and draws HTML content. Fonts and font metrics are passed wrapped in ObjectHolder
 * rather than as AWT types.
 */
package com.fr.stable.fun;

import com.fr.stable.bridge.ObjectHolder;
import com.fr.stable.fun.mark.Immutable;
import com.fr.stable.unit.UNIT;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.List;

public interface AutoChangeLineAndDrawProcess extends Immutable{

	public final static String MARK_STRING = "AutoChangeLineAndDrawProcess";

	public final static int CURRENT_LEVEL = 1;

	/**
	 * Splits one line of text into the lines that fit within width, using the wrapped font.
	 */
	public List<String> autoChangeLine(String lineTxt, ObjectHolder font, UNIT width);

	public int getAutoChangeLineCount(String lineTxt, ObjectHolder fm, UNIT width);

	void drawNormalString(Graphics g, String text, double startX, double startY);

	void drawDistributedString(Graphics g, String text, double startX, double startY, int par);

	/**
	 * Height taken by lineCount wrapped lines under the given metrics.
	 */
	UNIT getLinedTextHeight(int lineCount, ObjectHolder fm);

	void drawRotationText(Graphics2D g, String str, ObjectHolder g2, Font font, int x, int y, int row, int hang);

	/**
	 * Height needed to lay out HTML content within the fitting width fitW.
	 */
	UNIT getHtmlHeight(String content, UNIT fitW, ObjectHolder fm);

	void drawHtmlContext(Graphics2D g, String content, ObjectHolder fm, int startX, int startY, int fitHeight);

    float getExcelAdjustHeight();

}
