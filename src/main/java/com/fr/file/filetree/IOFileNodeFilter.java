/*
 * Accepts every directory and any file whose name ends, ignoring case, with one of the given
 * extensions. The extensions are lowercased once in the constructor, and each file name is
 * lowercased when it is checked. For example, "Sales.CPT" passes with the extension "cpt".
 */
package com.fr.file.filetree;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class IOFileNodeFilter implements FileNodeFilter, Serializable {

    private List<String> extensionList;

    public IOFileNodeFilter(String[] extensions) {
        extensionList = new ArrayList<String>();
        for (int i = 0; i < extensions.length; i++) {
            extensionList.add(extensions[i].toLowerCase());
        }
    }

    /**
     * 返回支持的文件类型
     *
     * @return String[]
     */
    @Override
    public String[] getSupportedTypes() {
        // Returns a new array each time, holding the extensions already lowercased.
        return extensionList.toArray(new String[extensionList.size()]);
    }

    /**
     * 判断是否接受
     *
     * @param obj obj
     */
    @Override
    public boolean accept(FileNode obj) {
        if (obj.isDirectory()) {
            return true;
        } else {
            // The extension is matched as a raw suffix, so a dot is only required if the caller
            // includes one.
            String fileName = obj.getName().toLowerCase();
            for (String extension : extensionList) {
                if (fileName.endsWith(extension)) {
                    return true;
                }
            }
        }

        return false;
    }
}
