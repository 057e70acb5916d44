/*
 * Base for upgrade handlers that carry an old Conf over to a target Conf. Subclasses may supply
 * ignored class prefixes, class path substitutions, an old-conf builder and the upgrade step; by
 * default these are empty or do nothing. buildOldConf builds the old conf only when none is set,
 * change replaces it, and registerTarget sets the conf that getTarget returns.
 */
package com.fr.config.holder;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 兼容处理器
 *
 */
public abstract class CompatibleProcessor {

    private Conf old;

    private Conf target;


    /**
        可能改变类路径的类的前缀名集合
     */
    protected Set<String> ignoreClasses() {
        return new HashSet<String>();
    }

    /**
        修改替换的类路径
       key-替换 前类路径, value-替换后类路径
     */
    protected Map<String, String> classSubstitution() {
        return new HashMap<String, String>();
    }

    void buildOldConf() {
        // Builds only while old is null, so a conf set by change() is kept, and a null from
        // doBuildOldConf is retried on the next call.
        if (old == null) {
            old = doBuildOldConf();
        }
    }

    /**
     * 构建原conf对象，用于升级
     * @return Conf
     */
    protected Conf doBuildOldConf(){
        return null;
    }

    void change(Conf old) {
        this.old = old;
    }

    protected Conf getOldConf() {
        return this.old;
    }

    protected Conf getTarget() {
        return this.target;
    }

    void registerTarget(Conf target) {
        this.target = target;
    }


    /**
     * 执行升级
     */
    protected void doUpgrade(){

    }

}
