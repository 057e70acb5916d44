package com.fr.page;

/**
 * 分页后的一页(报表按纸张裁剪后的页面), 由输出(Outlet)写出其内容、页眉页脚和图表.
 *
 * 页面的具体内容由报表引擎的实现提供.
 */
public interface ClippedPageProvider {
}
