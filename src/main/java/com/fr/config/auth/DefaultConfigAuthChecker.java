/*
 * Enforces remote-change permission for configuration classes only. check(Class) walks the class
 * and each superclass up to Object, testing the Allow annotation on the class itself and on every
 * field whose value in the config instance is a Conf holder. The Entity, ClassHelper and XmlEntity
 * overloads do nothing. An element without Allow passes, and one whose Allow lacks Space.REMOTE
 * raises RemoteConfigChangeNoPermissionException naming a path.
 */
package com.fr.config.auth;

import com.fr.config.Allow;
import com.fr.config.ConfigContext;
import com.fr.config.Configuration;
import com.fr.config.Space;
import com.fr.config.entity.ClassHelper;
import com.fr.config.entity.Entity;
import com.fr.config.entity.XmlEntity;
import com.fr.config.exception.RemoteConfigChangeNoPermissionException;
import com.fr.config.holder.Conf;
import com.fr.config.utils.PrefixHandler;

import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * 默认checker，只校验配置类上的Allow注解
 */
public class DefaultConfigAuthChecker implements ConfigAuthChecker {

    @Override
    public void check(Class<? extends Configuration> clazz) {
        checkAllow(clazz);
    }

    @Override
    public void check(Entity entity) {

    }

    @Override
    public void check(ClassHelper helper) {

    }

    @Override
    public void check(XmlEntity entity) {

    }

    /**
     * 校验配置类及其父类、以及其中Conf属性上的Allow注解
     * 没有Allow注解的不控制，有Allow注解但不包含REMOTE的抛出异常
     *
     * @param clazz 配置类
     */
    private void checkAllow(Class<? extends Configuration> clazz) {
        // Field values are read from this instance, and its namespace is the path reported when a
        // class-level Allow rejects the change.
        Configuration configInstance = ConfigContext.getConfigInstance(clazz);
        String nameSpace = configInstance.getNameSpace();

        Class<?> iclazz = clazz;
        while (iclazz != Object.class) {
            checkAllow(iclazz, nameSpace);

            for (Field field : iclazz.getDeclaredFields()) {
                // Lets private fields be read. A field that still throws IllegalAccessException is
                // skipped rather than failing the whole check.
                field.setAccessible(true);

                Object object;
                try {
                    object = field.get(configInstance);
                } catch (IllegalAccessException e) {
                    continue;
                }
                if (object instanceof Conf) {
                    Conf confField = (Conf) object;
                    String property = confField.getProperty();
                    // Field-level rejections report the namespace joined with the Conf property
                    // through PrefixHandler, so the message names the single config item.
                    String path = PrefixHandler.concatPrefix(nameSpace, property);
                    checkAllow(field, path);
                }
            }

            iclazz = iclazz.getSuperclass();
        }

    }

    private void checkAllow(AnnotatedElement element, String path) {
        Allow allow = element.getAnnotation(Allow.class);
        if (allow == null) {
            // 不控制
            return;
        }
        Set<Space> set = new HashSet<Space>(Arrays.asList(allow.value()));
        if (!set.contains(Space.REMOTE)) {
            throw new RemoteConfigChangeNoPermissionException(path);
        }
    }

}
