/*
 * Ant task that validates its configuration, starts the runtime, and then runs plugin pretreatment
 * with the baseDir and encrypt attributes Ant sets through the setters.
 */
package com.fr.plugin.pack;

import com.fr.plugin.manage.PluginManager;
import com.fr.runtime.FineRuntime;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * 插件预处理工具
 *
 */
public class PluginPretreatmentTask extends Task {

    private final PluginPretreatmentConfig config = new PluginPretreatmentConfig();

    @Override
    public void execute() throws BuildException {

        // Validation runs before FineRuntime.start, so a bad configuration fails the build without
        // starting the runtime.
        if (config.invalid()) {
            throw new BuildException("Invalid encrypt properties.");
        }

        FineRuntime.start();
        try {
            PluginManager.pretreatment(config);

        } catch (Exception e) {
            // Any failure, checked or not, is wrapped so Ant reports it as a build failure.
            throw new BuildException(e);
        }
    }

    public void setBaseDir(String dir){
        config.setBaseDir(dir);
    }

    public void setEncrypt(boolean encrypt) {
        config.setEncrypt(encrypt);
    }
}
