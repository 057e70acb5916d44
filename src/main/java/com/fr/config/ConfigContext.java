package com.fr.config;

import com.fr.config.holder.ValidateConfigManger;
import com.fr.config.utils.Configs;
import com.fr.log.FineLoggerFactory;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Makes and keeps the single instance of each configuration class. On creation every Conf field
 * of the instance gets its property (field name or Identifier) and the name space of the
 * configuration, after which its reads and writes go to the config daos.
 */
public class ConfigContext {

    private static final Map<Class<? extends Configuration>, Configuration> INSTANCES = new ConcurrentHashMap<Class<? extends Configuration>, Configuration>();

    private static final Map<String, Class<? extends Configuration>> NAME_SPACES = new ConcurrentHashMap<String, Class<? extends Configuration>>();

    /**
     * instances still running initialize, read only under the lock: initialize may ask for its own
     * class again on the same thread, while other threads wait until it is done
     */
    private static final Map<Class<? extends Configuration>, Configuration> INITIALIZING = new HashMap<Class<? extends Configuration>, Configuration>();

    private ConfigContext() {
    }

    /**
     * the instance of a configuration class, made on first use
     *
     * @param clazz configuration class
     * @return the instance
     */
    public static <T extends Configuration> T getConfigInstance(Class<T> clazz) {
        if (clazz == null) {
            return null;
        }
        Configuration instance = INSTANCES.get(clazz);
        if (instance == null) {
            synchronized (ConfigContext.class) {
                instance = INSTANCES.get(clazz);
                if (instance == null) {
                    instance = INITIALIZING.get(clazz);
                }
                if (instance == null) {
                    instance = createInstance(clazz);
                    INSTANCES.put(clazz, instance);
                }
            }
        }
        return clazz.cast(instance);
    }

    private static Configuration createInstance(Class<? extends Configuration> clazz) {
        Configuration instance = (Configuration) Configs.newInstance(clazz);
        String nameSpace = instance.getNameSpace();
        if (nameSpace == null || nameSpace.length() == 0) {
            throw new IllegalArgumentException("name space of " + clazz.getName() + " cannot be empty");
        }
        Class<? extends Configuration> old = NAME_SPACES.get(nameSpace);
        if (old != null && old != clazz) {
            FineLoggerFactory.getLogger().error("name space {} of {} is already used by {}", nameSpace, clazz.getName(), old.getName());
        }
        Configs.checkField(clazz, instance, nameSpace);
        NAME_SPACES.put(nameSpace, clazz);
        INITIALIZING.put(clazz, instance);
        try {
            instance.initialize();
        } finally {
            INITIALIZING.remove(clazz);
        }
        return instance;
    }

    /**
     * the configuration class whose instance has the given name space, or null if none has been
     * made yet
     *
     * @param nameSpace name space
     * @return configuration class
     */
    public static Class<? extends Configuration> getConfigClass(String nameSpace) {
        if (nameSpace == null) {
            return null;
        }
        return NAME_SPACES.get(nameSpace);
    }

    /**
     * drops the cached values of all configurations made so far, so they are read again
     */
    public static void resetAllConfig() {
        List<Class<? extends Configuration>> classes = new ArrayList<Class<? extends Configuration>>(INSTANCES.keySet());
        for (Class<? extends Configuration> clazz : classes) {
            ValidateConfigManger.getInstance().validateConfig(clazz);
        }
    }

    /**
     * drops the values all configurations have read, when the daos they were read from go away;
     * the instances are kept, as the getInstance of each configuration class keeps its instance
     * too, so that one instance per class is read and invalidated after the next start. Each kept
     * instance takes the fields of a new one: a Conf falls back to the last value it read when
     * nothing is stored, which must not carry a value of this database into the next one.
     */
    public static void destroyAllConfig() {
        synchronized (ConfigContext.class) {
            for (Configuration instance : INSTANCES.values()) {
                Configuration fresh = (Configuration) Configs.newInstance(instance.getClass());
                Configs.checkField(instance.getClass(), fresh, fresh.getNameSpace());
                for (Class<?> c = instance.getClass(); c != Object.class; c = c.getSuperclass()) {
                    for (Field field : c.getDeclaredFields()) {
                        if (!Modifier.isStatic(field.getModifiers())) {
                            field.setAccessible(true);
                            try {
                                field.set(instance, field.get(fresh));
                            } catch (IllegalAccessException e) {
                                throw new IllegalStateException(e);
                            }
                        }
                    }
                }
            }
        }
    }
}
