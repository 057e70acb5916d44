/*
 * Looks up a JavaScript engine through javax.script, trying the Nashorn name first and then the
 * generic javascript name.
 */
package com.fr.script;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

/**
 * 创建JavaScript脚本引擎
 */
public class ScriptFactory {

    private ScriptFactory() {
    }

    /**
     * 新建一个JavaScript脚本引擎
     *
     * @return 脚本引擎, 运行环境没有JavaScript引擎时为null
     */
    public static ScriptEngine newScriptEngine() {
        // A new manager is built on each call, so engines from different calls do not share the
        // manager's global bindings.
        ScriptEngineManager manager = new ScriptEngineManager();
        ScriptEngine engine = manager.getEngineByName("nashorn");
        if (engine == null) {
            engine = manager.getEngineByName("javascript");
        }
        return engine;
    }
}
