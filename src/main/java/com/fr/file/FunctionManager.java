/*
 * Exposes the function list as a file-backed manager for functions.xml: add, count, get, remove
 * and clear are forwarded to FunctionConfig, while readXML and writeXML work on a separate local
 * functionDefList. readXML builds a FunctionDef for each FunctionDef element under FunctionDefList
 * and fills it from the name attribute and the Class and Description children; writeXML emits the
 * same layout. The static instance is created lazily, swapped by readFromInputStream once a stream
 * has been parsed into a fresh manager, and reset and rebuilt by reinit.
 */
package com.fr.file;

import com.fr.config.holder.factory.Holders;
import com.fr.config.holder.impl.ObjectColConf;
import com.fr.stable.script.FunctionDef;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLableReader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class FunctionManager extends XMLFileManager implements FunctionManagerProvider {

    private static final String FUNCTION_MANAGER_FILE_NAME = "functions.xml";

    /**
     * Shared instance; readFromInputStream and envChanged replace it.
     */
    private static FunctionManagerProvider functionManager;

    /**
     * Local list that readXML fills and writeXML writes; the FunctionConfig-backed methods don't
     * use it.
     */
    private ObjectColConf<Collection<FunctionInfo>> functionDefList = Holders.objCollection(new ArrayList<FunctionInfo>(), FunctionInfo.class);

    /**
     * The cast holds because functionManager is only ever assigned a FunctionManager or null, and
     * getProviderInstance replaces null.
     */
    public static FunctionManager getInstance() {
        return (FunctionManager) getProviderInstance();
    }

    /**
     * Creates the instance on first use or after envChanged, returning the same one until it is
     * replaced.
     */
    public synchronized static FunctionManagerProvider getProviderInstance() {
        if (functionManager == null) {
            synchronized (FunctionManagerProvider.class) {
                if (functionManager == null) {
                    functionManager = new FunctionManager();
                }
            }
        }
        return functionManager;
    }

    @Override
    public String fileName() {
        return FUNCTION_MANAGER_FILE_NAME;
    }

    /**
     * 添加函数
     *
     * @param def def
     */
    @Override
    public void addFunctionDef(FunctionDef def) {
        FunctionConfig.getInstance().addFunctionDef(def);
    }

    /**
     * 获取函数个数
     *
     * @return int
     */
    @Override
    public int getFunctionDefCount() {
        return FunctionConfig.getInstance().getFunctionDefCount();
    }

    /**
     * 根据索引获取函数
     *
     * @param index index
     * @return def
     */
    @Override
    public FunctionDef getFunctionDef(int index) {
        return FunctionConfig.getInstance().getFunctionDef(index);
    }

    /**
     * 移除函数
     *
     * @param index index
     */
    @Override
    public void removeFunctionDef(int index) {
        FunctionConfig.getInstance().removeFunctionDef(index);
    }

    /**
     * 删除所有函数
     */
    @Override
    public void clearAllFunctionDef() {
        FunctionConfig.getInstance().clearAllFunctionDef();
    }

    @Override
    public String getNameSpace() {
        return "FunctionManager";
    }

    @Override
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            // An XMLVersion element sets the reader's version from its text; a null value leaves
            // it unchanged.
            if (tagName.equals("XMLVersion")) {
                String version = "";
                if ((version = reader.getElementValue()) != null) {
                    reader.setXmlVersionByString(version);
                }
            } else if (tagName.equals("FunctionDefList")) {
                // Reads the children of FunctionDefList, acting only on FunctionDef elements.
                reader.readXMLObject(new XMLReadable() {
                    @Override
                    public void readXML(XMLableReader reader) {
                        if ("FunctionDef".equals(reader.getTagName())) {
                            final FunctionDef functionDef = new FunctionDef();
                            // The def is added to the list first and then filled from the name
                            // attribute and the nested elements read below.
                            functionDefList.add(functionDef);

                            String name;
                            if ((name = reader.getAttrAsString("name", null)) != null) {
                                functionDef.setName(name);
                            }
                            // Inside one FunctionDef, Description supplies its element text and
                            // Class its className attribute; other tags are skipped, and a missing
                            // value keeps what the def already held.
                            reader.readXMLObject(new XMLReadable() {
                                @Override
                                public void readXML(XMLableReader reader) {
                                    if (reader.isChildNode()) {
                                        String tagName = reader.getTagName();
                                        if ("Description".equals(tagName)) {
                                            String description = "";
                                            if ((description = reader.getElementValue()) != null) {
                                                functionDef.setDescription(description);
                                            }
                                        } else if ("Class".equals(tagName)) {
                                            String className = "";
                                            if ((className = reader.getAttrAsString("className", null)) != null) {
                                                functionDef.setClassName(className);
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * xml写出
     *
     * @param writer xml
     */
    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("FunctionManager");
        // The FunctionDefList wrapper is written only when the list has entries, so an empty list
        // yields just the FunctionManager element.
        if (functionDefList != null && functionDefList.get().size() > 0) {
            writer.startTAG("FunctionDefList");
            for (Iterator iter = functionDefList.get().iterator(); iter.hasNext(); ) {
                // Entries are cast to FunctionDef, matching what readXML adds; null entries are
                // skipped.
                FunctionDef def = (FunctionDef) iter.next();
                if (def == null) {
                    continue;
                }
                // Each def becomes a FunctionDef element with a name attribute, a Class child
                // carrying className and a Description child holding the text, the layout readXML
                // parses.
                writer.startTAG("FunctionDef")
                        .attr("name", def.getName())
                        .startTAG("Class").attr("className", def.getClassName())
                        .end()
                        .startTAG("Description").textNode(def.getDescription())
                        .end()
                        .end();
            }
            writer.end();
        }
        writer.end();

    }

    /**
     * 从输入流读取函数配置
     *
     * @param envIs envIs
     * @throws Exception Exception
     */
    @Override
    public void readFromInputStream(InputStream envIs) throws Exception {
        // Parsing into a fresh manager before assigning keeps getProviderInstance returning the
        // old one until the whole stream is read; if reading throws, the old instance stays in
        // place.
        FunctionManager functionProvider = new FunctionManager();
        XMLTools.readInputStreamXML(functionProvider, envIs);
        functionManager = functionProvider;
    }

    /**
     * Synchronized on the class, the same lock getProviderInstance holds, so clearing and creating
     * never interleave.
     */
    private static synchronized void envChanged() {
        functionManager = null;
    }

    /**
     * 环境发生修改，需要重新初始化
     */
    public static void reinit() {
        // Drops the current instance and at once builds a fresh one through getProviderInstance.
        envChanged();
        getProviderInstance();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
