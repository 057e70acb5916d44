package com.fr.io.context.info;

import com.fr.io.config.CommonRepoConfig;
import com.fr.io.config.RepositoryConfig;
import com.fr.log.FineLoggerFactory;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * profile工厂类
 *
 */
public class ProfileFactory {
    /**
     * Both maps are keyed by identity and kept in step by register and unregister.
     * ConcurrentHashMap rejects null keys and values, so a null identity or class throws
     * NullPointerException.
     */
    private static final Map<String, Class<? extends RepositoryProfile<?>>> profileClasses = new ConcurrentHashMap<String, Class<? extends RepositoryProfile<?>>>();
    private static final Map<String, Class<? extends RepositoryConfig>> configClasses = new ConcurrentHashMap<String, Class<? extends RepositoryConfig>>();

    /**
     * 注册特定类型的 profile 类型及其配置类型
     * @param identity 相应标识
     * @param profileClass 相应profile类型
     * @param configClass 对应配置类型
     * @param <T> 配置类型
     */
    public static <T extends RepositoryConfig> void register(String identity, Class<? extends RepositoryProfile<T>> profileClass, Class<T> configClass) {
        profileClasses.put(identity, profileClass);
        configClasses.put(identity, configClass);
    }

    /**
     * After removal, create falls back to SimpleRepositoryProfile and createConfig falls back to
     * CommonRepoConfig for this identity.
     */
    public static void unregister(String identity) {
        profileClasses.remove(identity);
        configClasses.remove(identity);
    }

    /**
     * 由参数生成对应profile
     * @param identity resource 类型
     * @param repoName resource 名称
     * @param workRoot 对应工作目录
     * @param shared 是否同步安装到所有组件
     * @param params profile 参数
     * @param <T> 配置类型
     * @return profile 对象
     */
    public static <T extends RepositoryConfig> RepositoryProfile create(String identity, String repoName, String workRoot, boolean shared, Map<String, Object> params) {
        // If building the config throws, a profile is still returned, created without any config.
        try {
            T config = createConfig(identity, params);
            return create(identity, repoName, workRoot, shared, config);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage());
        }
        return create(identity, repoName, workRoot, shared);
    }

    /**
     * 由参数生成对应profile，默认不同步安装到所有组件
     * @param identity resource 类型
     * @param repoName resource 名称
     * @param workRoot resource 工作目录
     * @param config 传入的 profile 配置
     * @param <T> 配置类型
     * @return profile 对象
     */
    public static <T extends RepositoryConfig> RepositoryProfile create(String identity, String repoName, String workRoot, T config) {
        return create(identity, repoName, workRoot, false, config);
    }

    /**
     * 由参数生成对应profile
     * @param identity resource 类型
     * @param repoName resource 名称
     * @param workRoot 对应工作目录
     * @param shared 是否同步安装到所有组件
     * @param config 传入的 profile 配置
     * @param <T> 配置类型
     * @return profile 对象
     */
    public static <T extends RepositoryConfig> RepositoryProfile create(String identity, String repoName, String workRoot, boolean shared, T config) {
        // 无注册信息，创建一个Simple版本RepositoryProfile即可
        if (profileClasses.containsKey(identity)) {
            Class<? extends RepositoryProfile<?>> profileClass = profileClasses.get(identity);
            try {
                // This needs an accessible no-argument constructor. Any failure here or in the
                // setters below, setConfig included, is logged. Control then falls through to a
                // SimpleRepositoryProfile that carries no config.
                RepositoryProfile<T> repositoryProfile = (RepositoryProfile<T>) profileClass.newInstance();
                repositoryProfile.setIdentity(identity);
                repositoryProfile.setRepoName(repoName);
                repositoryProfile.setWorkRoot(workRoot);
                repositoryProfile.setShared(shared);
                repositoryProfile.setConfig(config);
                return repositoryProfile;
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage());
            }
        }
        // No config is set on this type, because SimpleRepositoryProfile.setConfig always throws
        // UnsupportedOperationException.
        RepositoryProfile repositoryProfile = new SimpleRepositoryProfile();
        repositoryProfile.setIdentity(identity);
        repositoryProfile.setRepoName(repoName);
        repositoryProfile.setShared(shared);
        repositoryProfile.setWorkRoot(workRoot);
        return repositoryProfile;
    }

    /**
     * 由参数生成对应profile，默认不同步安装到所有组件
     * @param identity resource 类型
     * @param repoName resource 名称
     * @param workRoot resource 工作目录
     * @param params profile 参数
     * @param <T> 配置类型
     * @return profile 对象
     */
    public static <T extends RepositoryConfig> RepositoryProfile create(String identity, String repoName, String workRoot, Map<String, Object> params) {
        return create(identity, repoName, workRoot, false, params);
    }

    /**
     * 由参数生成对应profile，不指定config
     * @param identity resource 类型
     * @param repoName resource 名称
     * @param workRoot 对应工作目录
     * @param shared 是否同步安装到所有组件
     * @param <T> 配置类型
     * @return profile 对象
     */
    public static <T extends RepositoryConfig> RepositoryProfile create(String identity, String repoName, String workRoot, boolean shared) {
        // The cast picks the config overload; a bare null would be ambiguous with the Map
        // overload.
        return create(identity, repoName, workRoot, shared, (T)null);
    }

    /**
     * 由参数生成对应profile，默认不同步安装到所有组件，不指定config
     * @param identity resource 类型
     * @param repoName resource 名称
     * @param workRoot resource 工作目录
     * @param <T> 配置类型
     * @return profile 对象
     */
    public static <T extends RepositoryConfig> RepositoryProfile create(String identity, String repoName, String workRoot) {
        return create(identity, repoName, workRoot, false);
    }

    /**
     * 创建配置对象
     * @param identity 注册类型
     * @param params 参数
     * @param <T> 配置类
     * @return 配置对象
     * @throws Exception
     */
    public static <T extends RepositoryConfig> T createConfig(String identity, Map<String, Object> params) throws Exception {
        Class<? extends RepositoryConfig> configClass = null;
        if (configClasses.containsKey(identity)) {
            configClass = configClasses.get(identity);
        } else {
            // An unregistered identity still gets a config object, but of the generic type. The
            // log warns that this is likely to fail later.
            FineLoggerFactory.getLogger().info("No proper config class found, use CommonRepoConfig instead, this would lead to error!");
            configClass = CommonRepoConfig.class;
        }
        T config = (T)configClass.newInstance();
        List<Method> allMethods = new ArrayList<Method>();
        Map<String, Method> keyToSetMethodMap = new HashMap<String, Method>();
        // getMethods returns public methods, inherited ones included, so annotated setters on
        // superclasses are found too. If two setters share a key, the one seen last wins.
        Collections.addAll(allMethods, configClass.getMethods());
        for (Method method : allMethods) {
            SetConfig setConfig = method.getAnnotation(SetConfig.class);
            if (setConfig == null) {
                continue;
            }
            keyToSetMethodMap.put(setConfig.value(), method);
        }
        // The first setter that throws, for example on a value of the wrong type, stops the
        // remaining entries. The partly filled config is still returned.
        try {
            if (params != null && !params.isEmpty()) {
                for (Map.Entry<String, Object> entry: params.entrySet()) {
                    String key = entry.getKey();
                    Object value = entry.getValue();
                    // Keys without a matching setter are skipped silently. Null or empty params
                    // yield a default-constructed config.
                    if (!keyToSetMethodMap.containsKey(key)) {
                        continue;
                    }
                    Method setMethod = keyToSetMethodMap.get(key);
                    setMethod.invoke(config, value);
                }
            }
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage());
        }
        return config;
    }
}
