/*
 * Static registry of the three DAOs shared by the config layer. Each getter throws
 * IllegalArgumentException until a setter has installed a non-null DAO, so callers must run after
 * setup. Each setter first calls clean() on the DAO it replaces when that DAO is CleanCapable,
 * which makes the batch wrappers unregister from the transactor. It then stores the new DAO.
 */
package com.fr.config.dao;

import com.fr.store.CleanCapable;

public class DaoContext {

    private static EntityDao entityDao;
    private static XmlEntityDao xmlEntityDao;
    private static ClassHelperDao classHelperDao;

    public static EntityDao getEntityDao() {
        if (entityDao != null) {
            return entityDao;
        }
        throw new IllegalArgumentException("EntityDao can not be used before the ConfigurationActivator starts!");
    }

    public static ClassHelperDao getClassHelperDao() {
        if (classHelperDao != null) {
            return classHelperDao;
        }
        throw new IllegalArgumentException("ClassHelperDao can not be used before the ConfigurationActivator starts!");
    }

    public static XmlEntityDao getXmlEntityDao() {
        if (xmlEntityDao != null) {
            return xmlEntityDao;
        }
        throw new IllegalArgumentException("XmlEntityDao can not be used before the ConfigurationActivator starts!");
    }

    public static void setEntityDao(EntityDao dao) {
        // The lock covers only the clean() call, and the field assignment happens after it.
        // Passing null empties the slot, after which the getter throws again.
        if (entityDao != null && entityDao instanceof CleanCapable) {
            synchronized (DaoContext.class) {
                ((CleanCapable) entityDao).clean();
            }
        }
        entityDao = dao;
    }

    public static void setXmlEntityDao(XmlEntityDao dao) {
        if (xmlEntityDao != null && xmlEntityDao instanceof CleanCapable) {
            synchronized (DaoContext.class) {
                ((CleanCapable) xmlEntityDao).clean();
            }
        }
        xmlEntityDao = dao;
    }

    public static void setClassHelperDao(ClassHelperDao dao) {
        if (classHelperDao != null && classHelperDao instanceof CleanCapable) {
            synchronized (DaoContext.class) {
                ((CleanCapable) classHelperDao).clean();
            }
        }
        classHelperDao = dao;
    }
}
