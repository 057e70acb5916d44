/*
 * Holds stored procedures by name in a configuration map holder started from a LinkedHashMap, and
 * offers lookup by name or by position along with add, rename and remove. getInstance fetches the
 * shared instance from ConfigContext once and caches it in a volatile field.
 */
package com.fr.file;

import com.fr.config.ConfigContext;
import com.fr.config.Configuration;
import com.fr.config.holder.factory.Holders;
import com.fr.config.holder.impl.ObjectMapConf;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.stable.FCloneable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 存储过程配置
 */
public class ProcedureConfig extends Configuration implements FCloneable {
    /**
     * Map holder keyed by procedure name; getProcedureIndex and get(int) read positions from it.
     */
    private ObjectMapConf<Map<String, StoreProcedure>> procedures = Holders.objMap(new LinkedHashMap<String, StoreProcedure>(), String.class, StoreProcedure.class, true);
    private volatile static ProcedureConfig procedureConfig = null;

    public static ProcedureConfig getInstance() {
        if(procedureConfig == null) {
            procedureConfig = ConfigContext.getConfigInstance(ProcedureConfig.class);
        }
        return procedureConfig;
    }

    @Override
    public String getNameSpace() {
        return "ProcedureConfig";
    }



    /**
     * Replaces the whole map through the holder.
     */
    public void setProcedures(Map<String, StoreProcedure> procedures) {
        this.procedures.set(procedures);
    }

    /**
     * 获取全部的存储过程
     * @return Map
     */
    public Map<String, StoreProcedure> getProcedures() {
        return this.procedures.get();
    }
    /**
     * 移除一个存储过程
     * @param procName 存储过程名称
     */
    public void removeProcedure(String procName) {
        this.procedures.remove(procName);
    }

    /**
     * 移除全部存储过程
     */
    public void removeAllProcedure() {
        this.procedures.clear();
    }

    public StoreProcedure getProcedure(String procName) {
        // Returns null for an unknown name, which DatasourceManager.isProcedureName relies on.
        return (StoreProcedure) this.procedures.get(procName);
    }

    public void addProcedure(String procName, StoreProcedure procedure) {
        this.procedures.put(procName, procedure);
    }

    public void renameProcedure(String oldName, String newName) {
        this.procedures.rename(oldName, newName);
    }

    public int getProcedureIndex(String procName) {
        return this.procedures.indexOf(procName);
    }

    public StoreProcedure get(int index) {
        return (StoreProcedure) this.procedures.get(index);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        ProcedureConfig impl = (ProcedureConfig) super.clone();
        // The copy gets a cloned holder rather than this configuration's own.
        impl.procedures = (ObjectMapConf<Map<String, StoreProcedure>>)this.procedures.clone();

        return impl;
    }
}
