/*
 * Static helpers shared by DAO code. One strips the package from a class name. The other makes a
 * shallow copy of an object by setting, through reflection, each field named by an
 * ObjectTableMapper's field-column mappers.
 */
package com.fr.data.dao;

import com.fr.log.FineLoggerFactory;
import com.fr.stable.StableUtils;

/**
 * 此类由BasicDAO的子类共用.
 *
 */
public class DAOUtils {

    /**
     * 取出类名, 去掉类前面的包路径.
     *
     * @param clazz 类
     * @return 不带包路径的类名
     */
    public static String getClassNameWithOutPath(Class clazz) {
        if (clazz == null) {
            return null;
        }
        // For example, "com.fr.data.dao.DAOUtils" gives "DAOUtils", and a nested class
        // "a.Outer$Inner" gives "Outer$Inner".
        String[] pathAnchors = clazz.getName().split("\\.");
        return pathAnchors[pathAnchors.length - 1];
    }

    /**
     * 该方法用于克隆一个对象，其类型为Clazz，要带ObjectTableMapper，
     * 因为只有这个部分才存着这个clazz中有多少个field.
     *
     * @param originObject 基本对象
     * @param config       配置文件
     * @param <T>          泛型参数
     * @return 克隆后的对象.
     */
    public static <T> T cloneObject(T originObject, ObjectTableMapper config) {
        if (originObject == null) {
            return null;
        }
        // The class must match exactly; an instance of a subclass of the mapped class returns
        // null.
        if (!originObject.getClass().equals(config.getObjectClass())) {
            return null;
        }
        Class clazz = config.getObjectClass();
        Object newObject = null;
        try {
            // Needs a no-argument constructor that can be reached; if instantiation fails, the
            // catch below turns the result into null.
            newObject = clazz.newInstance();
            FieldColumnMapper[] fcMappers = config.getFieldColumnMappers();
            for (FieldColumnMapper fcMapper : fcMappers) {
                String fieldName = fcMapper.getFieldName();
                // Only fields listed by the mappers are copied, and each value is assigned by
                // reference, so mutable field values end up shared between the original and the
                // copy.
                Object originField = StableUtils.getPrivateFieldValue(originObject, fieldName);
                // 得到原字段. 设置新字段
                StableUtils.setPrivateFieldValue(newObject, fieldName, originField);
            }
        } catch (Exception e) {
            // Any failure, including one partway through the copy, is logged and the partly filled
            // object is dropped in favour of null.
            newObject = null;
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return (T) newObject;
    }


}
