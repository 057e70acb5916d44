package com.fr.plugin.injectable;

import com.fr.stable.StringUtils;
import com.fr.stable.fun.Level;
import com.fr.stable.fun.mark.API;

public abstract class PluginInjectionValidator {

    /**
     * 验证注入
     *
     * @param injection 需要注入到工程中的对象
     * @return 符合条件则返回true
     */
    public static boolean validate(PluginSingleInjection injection) {
        // A null injection is rejected instead of throwing.
        if (injection == null) {
            return false;
        }
        // The level check runs last, so objectClass is already known to be non-null before
        // getAnnotation is called on it.
        return !StringUtils.isBlank(injection.getName())
                && injection.getObject() != null
                && injection.getObjectClass() != null
                && validateLevel(injection);
    }

    /**
     * 验证代数比 只有实现了Level的对象才会被验证，其余对象不受本验证影响
     *
     * @param injection 需要注入到工程中的对象
     * @return 小于等于时返回true
     */
    public static boolean validateLevel(PluginSingleInjection injection) {
        final Object object = injection.getObject();
        // Objects that do not implement Level skip the level check entirely and pass.
        if (!(object instanceof Level)) {
            return true;
        }
        return validateLevel(injection.getName(), (Level) object, injection.getObjectClass());
    }

    /**
     * 验证代数比
     *
     * @param tag         标签
     * @param level       插件的等级
     * @param objectClass 对象的class
     * @return 小于等于时返回true
     */
    private static boolean validateLevel(String tag, Level level, Class objectClass) {
        // Tags listed in SpecialLevel use that enum's fixed level. All other tags use the @API
        // annotation on the object class.
        return isStandard(tag) ? validateStandardLevel(level, objectClass) : validateSpecificLevel(tag, level);
    }

    /**
     * 是否是标准的标签，即除特殊代数比标签外的标签
     *
     * @param tag 注入的标签
     * @return 如果是则返回true
     */
    private static boolean isStandard(String tag) {
        return SpecialLevel.convert(tag) == null;
    }

    /**
     * 验证特殊代数比，即验证特殊的filter.xml标签下属的代数比。这些标签的声明在该类对象中 {@link SpecialLevel}
     *
     * @param tag   特殊标签
     * @param level 插件的等级
     * @return 注入的特殊对象的代数比小于等于插件代数比时，返回true
     */
    private static boolean validateSpecificLevel(String tag, Level level) {
        final SpecialLevel specialLevel = SpecialLevel.convert(tag);
        // For example, a FormActor tag needs currentAPILevel() of at least 1, and
        // IndependentChartProvider needs at least 3.
        return (specialLevel == null) || (specialLevel.getCurrentLevel() <= level.currentAPILevel());
    }

    /**
     * 注入的非特殊对象的代数比不得高于插件的代数比
     *
     * @param level       插件的等级
     * @param objectClass 注入的标准对象Class
     * @return 小于等于时返回true
     */
    private static boolean validateStandardLevel(Level level, Class objectClass) {
        final API api = (API) objectClass.getAnnotation(API.class);
        // A standard class without @API always fails, however high its Level is.
        return (api != null) && (level.currentAPILevel() >= api.level());
    }
}
