/*
 * Lists and searches workspace files through ResourceIOUtils, wrapping each entry in a FileNode
 * whose path is relative to the environment. Every listing variant uses list(path) for one
 * directory level. The private listAll walks the directories and filters files with match.
 * filterFiles builds on the recursive listing and keeps only those files whose UTF-8 text contains
 * the key.
 */
package com.fr.file.filetree;

import com.fr.base.extension.FileExtension;
import com.fr.io.repository.FineFileEntry;
import com.fr.io.utils.ResourceIOUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StableUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件操作类，主要对模板所在目录的文件进行操作
 */
public class LocalFileNodes implements FileNodes {


    /**
     * 支持的文件类型
     */
    private static final String[] FILE_TYPE = new String[]{"cpt", "frm", "form", "cht", "chart", "xls", "xlsx"};

    @Override
    public String[] getSupportedTypes() {
        // The same static array is returned on every call.
        return FILE_TYPE;
    }

    /**
     * 该目录下所有文件
     *
     * @param path 目录
     */
    public FileNode[] list(String path) {
        List<FileNode> result = new ArrayList<FileNode>();

        FineFileEntry[] entryList = ResourceIOUtils.listEntry(path);
        for (FineFileEntry entry : entryList) {
            // Child paths are built by joining the parent path with the entry name, so the results
            // stay relative to the environment just like the input path.
            result.add(new FileNode(StableUtils.pathJoin(path, entry.getName()), entry.isDirectory()));
        }

        return result.toArray(new FileNode[0]);
    }

    /**
     * 该目录下所有文件
     *
     * @param path 目录
     * @param recursive  true则递归查找所有文件
     */
    public FileNode[] list(String path, boolean recursive) {
    	// An empty extension array makes match accept every file. In recursive mode, the result
    	// therefore holds all files under the path and no directory nodes.
    	return list(path, new FileExtension[0], recursive);
    }

    /**
     * 获取工程根路径下所有文件
     *
     * @param path 目录
     */
    public FileNode[] listWebRootFile(String path) {
        List<FileNode> result = new ArrayList<FileNode>();
        // The listing is done one level above the environment base. The node paths keep the plain
        // relative form, while the directory check adds the ".." prefix back.
        String[] children = ResourceIOUtils.list(StableUtils.pathJoin("../", path));

        for (String child : children) {
            String envPath = StableUtils.pathJoin(path, child);
            result.add(new FileNode(envPath, ResourceIOUtils.isDirectory(StableUtils.pathJoin("..", envPath))));
        }

        return result.toArray(new FileNode[result.size()]);
    }

    /**
     * 找寻一个路径下所有， extent扩展名的文件或者文件夹
     *
     * @param path   envPath
     * @param extent 扩展名
     */
    public FileNode[] list(String path, FileExtension extent) {
    	return list(path, extent, false);
    }

    /**
     * 找寻一个路径下所有特定扩展名集合的文件或者文件夹
     *
     * @param path    envPath
     * @param extents 扩展名集合
     */
    public FileNode[] list(String path, FileExtension[] extents) {
    	return list(path, extents, false);
    }

    /**
     * path路径下所有扩展名的文件或者文件夹
     *
     * @param path            envPath
     * @param extent          扩展名
     * @param displayItemFilter true则递归查找所有文件
     */
    public FileNode[] list(String path, FileExtension extent, boolean displayItemFilter) {
    	return list(path, new FileExtension[] {extent}, displayItemFilter);
    }

    /**
     * path路径下所有扩展名的文件或者文件夹
     *
     * @param path            envPath
     * @param extents         扩展名
     * @param displayItemFilter true则递归查找所有文件
     */
    public FileNode[] list(String path, FileExtension[] extents, boolean displayItemFilter) {
        List<FileNode> found = new ArrayList<FileNode>();
        // With a folder "a" holding "b.cpt" and a subfolder "c" that holds "d.cpt", recursive mode
        // yields "a/b.cpt" and "a/c/d.cpt". Non-recursive mode yields "a/b.cpt" and the folder
        // node "a/c".
        listAll(path, found, extents, displayItemFilter);
        return found.toArray(new FileNode[found.size()]);
    }
    
    /**
     * 找到路径下所有文件，只返回文件内容中包含关键词的文件
     *
     * @param key         关键词
     * @param path            envPath
     * @param extents         扩展名
     * @param displayItemFilter 未使用，总是递归查找
     */
    public FileNode[] filterFiles(String key, String path, FileExtension[] extents, boolean displayItemFilter) {
        List<FileNode> result = new ArrayList<FileNode>();

        // The listing here is always recursive, so only file nodes are returned and then checked
        // for the key.
        FileNode[] fileNodes = list(path, extents, true);

        for (FileNode node : fileNodes) {
            if (!node.isDirectory()) {
                BufferedReader br = null;
                InputStreamReader isr = null;

                try {
                    // The one-argument pathJoin normalizes the node's stored path before it is
                    // read.
                    InputStream inputStream = ResourceIOUtils.read(StableUtils.pathJoin(node.getEnvPath()));
                    isr = new InputStreamReader(inputStream, "UTF-8");
                    br = new BufferedReader(isr);

                    String contentLine;
                    while ((contentLine = br.readLine()) != null) {
                        // Both the line and the key are lowercased, so the match ignores case.
                        // Each file is added at most once, at its first matching line.
                        if (contentLine.toLowerCase().indexOf(key.toLowerCase()) != -1) {

                            result.add(node);

                            break;
                        }
                    }

                } catch (Exception ex) {
                    // A file that cannot be opened or read is logged and left out of the result,
                    // and the remaining files are still searched.
                    FineLoggerFactory.getLogger().error(ex.getMessage(), ex);
                } finally {
                    try {
                        if (isr != null) {
                            isr.close();
                        }
                        if (br != null) {
                            br.close();
                        }
                    } catch (IOException ie) {
                        FineLoggerFactory.getLogger().error(ie.getMessage());
                    }
                }
            }
        }
        return result.toArray(new FileNode[result.size()]);
    }

    private void listAll(String path, List<FileNode> found, FileExtension[] extents, boolean displayItemFilter) {
        FileNode[] fns = list(path);

        for (FileNode fn : fns) {
            // Directories are either descended into or added themselves, never both. Extension
            // filtering applies only to files.
            if (fn.isDirectory()) {
                if (displayItemFilter) {
                    listAll(StableUtils.pathJoin(path, fn.getName()), found, extents, displayItemFilter);
                } else {
                    found.add(fn);
                }
            } else if(match(fn, extents)){
                found.add(fn);
            }
        }
    }
    
    private boolean match(FileNode fn, FileExtension[] extents){
    	// An empty extension array works as "no filter" and accepts every file.
    	if(ArrayUtils.isEmpty(extents)){
    		return true;
    	}
    	
    	for (FileExtension fileExtension : extents) {
            if(fileExtension.matchExtension(fn.getName())){
            	return true;
            }
		}
    	
    	return false;
    }
}
