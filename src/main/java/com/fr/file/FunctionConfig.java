/*
 * Keeps the registered script functions as a configuration collection of FunctionInfo entries,
 * reached through getInstance from ConfigContext. A FunctionDef is turned into a FunctionInfo on
 * add and rebuilt as a new FunctionDef on each getFunctionDef, so callers never hold the stored
 * entries; index access treats the collection as a List.
 */
package com.fr.file;

import com.fr.config.ConfigContext;
import com.fr.config.Configuration;
import com.fr.config.holder.factory.Holders;
import com.fr.config.holder.impl.ObjectColConf;
import com.fr.stable.FCloneable;
import com.fr.stable.script.FunctionDef;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 函数配置类
 */
public class FunctionConfig extends Configuration implements FCloneable {
    /**
     * Cached after the first getInstance call; volatile so other threads see the assigned
     * reference.
     */
    private volatile static FunctionConfig functionConfig = null;
    private ObjectColConf<Collection<FunctionInfo>> functionDefList = Holders.objCollection(new ArrayList<FunctionInfo>(), FunctionInfo.class);

    public static FunctionConfig getInstance(){
        if(functionConfig == null) {
            functionConfig = ConfigContext.getConfigInstance(FunctionConfig.class);
        }
        return functionConfig;
    }



    /**
     * 增加一个函数
     * @param def def
     */
    public void addFunctionDef(FunctionDef def) {
        functionDefList.add(toFunctionInfo(def));
    }


    /**
     * 获取全部函数数量
     * @return int
     */
    public int getFunctionDefCount() {
        return functionDefList.get().size();
    }


    /**
     * 根据索引获取函数
     * @param index 索引
     * @return 函数
     */
    public FunctionDef getFunctionDef(int index) {
        // The index follows the collection's order; an out-of-range index fails in List.get.
        return ((List<FunctionInfo>)functionDefList.get()).get(index).toFunctionDef();
    }


    /**
     * 根据索引移除函数
     * @param index 索引
     */
    public void removeFunctionDef(int index) {
        FunctionInfo ref=((List<FunctionInfo>)functionDefList.get()).get(index);
        // Removes the element found at index through the holder, so the change is stored.
        functionDefList.remove(ref);
    }


    /**
     *  清空所有函数
     */
    public void clearAllFunctionDef() {
        // Replaces the whole collection through the holder with a new empty list.
        functionDefList.set(new ArrayList<FunctionInfo>());
    }

    @Override
    public String getNameSpace() {
        return "FunctionConfig";
    }


    /**
     * 函数转换
     * @param def 函数
     * @return FunctionInfo
     */
    private FunctionInfo toFunctionInfo(FunctionDef def) {
        return new FunctionInfo(def.getName(), def.getDescription(), def.getClassName());
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        FunctionConfig impl = (FunctionConfig) super.clone();
        // The copy gets a cloned holder rather than this configuration's own.
        impl.functionDefList = (ObjectColConf<Collection<FunctionInfo>>) this.functionDefList.clone();

        return impl;
    }
}
