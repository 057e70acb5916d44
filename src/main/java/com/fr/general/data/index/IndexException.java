/*
 * Reports an index build or lookup failure as a TableDataException, so handlers of table data
 * errors also receive it.
 */
package com.fr.general.data.index;

import com.fr.general.data.TableDataException;

/**
 * 建立或查询索引时出错
 */
public class IndexException extends TableDataException {

    private static final long serialVersionUID = 1L;

    public IndexException(String info) {
        super(info);
    }

    public IndexException(String info, Throwable cause) {
        super(info, cause);
    }
}
