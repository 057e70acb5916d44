/*
 * Maps each plugin XML module tag to the name of its agent provider and to the class name of its
 * agent implementation. It also keeps a static registry of the agents registered at runtime.
 * convert finds a module by its tag text. registerAgent fills AGENT_MAP and both getAgent forms
 * read it, so an agent lookup gives null until registerAgent has been called for that module.
 * ExtraChartType is the only constant that supplies description tag names; every other constant
 * returns the shared empty set.
 */
package com.fr.plugin.injectable;

import com.fr.plugin.xml.PluginElementName;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 某些plugin的标签上可以带上该属性，标识着其中的一些注入绑定了系统或者模块
 * 其随着系统的打开而打开，随着系统的关闭而关闭
 */
public enum PluginModule {
    /**
     * 核心模块 所有都会运行的起来
     */
    ExtraCore(PluginElementName.ExtraCore, "ExtraClassManager") {
        @Override
        public String getAgentImplementationClassName() {
            // A fully qualified class name given as a plain string, not as a class reference, so
            // this enum does not need that class on its classpath.
            return "com.fr.plugin.ExtraClassManager";
        }
    },
    /**
     * 决策系统模块 包含了协同决策的模块
     */
    ExtraDecision(PluginElementName.ExtraDecision, "ExtraDecisionClassManagerProvider") {
        @Override
        public String getAgentImplementationClassName() {
            return "com.fr.decision.ExtraDecisionClassManager";
        }
    },
    /**
     * 设计器模块 （设计器里面的代码）
     */
    ExtraDesign(PluginElementName.ExtraDesign, "ExtraDesignClassManagerProvider") {
        @Override
        public String getAgentImplementationClassName() {
            return "com.fr.design.ExtraDesignClassManager";
        }
    },
    /**
     * 报表模块
     */
    ExtraReport(PluginElementName.ExtraReport, "ExtraReportClassManagerProvider") {
        @Override
        public String getAgentImplementationClassName() {
            return "com.fr.report.ExtraReportClassManager";
        }
    },
    /**
     * 报表表单模块 （报表体系下使用的表单代码）
     */
    ExtraForm(PluginElementName.ExtraForm, "ExtraFormClassManagerProvider") {
        @Override
        public String getAgentImplementationClassName() {
            return "com.fr.form.main.ExtraFormClassManager";
        }
    },
    /**
     * 决策系统模块 包含协同决策之外的模块
     */
    ExtraPlatform(PluginElementName.ExtraPlatform, "ExtraPlatformClassManagerProvider") {
        @Override
        public String getAgentImplementationClassName() {
            return "com.fr.fs.plugin.ExtraPlatformClassManager";
        }
    },
    /**
     * 图表类型模块
     */
    ExtraChartType(PluginElementName.ExtraChartType, "ExtraChartTypeClassManagerProvider") {
        @Override
        public String getAgentImplementationClassName() {
            return "com.fr.chart.charttypes.ChartTypeManager";
        }

        // This is the only override of descriptionTagNames, so chart modules alone report
        // description tags, currently just ChangeChart.
        @Override
        public Set<String> descriptionTagNames() {
            return EXTRA_CHART_DESCRIPTION_TAGS;
        }
    },
    /**
     * 图表设计器模块
     */
    ExtraChartDesign(PluginElementName.ExtraChartDesign, "ExtraChartDesignClassManagerProvider") {
        @Override
        public String getAgentImplementationClassName() {
            return "com.fr.design.ChartTypeInterfaceManager";
        }
    },
    /**
     * 定时调度模块
     */
    ExtraSchedule(PluginElementName.ExtraSchedule, "ExtraPlatformScheduleClassManagerProvider") {
        @Override
        public String getAgentImplementationClassName() {
            return "com.fr.schedule.plugin.ExtraPlatformScheduleClassManager";
        }
    },
    /**
     * 移动端模块
     */
    ExtraMobile(PluginElementName.ExtraMobile, "ExtraMobileClassManagerProvider") {
        @Override
        public String getAgentImplementationClassName() {
            return "com.fr.decision.mobile.ExtraMobileClassManager";
        }
    },

    /**
     * BI分析服务
     */
    ExtraAnalyse(PluginElementName.ExtraAnalyse, "ExtraAnalyseClassManagerProvider") {
        @Override
        public String getAgentImplementationClassName() {
            return "com.finebi.plugin.ExtraAnalyseClassManager";
        }
    };

    /**
     * 空set 用于共享
     */
    private static final Set<String> EMPTY_SET = new HashSet<String>();

    /**
     * 图表模块用于生成描述信息的tag名
     */
    private static final Set<String> EXTRA_CHART_DESCRIPTION_TAGS = new HashSet<String>();

    static {
        // Filled once when the enum class is initialised, and handed out as the same instance,
        // never a copy.
        EXTRA_CHART_DESCRIPTION_TAGS.add("ChangeChart");
    }

    /**
     * The text of this tag drives both toString and convert.
     */
    private PluginElementName tagName;

    /**
     * 代理实现类的名字
     */
    private final String agentName;

    /**
     * 这里会置入各个模块的代理
     */
    private static final Map<PluginModule, PluginModuleAgent> AGENT_MAP = new ConcurrentHashMap<PluginModule, PluginModuleAgent>();

    /**
     * Each constant fixes its tag and provider name here, and neither is changed afterwards.
     */
    PluginModule(PluginElementName tagName, String agentName) {
        this.tagName = tagName;
        this.agentName = agentName;
    }

    /**
     * 转换 String 为插件模块
     *
     * @param moduleType 字符串
     * @return 插件模块
     */
    public static PluginModule convert(String moduleType) {
        // Checks every constant in declaration order and returns the first whose tag text equals
        // moduleType; a null or unknown string falls through to null.
        for (PluginModule module : PluginModule.values()) {
            if (module.tagName.toString().equals(moduleType)) {
                return module;
            }
        }
        return null;
    }

    /**
     * 获取代理字段
     *
     * @return 模块代理
     */
    public PluginModuleAgent getAgent() {
        // Gives null when no agent has been registered for this module yet.
        return AGENT_MAP.get(this);
    }

    @Override
    public String toString() {
        // Because the text comes from the tag, convert(module.toString()) goes back to the first
        // constant carrying that tag text.
        return tagName.toString();
    }

    public String getAgentName() {
        return agentName;
    }

    public abstract String getAgentImplementationClassName();

    /**
     * @return 用于生成描述信息的tag名
     */
    public Set<String> descriptionTagNames() {
        // One set is shared by all modules that have no description tags.
        return EMPTY_SET;
    }

    /**
     * 获得标签名
     *
     * @return 标签名
     */
    public PluginElementName getTagName() {
        return this.tagName;
    }

    /**
     * Null arguments are dropped silently, which also keeps them away from ConcurrentHashMap,
     * where a null key or value throws. Registering twice for the same module replaces the earlier
     * agent.
     */
    public static void registerAgent(PluginModule pluginModule, PluginModuleAgent pluginModuleAgent) {
        if (pluginModule == null || pluginModuleAgent == null) {
            return;
        }
        AGENT_MAP.put(pluginModule, pluginModuleAgent);
    }

    /**
     * A null module returns null here instead of reaching ConcurrentHashMap.get, which would throw
     * on a null key. The cast is unchecked, so a wrong T shows up only at the caller's assignment.
     */
    public static <T> T getAgent(PluginModule pluginModule) {
        if (pluginModule == null) {
            return null;
        }

        return (T) AGENT_MAP.get(pluginModule);
    }
}
