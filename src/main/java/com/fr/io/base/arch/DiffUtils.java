/*
 * Compares two ResourceEntry trees by path and digest and turns their differences into DiffElement
 * records, reading content through ResourceIOUtils for records that carry bytes. Both trees are
 * flattened into path-keyed maps including directories and the roots, and each path present in
 * only one tree or with differing digests yields one element.
 */
package com.fr.io.base.arch;

import com.fr.io.monitor.ResourceEntry;
import com.fr.io.utils.ResourceIOUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiffUtils {

    public static List<DiffElement> getDiffElements(ResourceEntry current, ResourceEntry other) {
        List<DiffElement> elements = new ArrayList<>();
        // If either root is null, the result is an empty list.
        if (current == null || other == null) {
            return elements;
        }

        Map<String, ResourceEntry> m1 = new HashMap<>();
        Map<String, ResourceEntry> m2 = new HashMap<>();
        getAllEntries(current, m1);
        getAllEntries(other, m2);

        // Paths only in other give REMOVE, paths in both with different digests give UPDATE, and
        // equal digests give no element.
        for (Map.Entry<String, ResourceEntry> entry : m2.entrySet()) {
            String key = entry.getKey();
            String digest = entry.getValue().getDigest();
            ResourceEntry oldEntry = m1.get(key);
            if (oldEntry == null) {
                String currentXml = key;
                elements.add(new DiffElement(DiffElement.REMOVE, currentXml));
            } else if (!oldEntry.getDigest().equals(digest)) {
                String currentXml = key;
                // Bytes are read by path through ResourceIOUtils at call time rather than taken
                // from either entry.
                elements.add(new DiffElement(DiffElement.UPDATE, currentXml, ResourceIOUtils.readBytes(currentXml)));
            }
        }

        for (String key : m1.keySet()) {
            if (!m2.containsKey(key)) {
                String otherXml = key;
                // Paths only in current give MKDIR when ResourceIOUtils reports a directory,
                // otherwise CREATE with the file's bytes.
                if (ResourceIOUtils.isDirectory(otherXml)) {
                    elements.add(new DiffElement(DiffElement.MKDIR, otherXml));
                } else {
                    elements.add(new DiffElement(DiffElement.CREATE, otherXml, ResourceIOUtils.readBytes(otherXml)));
                }
            }
        }

        return elements;
    }

    private static void getAllEntries(ResourceEntry root, Map<String, ResourceEntry> map) {
        // A later entry with the same path overwrites an earlier one, and recursion depth equals
        // the tree's depth.
        map.put(root.getPath(), root);
        for (ResourceEntry child : root.getChildren()) {
            getAllEntries(child, map);
        }
    }
}
