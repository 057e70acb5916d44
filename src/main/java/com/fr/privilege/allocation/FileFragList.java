/*
 * An ordered list of FileFrag objects that may hold duplicates; contains and remove match by
 * FileFrag.equals, that is by path.
 */
package com.fr.privilege.allocation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件块列表
 */
public class FileFragList implements Serializable {

    private static final long serialVersionUID = 2386458036587440735L;

    private List<FileFrag> list = new ArrayList<FileFrag>();

    public void addFileFrag(FileFrag frag) {
        list.add(frag);
    }

    public FileFrag getFileFrag(int i) {
        // Throws IndexOutOfBoundsException when i is outside 0 to size()-1.
        return list.get(i);
    }

    public boolean contains(FileFrag frag) {
        return list.contains(frag);
    }

    public boolean remove(FileFrag frag) {
        // Removes only the first matching fragment and returns whether one was found.
        return list.remove(frag);
    }

    public void clear() {
        list.clear();
    }

    public int size() {
        return list.size();
    }

    public FileFrag[] toArray() {
        // Returns a new array, so changing it does not alter the list.
        return list.toArray(new FileFrag[list.size()]);
    }
}
