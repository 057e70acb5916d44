/*
 * Shares live data models within one calculation by caching them in a map kept under the
 * CUR_LIVE_RS attribute of the Calculator, and keeps a per-thread DataModelCreator in a
 * ThreadLocal. getSELiveDataModel4Share finds or creates that map and hands it to
 * getLiveDataModel. getLiveDataModel first asks a plugin processor for an already loaded model,
 * otherwise executes the data set, then lets modifier plugins adjust the result and caches it
 * wrapped in a DefaultIndexDataModel. createDefaultDBDataModel builds database models separately:
 * it tries a shared or plugin-supplied model first and otherwise falls back to a cacheable result
 * set.
 */
package com.fr.base;

import com.fr.data.api.DataModelAssist;
import com.fr.data.api.TableDataAssist;
import com.fr.data.impl.AbstractDBDataModel;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.QueryEntity;
import com.fr.data.impl.SharedDBDataModel;
import com.fr.data.index.DefaultIndexDataModel;
import com.fr.general.ManagerFactory;
import com.fr.general.data.DataModel;
import com.fr.general.data.DataModelComponent;
import com.fr.log.FineLoggerFactory;
import com.fr.plugin.injectable.PluginModule;
import com.fr.script.Calculator;
import com.fr.stable.fun.AlternateResultProvider;
import com.fr.stable.fun.DSModifyProvider;
import com.fr.stable.fun.DataSourcePoolProcessor;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.stable.script.CalculatorKey;
import com.fr.stable.script.CalculatorProvider;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 实时数据的DataModel,保存在计算器的属性中共享.
 * 当前线程的DataModelCreator保存在ThreadLocal中.
 * 
 */
public class SynchronizedLiveDataModelUtils {
    // livedatamodel的标的生命周期
    public static final CalculatorKey CUR_LIVE_RS = CalculatorKey.createKey("CURRENT_LIVE_RS");

    /**
     * The ThreadLocal is static, so a creator set by put stays with the thread until put is called
     * again; nothing here clears it.
     */
    private static ThreadLocal<DataModelCreator> tlOfSheetExecutor = new ThreadLocal<DataModelCreator>();
    
    /**
     * 获取对应线程的SheetExecutor
     * @return SheetExecutor
     */
    public static DataModelCreator getSheetExecutor(){
        return tlOfSheetExecutor.get();
    }
    
    /**
     * 设置当前线程的SheetExecutor
     * @param sheetExecutor SheetExecutor
     */
    public static void put(DataModelCreator sheetExecutor){
        tlOfSheetExecutor.set(sheetExecutor);
    }
    
    /**
     * 判断是否有当前数据集对应的livedatamodel
     * @param cal 计算器
     * @return 是否存在
     */
    public static boolean liveDataModel4ShareExists(CalculatorProvider cal){
        if (cal == null) {
			return false;
		}
        Map<String, DataModel> liveDataModels4Share = 
			(Map<String, DataModel>) cal.getAttribute(CUR_LIVE_RS);
        // The result is true only when the map exists and holds at least one model; a missing
        // calculator or map gives false.
        return liveDataModels4Share != null && !liveDataModels4Share.isEmpty();
    }
    
    /**
     * 给当前SELECT数据集，获得同步的LiveDataModel.<br>
     * 同一个计算器内，两次读取同一个数据集，会返回已缓存的数据模型
     * 
     * @param cal    计算器
     * @param name    数据集名
     * @return 数据模型，已经同步的数据集
     */
    @SuppressWarnings("unchecked")
	public static DataModel getSELiveDataModel4Share(Calculator cal, String name){
        if (cal == null) {
			return null;
		}
        //liveDataModels map里的DataModel对象的生命周期和calculator一致
        Map<String, DataModel> liveDataModels = (Map<String, DataModel>) cal.getAttribute(CUR_LIVE_RS);
        // The map is created on the first request and stored on the calculator, so later calls
        // with the same calculator reuse the same cache.
        if(liveDataModels == null){
            // 可能被并发读写，使用ConcurrentHashMap
            liveDataModels = new ConcurrentHashMap<String, DataModel>();
            cal.setAttribute(CUR_LIVE_RS, liveDataModels);
        }
        return getLiveDataModel(liveDataModels, cal, name);
    }
    
    /**
     * 根据数据集的名称获取数据集
     * @param liveDataModels 共享的数据集的集合
     * @param cal 计算器
     * @param name 数据集名
     * @return 数据模型
     */
	public static DataModel getLiveDataModel(final Map<String, DataModel> liveDataModels, Calculator cal,
			String name) {
		// On a cache hit, the earlier DefaultIndexDataModel wrapper is returned, so reading the
		// same name twice yields the same instance, and plugins and modifiers are not consulted
		// again.
		if (liveDataModels.containsKey(name)) {
			return liveDataModels.get(name);
		}
		DataModel model = null;

        ExtraClassManagerProvider agent = (ExtraClassManagerProvider)PluginModule.getAgent(PluginModule.ExtraCore);
        if(agent != null){
            DataSourcePoolProcessor dataSourcePoolProcessor
                    = (DataSourcePoolProcessor)agent.getSingle("DataSourcePoolProcessor");
            if(dataSourcePoolProcessor != null){
                //尝试从插件获取已加载的DataModel.
                model = dataSourcePoolProcessor.getLoadedDataModel(cal, name);
            }
        }
        // A plugin answer of EMPTY_DATAMODEL is treated the same as no answer, and the data set is
        // executed instead.
        if (model == null || model == DataModel.EMPTY_DATAMODEL) {// null表明是无缓存,需从数据集创建.
            model = createModelFromSource(name, cal);
        }
        if(agent != null){
            Set<DSModifyProvider> dataSourceModifierProviders = agent.getArray("DSModifyProvider");
            TableData td = TableDataAssist.getTableData(cal, name);
            // Each accepting provider receives the model produced by the one before it, so the
            // providers' changes build on one another in iteration order.
            for(DSModifyProvider provider : dataSourceModifierProviders){
                if(provider.accept(td, cal, model)){
                    model = provider.modify(td, cal, model);
                }
            }
        }
		// What is cached and returned is the index wrapper, not the raw model.
		DefaultIndexDataModel idm = new DefaultIndexDataModel(model);
		liveDataModels.put(name, idm);

        if(model instanceof DataModelComponent){
            Map<String, DataModel> dataModelComponents = ((DataModelComponent)model).getDataModelComponents();
            if(dataModelComponents != null){
                // Component models are cached under their own names and overwrite any entry with
                // the same key, so later lookups of those names hit the cache directly.
                for(Map.Entry<String, DataModel> entry : dataModelComponents.entrySet()){
                    liveDataModels.put(entry.getKey(), new DefaultIndexDataModel(entry.getValue()));
                }
            }
        }
		return idm;
	}
	
	private static DataModel createModelFromSource(String name, Calculator cal) {
		DataModel model = DataModelAssist.executeLiveDataModel(cal, name);
		// If the full name yields nothing, the name is passed through DsDynamicParamsKey.parseName
		// and the data set is executed again with the result.
		if (model == DataModel.EMPTY_DATAMODEL) {// 去掉动态参数后的名字再取一次
			name = DsDynamicParamsKey.parseName(name);
			model = DataModelAssist.executeLiveDataModel(cal, name);
		}

		// The metric records the name that was actually executed, which may be the parsed name
		// from the retry.
		if (model != null && model.getMetric() != null) {
			model.getMetric().setDsName(name);
		}
		return model;
	}
    
    /**
     * 创建默认的数据模型
     * 
     * @param dbData 数据库数据集
     * @param preparedSQL 执行的SQL
     * @param fetchSize 超时秒数
     * @return {DataModel}
     */
	public static DataModel createDefaultDBDataModel(DBTableData dbData,
			String preparedSQL, int fetchSize) {
        if(dbData == null){
            return null;
        }
		DataModel dataModel = null;
		// For shared table data, a plugin-supplied model is preferred; otherwise the cache
		// provider's model gets the fetchSize argument as its timeout in seconds, is wrapped in a
		// SharedDBDataModel, and the wrapper is registered with the underlying model.
		if (dbData.isShareTableData()) {
			dataModel = getAlternateResult(dbData, preparedSQL);
			if (dataModel == null) {
				AbstractDBDataModel abstractDBDataModel = (AbstractDBDataModel) ManagerFactory
						.getCacheProvider().get(dbData.getDatabase(),
								preparedSQL, dbData.getMaxMemRowCount());
				abstractDBDataModel.setTimeoutSeconds(fetchSize);
				SharedDBDataModel sDBDataMode = new SharedDBDataModel(
						abstractDBDataModel);
				abstractDBDataModel.register(sDBDataMode);
				dataModel = sDBDataMode;
			}
		}

		// This path is reached for non-shared data. The SQL is logged only here, not when a shared
		// model is used.
		if (dataModel == null) {
			// 记录当前执行的SQL
			FineLoggerFactory.getLogger().sql("SQL: " + preparedSQL);
			dataModel = DBTableData.createCacheableDBResultSet(
					dbData.getDatabase(), preparedSQL, dbData.getMaxMemRowCount());
		}
		return dataModel;
	}
	
    private static DataModel getAlternateResult(DBTableData dbData, String preparedSQL) {
        DataModel res = null;
        ExtraClassManagerProvider pluginMgr = (ExtraClassManagerProvider) PluginModule.getAgent(PluginModule.ExtraCore);
        Set<AlternateResultProvider> alternateResultProviderSet = pluginMgr.getArray("AlternateResultProvider");
        // The first non-null model from a provider that accepts QueryEntity to DataModel wins; if
        // no provider supplies one, null is returned and the caller falls back to the cache
        // provider.
        if(!alternateResultProviderSet.isEmpty()){
            for (AlternateResultProvider arProvider : alternateResultProviderSet) {
                if(arProvider.accept(QueryEntity.class, DataModel.class)){
                    res = (DataModel)arProvider.get(new QueryEntity(dbData, preparedSQL));
                    if (res != null) {
                        return res;
                    }
                }
            }
        }
        return res;
    }
    
	/**
     * 创建默认的数据模型
     * 
     * @param dbData 数据库数据集
     * @param preparedSQL 执行的SQL
     * @return {DataModel}
     */
    public static DataModel createDefaultDBDataModel(DBTableData dbData, String preparedSQL) {
        // A timeout of 0 is passed on to the shared-model path.
        return createDefaultDBDataModel(dbData, preparedSQL, 0);
    }
}
