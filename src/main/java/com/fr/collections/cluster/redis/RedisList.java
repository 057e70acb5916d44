/*
 * Keeps a list in one Redis list under nameBytes. Simple calls map to single commands (LLEN,
 * RPUSH, LREM, LINDEX, LPOP, LRANGE, LTRIM), while bulk and index-based changes run server-side
 * scripts looked up by id and sent through eval with the list key as their one key. The iterators
 * read one element per round trip through get(index) and treat a null read as the end. subList
 * returns RedisSubList, a view that maps its indexes onto the list by an offset and keeps its own
 * size in memory, so it only counts changes made through the view.
 */
package com.fr.collections.cluster.redis;

import com.fr.collections.api.FineList;
import com.fr.collections.cluster.client.StoreCollectionsClient;
import com.fr.store.impl.accessor.FineStorePool;
import com.fr.third.redis.clients.jedis.exceptions.JedisDataException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * List backed by a Redis list.
 *
 */
public class RedisList<V> extends RedisObject implements FineList<V> {

    /**
     * Kept so the inner RedisSubList can pass the same pool to its own constructor.
     */
    private FineStorePool pool;

    /**
     * Constructor of RedisList.
     *
     * @param name              collections name
     * @param collectionsClient the collections client
     * @param pool              storePool
     */
    public RedisList(String name, StoreCollectionsClient collectionsClient, FineStorePool pool) {
        super(name, collectionsClient, pool);
        this.pool = pool;
    }

    @Override
    public int size() {
        // LLEN reports the length of the Redis list at call time; another client may change it
        // straight after.
        return INT_CONVERTOR.convert(llen(nameBytes)).intValue();
    }

    @Override
    public boolean isEmpty() {
        return size() == 0;
    }

    @Override
    public boolean contains(Object o) {
        // The listIndexOf script returns -1 when no element matches.
        return indexOf(o) != -1;
    }

    @Override
    public Iterator<V> iterator() {
        return listIterator();
    }

    @Override
    public Object[] toArray() {
        return getAll().toArray();
    }

    @Override
    public <T> T[] toArray(T[] vs) {
        return getAll().toArray(vs);
    }

    @Override
    public boolean add(V v) {
        checkValue(v);
        // RPUSH appends the encoded value at the tail; RPUSH_BOOLEAN turns the command's reply
        // into the return value.
        return RPUSH_BOOLEAN.convert(rpush(nameBytes, new byte[][]{encodeValue(v)})).booleanValue();
    }

    @Override
    public boolean remove(Object o) {
        // LREM with a count of 1 removes only the first match, scanning from the head.
        return BOOLEAN_CONVERTOR.convert(lrem(nameBytes, 1L, encodeValue(o))).booleanValue();
    }

    @Override
    public boolean containsAll(Collection<?> collection) {
        checkValue(collection);
        // An empty collection is contained in any list, so no script runs.
        if (collection.isEmpty()) {
            return true;
        }
        return BOOLEAN_CONVERTOR.convert(eval(encodeString(getScriptById("listContainsAll")),
                toNameBytesList(), encodeParameters(collection))).booleanValue();
    }

    @Override
    public boolean addAll(Collection<? extends V> collection) {
        checkValue(collection);
        // Returns before RPUSH, which needs at least one value to push.
        if (collection.isEmpty()) {
            return false;
        }

        return RPUSH_BOOLEAN.convert(rpush(nameBytes, encodeParameters(collection).toArray(new byte[0][0]))).booleanValue();
    }

    @Override
    public boolean addAll(int i, Collection<? extends V> collection) {
        checkValue(collection);

        // Only the lower bound is checked here; an index past the end is left to the listAddAll
        // script.
        if (i < 0) {
            throw new IndexOutOfBoundsException("index: " + i);
        }
        if (collection.isEmpty()) {
            return false;
        }
        List<byte[]> list = new ArrayList<byte[]>();
        // The position goes first in the argument list, followed by the encoded elements in
        // iteration order.
        list.add(encodeIntParameter(i));
        list.addAll(encodeParameters(collection));
        return BOOLEAN_CONVERTOR.convert(eval(encodeString(getScriptById("listAddAll")),
                toNameBytesList(), list)).booleanValue();
    }

    @Override
    public boolean removeAll(Collection<?> collection) {
        checkValue(collection);

        if (collection.isEmpty()) {
            return false;
        }
        return RET_SUCCESS_OBJ.equals(eval(encodeString(getScriptById("listRemoveAll")),
                toNameBytesList(), encodeParameters(collection)));
    }

    @Override
    public boolean retainAll(Collection<?> collection) {
        checkValue(collection);
        // Keeping nothing empties the list, so the whole key is deleted and delete()'s result is
        // returned.
        if (collection.isEmpty()) {
            return delete();
        }
        return BOOLEAN_CONVERTOR.convert(eval(encodeString(getScriptById("listRetainAll")),
                toNameBytesList(), encodeParameters(collection))).booleanValue();
    }

    @Override
    public void clear() {
        delete();
    }

    @Override
    public V get(int index) {
        // LINDEX returns nil past the end, which decodes to the returned value, and it reads
        // negative indexes from the tail, so get(-1) gives the last element.
        return decodeValue(lindex(nameBytes, index));
    }

    @Override
    public V set(int index, V v) {
        checkValue(v);

        try {
            // The script's reply is decoded and returned as the result of set.
            return decodeValue((byte[]) eval(encodeString(getScriptById("listSet")),
                    1, new byte[][]{nameBytes, encodeIntParameter(index), encodeValue(v)}));
        } catch (JedisDataException e) {
            // Only the out-of-range error becomes IndexOutOfBoundsException; any other
            // JedisDataException makes this method return null.
            if (e.getMessage() != null && e.getMessage().contains("ERR index out of range ")) {
                throw new IndexOutOfBoundsException("index out of range");
            }
            return null;
        }
    }

    @Override
    public void add(int index, V v) {
        // Goes through addAll, so a negative index throws; the singleton is never empty, so the
        // script always runs.
        addAll(index, Collections.singleton(v));
    }

    @Override
    public V remove(int index) {
        // Removing the head needs no script: LPOP takes and returns the first element in one
        // command.
        if (index == 0) {
            return decodeValue(lpop(nameBytes));
        }

        return decodeValue((byte[]) eval(encodeString(getScriptById("listRemove")), 1, new byte[][]{nameBytes, encodeIntParameter(index)}));
    }

    @Override
    public int indexOf(Object o) {
        return scriptIndex(getScriptById("listIndexOf"), o);
    }

    @Override
    public int lastIndexOf(Object o) {
        return scriptIndex(getScriptById("listLastIndexOf"), o);
    }

    @Override
    public ListIterator<V> listIterator() {
        return listIterator(0);
    }

    @Override
    public ListIterator<V> listIterator(int index) {
        // The cursor reads from Redis lazily; hasNext and hasPrevious cache what they read so that
        // next and previous need no second fetch.
        return new ListIterator<V>() {

            // prevCurrentValue and nextCurrentValue hold values read by hasPrevious and hasNext;
            // currentValueHasRead is the element last returned.
            private V prevCurrentValue;
            private V nextCurrentValue;
            private V currentValueHasRead;
            // cursor sits between currentIndex and currentIndex + 1; starts just before the requested index
            private int currentIndex = index - 1;
            // true after add() or remove(), or before the first next()/previous(); set() and remove() are refused then
            private boolean hasBeenModified = true;
            // Index of the element last returned by next or previous, the target of set and
            // remove.
            private int lastIndex = -1;

            @Override
            public boolean hasNext() {
                Object val = RedisList.this.get(currentIndex + 1);
                if (val != null) {
                    nextCurrentValue = (V) val;
                }

                return val != null;
            }

            @Override
            public V next() {
                // A value cached by hasNext is used as is; otherwise hasNext fetches it. With
                // listIterator(0), currentIndex starts at -1, so the first next reads index 0 and
                // leaves currentIndex and lastIndex at 0.
                if (nextCurrentValue == null && !hasNext()) {
                    throw new NoSuchElementException("No such element at index " + currentIndex);
                }
                currentIndex++;
                lastIndex = currentIndex;
                currentValueHasRead = nextCurrentValue;
                nextCurrentValue = null;
                hasBeenModified = false;
                return currentValueHasRead;
            }

            @Override
            public void remove() {
                if (currentValueHasRead == null) {
                    throw new IllegalStateException("Neither next nor previous have been called");
                }
                if (hasBeenModified) {
                    throw new IllegalStateException("Element been already deleted");
                }
                // After a remove following next(), the cursor moves back one, so the next call to
                // next() returns the element that shifted into the removed slot.
                RedisList.this.remove(lastIndex);
                // After next, lastIndex equals currentIndex, so the cursor moves back one; after
                // previous, lastIndex is currentIndex + 1, which already lies past the cursor, so
                // it stays.
                if (lastIndex <= currentIndex) {
                    currentIndex--;
                }
                hasBeenModified = true;
                currentValueHasRead = null;
            }

            @Override
            public boolean hasPrevious() {
                // currentIndex below 0 means the cursor is before the first element.
                if (currentIndex < 0) {
                    return false;
                }
                Object val = RedisList.this.get(currentIndex);
                if (val != null) {
                    prevCurrentValue = (V) val;
                }

                return val != null;
            }

            @Override
            public V previous() {
                if (prevCurrentValue == null && !hasPrevious()) {
                    throw new NoSuchElementException("No such element at index " + currentIndex);
                }
                currentIndex--;
                // currentIndex has just been decremented, so currentIndex + 1 is the index of the
                // element being returned.
                lastIndex = currentIndex + 1;
                hasBeenModified = false;
                currentValueHasRead = prevCurrentValue;
                prevCurrentValue = null;
                // The cached next value is cleared because the cursor has moved back and that
                // value no longer sits at currentIndex + 1.
                nextCurrentValue = null;
                return currentValueHasRead;
            }

            @Override
            public int nextIndex() {
                return currentIndex + 1;
            }

            @Override
            public int previousIndex() {
                return currentIndex;
            }

            @Override
            public void set(V v) {
                if (hasBeenModified) {
                    throw new IllegalStateException();
                }
                // Writes over the element last returned, found by lastIndex.
                RedisList.this.set(lastIndex, v);
            }

            @Override
            public void add(V v) {
                // The new element goes in at the cursor and the cursor moves past it, so the next
                // call to next returns the element that would have come next before.
                RedisList.this.add(currentIndex + 1, v);
                currentIndex++;
                hasBeenModified = true;
            }
        };
    }

    @Override
    public List<V> subList(int startIndex, int endIndex) {
        // Bounds are checked against the list's size at this moment, read with one LLEN.
        int size = size();
        if (startIndex < 0) {
            throw new IndexOutOfBoundsException("fromIndex = " + startIndex);
        }
        if (endIndex > size) {
            throw new IndexOutOfBoundsException("toIndex = " + endIndex);
        }
        if (startIndex > endIndex) {
            throw new IllegalArgumentException("fromIndex(" + startIndex + ") > toIndex(" + endIndex + ")");
        }

        // An offset of 0 is passed because this list starts at the head; the constructor adds
        // startIndex to it.
        return new RedisSubList<V>(this, 0, startIndex, endIndex);
    }

    private List<V> getAll() {
        // LRANGE from 0 to -1 fetches every element in one call.
        return decodeValues(lrange(nameBytes, 0, -1));
    }

    private int scriptIndex(String script, Object o) {
        checkValue(o);
        // The script gets the list key and the encoded value, and its reply is converted to an int
        // index.
        return INT_CONVERTOR.convert(eval(encodeString(script),
                1, new byte[][]{nameBytes, encodeValue(o)})).intValue();
    }

    /**
     * View over a range of a RedisList, built with the parent's name, so it reaches the same Redis
     * data. Overridden reads and writes go through parent at offset + index, and its size lives in
     * memory.
     */
    private class RedisSubList<V> extends RedisList<V> {
        private RedisList<V> parent;
        private int offset;
        /**
         * toIndex and fromIndex only feed the checkIndex message; toIndex is decremented by the
         * view iterator's remove.
         */
        private AtomicInteger toIndex = new AtomicInteger();
        private int fromIndex;

        /**
         * Count of elements in the view, changed only by this view's add, remove, addAll and
         * clear.
         */
        private AtomicInteger size = new AtomicInteger();

        public RedisSubList(RedisList<V> parent, int offset, int startIndex, int endIndex) {
            super(parent.getName(), parent.getCollectionsClient(), pool);
            this.parent = parent;
            // offset is absolute from the head of the Redis list: subList(2, 5) on a RedisList
            // gives offset 2 and size 3, so the view's get(0) reads parent index 2.
            this.offset = offset + startIndex;
            size.set(endIndex - startIndex);
            toIndex.set(endIndex);
            fromIndex = startIndex;
        }

        @Override
        public V set(int index, V v) {
            rangeCheck(index);
            return parent.set(getParentRealIndex(index), v);
        }

        @Override
        public V get(int index) {
            rangeCheck(index);
            return parent.get(getParentRealIndex(index));
        }

        @Override
        public int size() {
            return size.get();
        }

        @Override
        public boolean add(V v) {
            // Appends at the end of the view's range, which in the parent sits before any elements
            // that follow the view.
            add(size.get(), v);
            return true;
        }

        @Override
        public Object[] toArray() {
            return getRange().toArray();
        }

        @Override
        public <T> T[] toArray(T[] vs) {
            return getRange().toArray(vs);
        }

        @Override
        public int indexOf(Object o) {
            // getRange reads the view one element at a time, so the search costs one round trip
            // per element and the index it gives is relative to the view.
            return getRange().indexOf(o);
        }

        @Override
        public boolean remove(Object o) {
            int index = indexOf(o);
            if (index < 0) {
                return false;
            }
            // Uses this view's remove(int), so size shrinks too.
            remove(index);
            return true;
        }

        private List<V> getRange() {
            List<V> values = new ArrayList<V>();
            // Each get checks the range and reads one element from the parent.
            for (int i = 0; i < size.get(); i++) {
                values.add(get(i));
            }
            return values;
        }

        @Override
        public void add(int index, V v) {
            rangeCheckForAdd(index);
            // parent is always a top-level RedisList, so this runs its listAddAll script at the
            // absolute index.
            parent.add(getParentRealIndex(index), v);
            size.incrementAndGet();
        }

        @Override
        public V remove(int index) {
            rangeCheck(index);
            V value = parent.remove(getParentRealIndex(index));
            size.decrementAndGet();
            return value;
        }

        @Override
        public boolean addAll(Collection<? extends V> c) {
            // Elements are inserted at the end of this view's range, so they come after its
            // existing elements.
            boolean changed = parent.addAll(getParentRealIndex(size.get()), c);
            // size grows by the collection's size only when the parent reports a change.
            if (changed) {
                size.addAndGet(c.size());
            }
            return changed;
        }

        @Override
        public List<V> subList(int fromIndex, final int toIndex) {
            // Bounds are checked against this view's size, not the parent's.
            if (fromIndex < 0) {
                throw new IndexOutOfBoundsException("fromIndex = " + fromIndex);
            }
            if (toIndex > size.get()) {
                throw new IndexOutOfBoundsException("toIndex = " + toIndex);
            }
            if (fromIndex > toIndex) {
                throw new IllegalArgumentException("fromIndex(" + fromIndex + ") > toIndex(" + toIndex + ")");
            }

            // The nested sub list gets this view's parent and this view's absolute offset, so
            // its indexes resolve straight to the Redis list.
            return new RedisSubList(parent, offset, fromIndex, toIndex);
        }

        @Override
        public void clear() {
            // At offset 0 the view covers the first size elements, so LTRIM from size to -1 keeps
            // only the rest: size 3 trims with start 3.
            if (offset == 0) {
                // the sub list starts at the head, so keep only what follows its current end
                ltrim(nameBytes, size.get(), -1);
                size.set(0);
                return;
            }

            // Any other offset sends the absolute bounds of the view to the script; offset 2 and
            // size 3 pass 2 and 5.
            eval(encodeString(getScriptById("listSubListClear")),
                    1, new byte[][]{nameBytes, encodeIntParameter(getParentRealIndex(0)),
                            encodeIntParameter(getParentRealIndex(size.get()))});
            size.set(0);
        }

        private void rangeCheck(int index) {
            // Valid element indexes run from 0 to size - 1.
            if (index >= 0 && index < size.get()) {
                return;
            }
            throw new IndexOutOfBoundsException(outOfBoundsMsg(index));
        }

        private void rangeCheckForAdd(int index) {
            // An insert may also go at size, the position just after the view's last element.
            if (index >= 0 && index <= size.get()) {
                return;
            }
            throw new IndexOutOfBoundsException(outOfBoundsMsg(index));
        }

        private String outOfBoundsMsg(int index) {
            return "Index: " + index + ", Size: " + size.get();
        }

        private int getParentRealIndex(int index) {
            // Adding the offset turns a view index into an index of the Redis list.
            return offset + index;
        }

        @Override
        public ListIterator<V> listIterator() {
            return listIterator(0);
        }

        private void checkIndex(int index) {
            if (index >= 0 && index <= size.get()) {
                return;
            }
            throw new IndexOutOfBoundsException("index: " + index + " but current fromIndex: "
                    + fromIndex + " toIndex: " + toIndex);
        }

        @Override
        public ListIterator<V> listIterator(int index) {
            return new ListIterator<V>() {
                private V prevCurrentValue;
                private V nextCurrentValue;
                private V currentValueHasRead;
                // cursor sits between currentIndex and currentIndex + 1; starts just before the requested index
                private int currentIndex = index - 1;
                // true after add() or remove(), or before the first next()/previous(); set() and remove() are refused then
                private boolean hasBeenModified = true;
                private int lastIndex = -1;

                @Override
                public boolean hasNext() {
                    V val = null;
                    // The view's size bounds the read, so the cursor stops at the end of the view
                    // even though the parent list holds more elements after it.
                    if (currentIndex + 1 < size.get()) {
                        val = RedisSubList.this.get(currentIndex + 1);
                        if (val != null) {
                            nextCurrentValue = val;
                        }
                    }
                    return val != null;
                }

                @Override
                public V next() {
                    if (nextCurrentValue == null && !hasNext()) {
                        throw new NoSuchElementException("No such element at index " + currentIndex);
                    }
                    currentIndex++;
                    lastIndex = currentIndex;
                    currentValueHasRead = nextCurrentValue;
                    nextCurrentValue = null;
                    hasBeenModified = false;
                    return currentValueHasRead;
                }

                @Override
                public void remove() {
                    if (currentValueHasRead == null) {
                        throw new IllegalStateException("Neither next nor previous have been called");
                    }
                    if (hasBeenModified) {
                        throw new IllegalStateException("Element been already deleted");
                    }
                    // Removing through the view keeps its size in step with the parent.
                    RedisSubList.this.remove(lastIndex);
                    if (lastIndex <= currentIndex) {
                        currentIndex--;
                    }
                    toIndex.decrementAndGet();
                    hasBeenModified = true;
                    currentValueHasRead = null;
                }

                @Override
                public boolean hasPrevious() {
                    if (currentIndex < 0) {
                        return false;
                    }
                    // Reads through the view, so the index is range-checked and shifted by offset.
                    V val = RedisSubList.this.get(currentIndex);
                    if (val != null) {
                        prevCurrentValue = val;
                    }

                    return val != null;
                }

                @Override
                public V previous() {
                    if (prevCurrentValue == null && !hasPrevious()) {
                        throw new NoSuchElementException("No such element at index " + currentIndex);
                    }
                    currentIndex--;
                    lastIndex = currentIndex + 1;
                    hasBeenModified = false;
                    currentValueHasRead = prevCurrentValue;
                    prevCurrentValue = null;
                    nextCurrentValue = null;
                    return currentValueHasRead;
                }

                @Override
                public int nextIndex() {
                    return currentIndex + 1;
                }

                @Override
                public int previousIndex() {
                    return currentIndex;
                }

                @Override
                public void set(V v) {
                    if (hasBeenModified) {
                        throw new IllegalStateException();
                    }
                    RedisSubList.this.set(lastIndex, v);
                }

                @Override
                public void add(V v) {
                    // Inserts at the cursor through the view, which grows size, and moves the
                    // cursor past the new element.
                    RedisSubList.this.add(currentIndex + 1, v);
                    currentIndex++;
                    hasBeenModified = true;
                }
            };
        }
    }
}
