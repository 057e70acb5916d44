/*
 * Defines the outputs one page renders, with the result type T chosen by each implementation.
 * Whole-page, header, content-area, footer, clipped-page and chart results are produced
 * separately, and header and footer receive page counts and the page position so they can show
 * paging information.
 */
package com.fr.web.output;

import com.fr.base.Painter;
import com.fr.page.ClippedPageProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.stable.core.NodeVisitor;

import java.awt.Dimension;
import java.awt.geom.Rectangle2D;

/**
 * @Description 出口. 用于集中管理各页面输出区的逻辑
 */
public interface Outlet<T> {

    T out() throws Exception;

    T out(T body) throws Exception;

    T headerOutput(ReportSettingsProvider reportSettings, int contentWidth, int sumPageCount, int pageIndex,
                   int pagesInSheet) throws Exception;

    T pageContentOutput(Rectangle2D pageArea) throws Exception;

    T footerOutput(ReportSettingsProvider reportSettings, int contentWidth, int sumPageCount, int pageIndex,
                   int pagesInSheet, int pageTotalHeight) throws Exception;

    /**
     * Takes an existing body of the same type T and returns a result, so outputs can be built up
     * step by step.
     */
    T clippedPageOutput(ClippedPageProvider pageProvider, T body, String paperSetting, NodeVisitor visitor) throws Exception;

    T chartOutput(ClippedPageProvider pageProvider, T body, Painter painter, Dimension pageSize, NodeVisitor visitor) throws Exception;
}
