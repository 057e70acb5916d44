package com.fr.collections.cluster.redis;

import com.fr.collections.cluster.params.FineScanResult;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * 按游标分页扫描的迭代器
 * Reads one page of a SCAN-type command at a time, starting at cursor 0 and ending when the
 * server returns cursor 0 again. As with SCAN itself, elements changed during the iteration may be
 * missed or seen twice.
 *
 * @param <V> 迭代出的值
 * @param <E> 扫描得到的原始元素
 */
public abstract class BaseIterator<V, E> implements Iterator<V> {

    private static final long START_CURSOR = 0L;

    private Iterator<E> page;

    private long nextCursor = START_CURSOR;

    private boolean finished;

    private boolean currentElementRemoved;

    private E current;

    private boolean hasCurrent;

    @Override
    public boolean hasNext() {
        // Loops because a page can be empty or null while the cursor is not yet back at 0, so more
        // pages are fetched.
        while (page == null || !page.hasNext()) {
            if (finished) {
                return false;
            }
            FineScanResult<E> result = iterator(nextCursor);
            // A null result or a null element list counts as an empty page. A null result also
            // ends the scan, since the cursor becomes 0.
            List<E> elements = result == null ? null : result.getResult();
            page = elements == null ? null : elements.iterator();
            nextCursor = result == null ? START_CURSOR : Long.parseLong(result.getCursor());
            // Cursor 0 marks the last page. Its elements are still returned, because the page is
            // kept before the scan is marked finished.
            if (nextCursor == START_CURSOR) {
                finished = true;
            }
        }
        return true;
    }

    @Override
    public V next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        current = page.next();
        hasCurrent = true;
        currentElementRemoved = false;
        return getValue(current);
    }

    @Override
    public void remove() {
        // Allowed once per next(): it throws before the first next() and on a second remove of the
        // same element.
        if (!hasCurrent || currentElementRemoved) {
            throw new IllegalStateException();
        }
        remove(current);
        currentElementRemoved = true;
    }

    /**
     * 读取从 startCursor 开始的一页
     */
    protected abstract FineScanResult<E> iterator(long startCursor);

    /**
     * 原始元素转换为值
     */
    protected abstract V getValue(E element);

    /**
     * 删除原始元素对应的值
     */
    protected abstract void remove(E element);
}
