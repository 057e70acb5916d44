/*
 * Declares the browser-specific queries a renderer can ask a browser object, on top of the
 * request-client contract it extends: a browser name, a Flash installer URL, and a set of boolean
 * switches for layout, border, table-row and image handling.
 */
package com.fr.stable.web;

import com.fr.web.struct.browser.RequestClient;

public interface BrowserProvider extends RequestClient {
    String getBrowser();

    String getFlashPlayerInstallerURL();

    boolean isIE11();

    boolean isWebkit();

    boolean isFireFox();

    boolean isQuirksModel();

    boolean shouldWrapCenter();

    boolean shouldRelativePosition4ZoomCSS();

    boolean shouldConsiderVML();

    boolean supportCanvas();

    boolean shouldWriteResizableFeature();

    boolean supportBoxModel();

    boolean shouldConsiderHeavyTD();

    boolean shouldDoSomeStuff4MissingRightBorderOfTable();

    boolean shouldConsiderLineBorder();

    /**
     * The only query that takes an argument; the caller passes whether the head or the tail rows
     * are meant.
     */
    boolean justDealWithTheHiddenRowsOfTail(boolean isHead);

    boolean shouldAddHiddenTr();

    boolean shouldModifyWidth4PainterAccordingToBorderWidth();

    boolean supportTransparentImage();

    boolean isUseTDWidthInTable();

    boolean isNoBlurInImage();

    boolean needAdjustLineHeight();

    boolean countHiddenItemForSpan();

    boolean skipEmptyPart();

    boolean addHiddenTRAhead();

    boolean fixRowByBorder();

    boolean fixFrozenOffsetByBorder();

    boolean isNeedAppendBlankTD();
}
