/*
 * Singleton that gathers registered Configuration objects and exports their stored entities as an
 * id-to-value map, omitting ids marked sensitive. For each registered class it loads the entities
 * in the configuration's namespace through the entity DAO. It then removes every id containing the
 * value of an @Identifier marked sensitive on one of the class's declared fields and copies the
 * remaining entities into a read-only map. addExtraInfo is separate: it submits one id/value pair
 * as a metric focus point.
 */
package com.fr.analysis.export;

import com.fr.config.Configuration;
import com.fr.config.Identifier;
import com.fr.config.dao.DaoContext;
import com.fr.config.entity.Entity;
import com.fr.intelli.record.FocusPoint;
import com.fr.intelli.record.MetricRegistry;
import com.fr.intelli.record.Original;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 配置信息的管理器
 */
public class ConfigExportManager {

    /**
     * Metric id under which addExtraInfo submits its focus points.
     */
    private static final String ID = "FR-F5006";

    private static final String CONFIG_ID = "id";

    private static final String CONFIG_VALUE = "value";

    private static ConfigExportManager instance = new ConfigExportManager();

    /**
     * Keyed by class, so registering a second instance of the same class replaces the first.
     */
    private Map<Class, Configuration> exportConfig = new ConcurrentHashMap<Class, Configuration>();

    public static ConfigExportManager getInstance() {
        return instance;
    }

    /**
     * 注册
     *
     * @param configuration 配置信息
     */
    public void register(Configuration configuration) {
        exportConfig.put(configuration.getClass(), configuration);
    }

    /**
     * 解除注册
     */
    public void unregister() {
        // Removes every registered configuration at once; no single one can be removed.
        exportConfig.clear();
    }

    /**
     * 导出
     * @return 具体信息
     */
    public Map<String, String> export() {
        Map<String, String> result = new HashMap<String, String>();
        for (Class clazz : exportConfig.keySet()) {
            // 需要处理敏感信息
            Field[] fields = clazz.getDeclaredFields();
            List<Entity> entities = DaoContext.getEntityDao().find(exportConfig.get(clazz).getNameSpace());
            List<String> configIds = getConfigIds(entities);
            for (Field field : fields) {
                Identifier identifier = field.getAnnotation(Identifier.class);
                if (identifier != null && identifier.sensitive()) {
                    // 移除id中包含敏感标识的配置
                    configIds.removeAll(getRemoveValue(configIds, identifier.value()));
                }
            }
            for (Entity entity : entities) {
                if (configIds.contains(entity.getId())) {
                    // Ids that occur in more than one configuration overwrite each other, and the
                    // last class iterated wins.
                    result.put(entity.getId(), entity.getValue());
                }
            }
        }
        // Read-only view, so callers cannot alter the exported map.
        return Collections.unmodifiableMap(result);
    }

    private List<String> getConfigIds(List<Entity> entities) {
        List<String> result = new ArrayList<String>();
        for (Entity entity : entities) {
            result.add(entity.getId());
        }
        return result;
    }

    private List<String> getRemoveValue(List<String> ids, String content) {
        List<String> result = new ArrayList<String>();
        for (String id : ids) {
            if (id.contains(content)) {
                result.add(id);
            }
        }
        return result;
    }

    /**
     * 添加描述信息
     *
     * @param id    描述信息的id
     * @param value 描述信息的值
     */
    public void addExtraInfo(String id, String value) {
        Map<String, String> data = new HashMap<String, String>();
        data.put(CONFIG_ID, id);
        data.put(CONFIG_VALUE, value);
        MetricRegistry.getMetric().submit(FocusPoint.create(ID, "", Original.EMBED, data));
    }

}
