/*
 * Stores one function's name, description and implementing class name, each in its own Conf holder
 * created with an empty string, and converts them to a FunctionDef on request.
 */
package com.fr.file;

import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.config.utils.UniqueKey;
import com.fr.stable.FCloneable;
import com.fr.stable.script.FunctionDef;

/**
 * 函数配置类
 */
public class FunctionInfo extends UniqueKey implements FCloneable {
    private Conf<String> name = Holders.simple("");
    private Conf<String> description = Holders.simple("");
    private Conf<String> className = Holders.simple("");

    //名字，功能描述，类名
    public FunctionInfo(){
        // Missing arguments default to empty strings; every constructor ends in the three-argument
        // one, which sets each holder.
        this("","");
    }

    public FunctionInfo(String name, String description){
        this(name, description, "");
    }

    public FunctionInfo(String name, String description, String className) {
        setName(name);
        setDescription(description);
        setClassName(className);
    }

    public String getName() {
        return name.get();
    }

    public void setName(String name) {
        this.name.set(name);
    }

    public String getDescription() {
        return description.get();
    }

    public void setDescription(String description) {
        this.description.set(description);
    }

    public String getClassName() {
        return className.get();
    }

    public void setClassName(String className) {
        this.className.set(className);
    }

    public FunctionDef toFunctionDef(){
        // Builds a new FunctionDef from the current values on each call.
        return new FunctionDef(getName(),getDescription(),getClassName());
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The copy gets cloned holders for all three fields rather than this instance's own.
        FunctionInfo impl = (FunctionInfo) super.clone();

        impl.className = (Conf<String>) this.className.clone();
        impl.description = (Conf<String>) this.description.clone();
        impl.name = (Conf<String>) this.name.clone();

        return impl;
    }
    
}
