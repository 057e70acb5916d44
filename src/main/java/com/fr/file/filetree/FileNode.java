/*
 * Describes one file or directory in the workspace tree by its environment-relative path, its
 * directory flag, and an optional lock owner and user ID. The display name and the parent are
 * derived from the path. Instances are serialized by Java and also read from and written to XML
 * "Node" elements. The page, write and design counters are kept only in memory: equals, hashCode
 * and the XML form leave them out.
 */
package com.fr.file.filetree;

import com.fr.common.annotations.Compatible;
import com.fr.common.annotations.constant.CompatibleType;
import com.fr.general.ComparatorUtils;
import com.fr.io.utils.ResourceIOUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * <p/>
 * 对于FileNode有三种约定:
 * envPath: 为相对于环境基础路径的路径，对于远程环境可能为："/jol/UserDesk/xxx"
 * Name: 为相对于目录的名称，对于文件："ProductList.cpt", 对于目录为："jol".
 * Lock: 类似于Name，只是返回的是当前的锁死用户名称
 * <p/>
 */
@Compatible(type = CompatibleType.SERIALIZED)
public class FileNode implements XMLReadable, Serializable, Cloneable {

    /**
     * The class is marked as serialization-compatible. Changing this value would break reading
     * instances that were serialized earlier.
     */
    private static final long serialVersionUID = 8922260797337669103L;

    protected boolean isDirectory;
    protected String envPath;
    protected String lock;
    protected String userID;
    private long page;
    private long write;
    private long design;

    /**
     * 构造函数, 用于序列化
     */
    public FileNode() {

    }

    public FileNode(String envPath, boolean isDirectory) {
        this.envPath = envPath;
        this.isDirectory = isDirectory;
    }

    /**
     * 获取用户ID
     */
    public String getUserID() {
        return userID;
    }

    /**
     * 设置用户ID
     */
    public void setUserID(String userID) {
        this.userID = userID;
    }

    /**
     * 获取Node名字信息, envPath最后一级名称
     */
    public String getName() {
        return ResourceIOUtils.getName(envPath);
    }

    /**
     * 是否为某种类型的文件
     */
    public boolean isFileType(String fileType) {
        // Only the name is lowercased, so fileType must be passed in lowercase. "Report.CPT"
        // matches "cpt" but does not match "CPT".
        return getName().toLowerCase().endsWith(fileType);
    }

    /**
     * 是否是目录
     */
    public boolean isDirectory() {
        return isDirectory;
    }

    /**
     * 设置为目录或者文件
     */
    public void setDirectory(boolean isDirectory) {
        this.isDirectory = isDirectory;
    }

    /**
     * 获取相对于环境基础的路径
     */
    public String getEnvPath() {
        return this.envPath;
    }

    /**
     * 设置envPath
     */
    public void setEnvPath(String envPath) {
        this.envPath = envPath;
    }

    /**
     * 获取锁用户
     */
    public String getLock() {
        return lock;
    }

    /**
     * 设置锁用户
     */
    public void setLock(String lock) {
        this.lock = lock;
    }

    /**
     * 获取父目录
     */
    public String getParent() {
        return ResourceIOUtils.getParent(envPath);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof FileNode)) {
            return false;
        }
        // Equality uses the directory flag, the path and the lock. The userID field and the three
        // counters are ignored, so nodes that differ only in those are equal.
        return ((FileNode) obj).isDirectory == this.isDirectory
                && ComparatorUtils.equals(((FileNode) obj).envPath, this.envPath)
                && ComparatorUtils.equals(((FileNode) obj).lock, this.lock);
    }

    @Override
    public int hashCode() {
        // The hash is built from the same three fields as equals. For a directory with a null path
        // and a null lock, the result is 1, then 31, then 961.
        int result = isDirectory ? 1 : 0;
        result = 31 * result + (envPath != null ? envPath.hashCode() : 0);
        result = 31 * result + (lock != null ? lock.hashCode() : 0);
        return result;
    }

    /**
     * 从xml中读取
     */
    @Override
    public void readXML(XMLableReader reader) {
        // Only attribute events are handled. Other reader events leave the node unchanged.
        if (reader.isAttr()) {
            // A missing "isDir" attribute resets the flag to false. Missing string attributes keep
            // whatever value the node already has.
            setDirectory(reader.getAttrAsBoolean("isDir", false));
            String str;
            if ((str = reader.getAttrAsString("envPath", null)) != null) {
                setEnvPath(str);
            }
            if ((str = reader.getAttrAsString("lock", null)) != null) {
                setLock(str);
            }
            if ((str = reader.getAttrAsString("userID", null)) != null) {
                setUserID(str);
            }
        }
    }

    /**
     * 写入xml
     */
    public void writeXML(XMLPrintWriter writer) {
        // The path is always written. The lock and the userID are written only when they are
        // non-null, and the counters are never written.
        writer.startTAG("Node").attr("isDir", isDirectory()).attr("envPath", getEnvPath());
        if (this.getLock() != null) {
            writer.attr("lock", this.getLock());
        }
        if (this.getUserID() != null) {
            writer.attr("userID", this.getUserID());
        }
        writer.end();
    }

    @Override
    public String toString() {
        String result = this.getName();
        if (this.lock != null) {
            // A node at "a/b.cpt" locked by "u" prints as "b.cpt(locked by u)".
            result += "(locked by " + this.lock + ')';
        }
        return result;
    }

    public long getPage() {
        return page;
    }

    public void setPage(long page) {
        this.page = page;
    }

    public long getWrite() {
        return write;
    }

    public void setWrite(long write) {
        this.write = write;
    }

    public long getDesign() {
        return design;
    }

    public void setDesign(long design) {
        this.design = design;
    }
}
