/*
 * Extends the base start with server registrations: script namespace, group services, weblet
 * creators, and script and style resource registers, and then records itself as started.
 * Subclasses supply every file and service array through the abstract methods. Each register is an
 * anonymous ResourceRegister whose filePaths is evaluated whenever it is called, so
 * plugin-contributed files are read at that moment rather than when start runs. stop removes the
 * script and style registers and the started-module record.
 */
package com.fr.module;

import com.fr.base.DefaultNameSpace;
import com.fr.invoke.Reflect;
import com.fr.invoke.ReflectException;
import com.fr.plugin.injectable.PluginModule;
import com.fr.stable.ArrayUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.bridge.container.ResourceRegister;
import com.fr.stable.fun.CssFileHandler;
import com.fr.stable.fun.JavaScriptFileHandler;
import com.fr.stable.fun.Service;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.stable.web.WebletCreator;
import com.fr.web.core.ReportDispatcher;
import com.fr.web.factory.WebletFactory;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public abstract class ServerModule extends TopModule {
    @Override
    public void start() {
        // Runs the base registrations first, before any server-level registration.
        super.start();
        StableFactory.registerMarkedObject("com.fr.stable.script.NameSpace", DefaultNameSpace.getInstance());
        registerServices();
        WebletCreator[] creators = webletCreator4Register();
        // The subclass must return an array; a null array throws here, before the scripts and
        // styles are registered.
        for (WebletCreator creator : creators) {
            WebletFactory.registerWebletCreator(creator);
        }
        registerJavaScriptFiles();
        registerStyleFiles();
        com.fr.general.ModuleContext.registerStartedModule(ServerModule.class.getName(), this);
    }

    private void registerServices() {
        ReportDispatcher.registerGroupService(service4Register());
    }

    private void registerStyleFiles() {
        // Both style registers use the same name: this one lists the subclass stylesheets and the
        // next one lists plugin stylesheets.
        StableFactory.registerStyleFiles(this, new ResourceRegister("finereport.css") {
            @Override
            public String[] filePaths() {
                return getCssFiles4WebClient();
            }
        });
        StableFactory.registerStyleFiles(this, new ResourceRegister("finereport.css") {
            @Override
            public String[] filePaths() {
                return getExtraCssFiles();
            }
        });

    }

    private void registerJavaScriptFiles() {
        try {
            // 仅在支持AMD时单独注册插件脚本
            if ((boolean) Reflect.on("com.fr.base.entity.AMDConstants").call("isSupportAMD").get()) {
                StableFactory.registerJavaScriptFiles(this, new ResourceRegister("fr.plugin.js") {
                    @Override
                    public String[] filePaths() {
                        return getExtraJavaScriptFiles();
                    }
                });
            }
        } catch (ReflectException e) {
        }

        StableFactory.registerJavaScriptFiles(this, new ResourceRegister("finereport.js") {
            @Override
            public String[] filePaths() {
                // Plugin scripts follow the client files; when AMD is supported, they are
                // therefore listed here and under their own register.
                return ArrayUtils.addAll(getFiles4WebClient(), getExtraJavaScriptFiles());
            }
        });
        StableFactory.registerJavaScriptFiles(this, new ResourceRegister("finereport.chart.js") {
            @Override
            public String[] filePaths() {
                return getChartFiles4WebClient();
            }
        });
        StableFactory.registerJavaScriptFiles(this, new ResourceRegister("chart_ie") {
            @Override
            public String[] filePaths() {
                return getChartFiles4IEWebClient();
            }
        });

    }

    @Override
    public void stop() {
        removeRegisteredProducers();
        // Removes only the ServerModule record.
        com.fr.general.ModuleContext.removeStartedModule(ServerModule.class.getName());
    }


    private void removeRegisteredProducers() {
        StableFactory.removeJavaScriptRegisters(this);
        StableFactory.removeStyleFilesRegisters(this);
    }

    private String[] getExtraJavaScriptFiles() {
        // A LinkedHashSet keeps first-seen order and drops repeated paths, so handlers returning
        // [a,b] and [b,c] yield [a,b,c].
        Set set = new LinkedHashSet();
        // With no extra-core agent, no plugin files are added and an empty array is returned.
        ExtraClassManagerProvider extraCoreProvider = (ExtraClassManagerProvider) PluginModule.getAgent(PluginModule.ExtraCore);
        if (extraCoreProvider != null) {
            for (JavaScriptFileHandler j : extraCoreProvider.<JavaScriptFileHandler>getArray("JavaScriptFileHandler")) {
                set.addAll(Arrays.asList(j.pathsForFiles()));
            }
        }


        return (String[]) set.toArray(new String[set.size()]);
    }

    private String[] getExtraCssFiles() {
        Set set = new LinkedHashSet();
        ExtraClassManagerProvider extraCoreProvider = (ExtraClassManagerProvider) PluginModule.getAgent(PluginModule.ExtraCore);
        if (extraCoreProvider != null) {
            for (CssFileHandler c : extraCoreProvider.<CssFileHandler>getArray("CssFileHandler")) {
                set.addAll(Arrays.asList(c.pathsForFiles()));
            }
        }

        return (String[]) set.toArray(new String[set.size()]);
    }

    /**
     * 基础服务注册
     *
     * @return 服务
     */
    public abstract Service[] service4Register();

    /**
     * 基础报表路由注册
     *
     * @return 报表路由
     */
    public abstract WebletCreator[] webletCreator4Register();

    /**
     * 单元测试加载的前端文件
     *
     * @return 前端文件
     */
    public abstract String[] getFiles4WebUnitTest();

    /**
     * 正常报表加载的前端文件
     *
     * @return 前端文件
     */
    public abstract String[] getFiles4WebClient();

    /**
     * 图表模块需要的前端文件
     *
     * @return 前端文件
     */
    public abstract String[] getChartFiles4WebClient();

    /**
     * 图表模块在IE下需要的前端文件
     *
     * @return 前端文件
     */
    public abstract String[] getChartFiles4IEWebClient();

    /**
     * 报表css加载
     * <p>
     * 样式代码
     *
     * @return CSS文件
     */
    public abstract String[] getCssFiles4WebClient();
}
