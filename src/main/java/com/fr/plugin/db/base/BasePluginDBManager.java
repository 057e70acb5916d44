/*
 * Shared base for plugin database managers that connect plugin DAOs to a database. Subclasses
 * supply the DB context, the transaction provider and the DAO session, and they handle plugins
 * that start or stop at runtime. init forwards plugin AfterRun and BeforeStop events to those
 * handlers, and destroy stops forwarding them. loadPluginEntities and unloadPluginEntities add or
 * remove the entity classes declared by a plugin's DAO providers and record them in a shared set,
 * so destroy can undo any that are still loaded. prepareDB builds one DAO per provider and hands
 * the resulting accessor to the plugin.
 */
package com.fr.plugin.db.base;

import com.fr.event.Event;
import com.fr.event.EventDispatcher;
import com.fr.event.Listener;
import com.fr.log.FineLoggerFactory;
import com.fr.plugin.context.PluginContext;
import com.fr.plugin.db.accessor.DBAccessible;
import com.fr.plugin.observer.PluginEventType;
import com.fr.stable.db.DBContext;
import com.fr.stable.db.accessor.DBAccessorImpl;
import com.fr.stable.db.dao.BaseDAO;
import com.fr.stable.db.dao.DAOContextImpl;
import com.fr.stable.db.dao.DAOProvider;
import com.fr.stable.db.session.DAOSession;
import com.fr.stable.db.tool.TableDuplicateChecker;
import com.fr.stable.db.transaction.TransactionProvider;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 插件服务层的公共抽象类
 */
public abstract class BasePluginDBManager {
    /**
     * Holds the entity classes added by loadPluginEntities that have not yet been unloaded.
     * resetPluginDuplicateEntity uses it to remove them from the DB context and the duplicate
     * checker.
     */
    private Set<Class> duplicatedClassSet = new HashSet<Class>();
    /**
     * Once init has registered it, this listener passes the context of each plugin that has just
     * run to the install hook.
     */
    private Listener<PluginContext> validListener = new Listener<PluginContext>() {
        @Override
        public void on(Event event, PluginContext context) {
            dealDynamicPluginInstall(context);
        }
    };

    private Listener<PluginContext> invalidListener = new Listener<PluginContext>() {
        @Override
        public void on(Event event, PluginContext context) {
            dealDynamicPluginUninstall(context);
        }
    };

    protected abstract DBContext getDBContext();

    protected abstract TransactionProvider getTransactionProvider();

    protected abstract DAOSession getDAOSession();

    protected abstract void dealDynamicPluginInstall(PluginContext context);

    protected abstract void dealDynamicPluginUninstall(PluginContext copy);

    /**
     * onInit runs before the listeners are registered, so subclass setup is finished before any
     * install or uninstall callback can arrive through them.
     */
    public void init() {
        onInit();
        EventDispatcher.listen(PluginEventType.AfterRun, validListener);
        EventDispatcher.listen(PluginEventType.BeforeStop, invalidListener);
    }

    /**
     * Listeners are removed first, so no install or uninstall callback from them can add classes
     * while the tracked set is being cleared. onDestroy runs last.
     */
    public void destroy() {
        EventDispatcher.stopListen(validListener);
        EventDispatcher.stopListen(invalidListener);
        this.resetPluginDuplicateEntity();
        onDestroy();
    }

    protected void onInit() {
    }

    protected void onDestroy() {
    }



    /**
     * 准备DB相关需要构建的实体.
     *
     * @param accessible 需要具备注入DB的实体
     */
    protected void prepareDB(DBAccessible accessible) {
        // Any failure is logged and the accessor is then not delivered. This includes a DAO class
        // that has no public constructor taking a DAOSession.
        try {
            accessible.onDBAvailable(new DBAccessorImpl(getTransactionProvider(),
                    new DAOContextImpl(createDAOInstance(accessible.registerDAO()))));
        } catch (Throwable e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * 加载插件需要的DB相关Entity.
     *
     * @param accessible 需要具备注入DB的实体
     */
    protected void loadPluginEntities(DBAccessible accessible) {
        try {
            // A null or empty provider array means the plugin declares no entities, so nothing is
            // registered. registerDAO is called again on each check and again in the loop below.
            if (accessible.registerDAO() == null || accessible.registerDAO().length == 0) {
                return;
            }
            // A set drops providers that share an entity class, so each class is checked and added
            // only once.
            Set<Class> set = new HashSet<Class>();
            for (DAOProvider provider : accessible.registerDAO()) {
                set.add(provider.getEntityClass());
            }
            // The duplicate check runs before anything is recorded. If it throws, the catch logs
            // the error and no class reaches the tracking set or the DB context.
            TableDuplicateChecker.getDefault().checkAndAddEntityClasses(set);
            duplicatedClassSet.addAll(set);
            for (Class cls : set) {
                getDBContext().addEntityClass(cls);
            }
        } catch (Throwable e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * 卸载插件的DB相关Entity.
     *
     * @param accessible 已经注册过DB相关的实例
     */
    protected void unloadPluginEntities(DBAccessible accessible) {
        try {
            if (accessible.registerDAO() == null || accessible.registerDAO().length == 0) {
                return;
            }
            Set<Class> set = new HashSet<Class>();
            for (DAOProvider provider : accessible.registerDAO()) {
                set.add(provider.getEntityClass());
            }
            // Mirrors loadPluginEntities: the same set of classes is removed from the checker, the
            // tracking set and the DB context, in that order.
            TableDuplicateChecker.getDefault().removeEntityClasses(set);
            duplicatedClassSet.removeAll(set);
            for (Class cls : set) {
                getDBContext().removeEntityClass(cls);
            }
        } catch (Throwable e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * The map is keyed by DAO class, so two providers with the same DAO class give one entry, and
     * the later one wins. Each DAO is built by reflection through its public constructor taking a
     * DAOSession.
     */
    private Map<Class, BaseDAO> createDAOInstance(DAOProvider[] daoProviders) throws Exception {
        Map<Class, BaseDAO> daoMap = new HashMap<Class, BaseDAO>();
        for (DAOProvider provider : daoProviders) {
            daoMap.put(provider.getDAOClass(), (BaseDAO) provider.getDAOClass().getConstructor(DAOSession.class).newInstance(getDAOSession()));
        }
        return daoMap;
    }

    private void resetPluginDuplicateEntity() {
        DBContext context = getDBContext();
        // A null DB context skips only the removal from the context; the checker and the tracking
        // set are still cleared.
        if (context != null) {
            for (Class cls : duplicatedClassSet) {
                context.removeEntityClass(cls);
            }
        }
        TableDuplicateChecker.getDefault().removeEntityClasses(duplicatedClassSet);
        duplicatedClassSet.clear();
    }
}
