/*
 * Keeps the same category-to-names and name-to-attributes maps as the chart map helper, but each
 * holder is created with an explicit property name and this class's namespace. addCateNames and
 * getNamesListWithCateName share the category map, and the attribute methods share the
 * name-to-XMLable map. reset clears both maps. The instance is fetched lazily from ConfigContext
 * and cached in a volatile field.
 */
package com.fr.base;

import com.fr.config.ConfigContext;
import com.fr.config.Configuration;
import com.fr.config.holder.factory.Holders;
import com.fr.config.holder.factory.XmlHolders;
import com.fr.config.holder.impl.MapConf;
import com.fr.config.holder.impl.xml.XmlMapConf;
import com.fr.stable.xml.XMLable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A helper to generate the XML file of map.
 *
 */
public class MapXmlConfig extends Configuration {

    private static volatile MapXmlConfig mapXmlConfig = null;


    /**
     * 地图分级 根据地图分级的名称获得地图的名称
     */
    private MapConf<Map<String, List>> cateMaps = Holders.map("cateMaps", new HashMap<String, List>(), String.class, List.class, this.getNameSpace());
    /**
     * 地图的属性名称 根据地图的名称获取地图的属性
     */
    private XmlMapConf<Map<String, XMLable>> mapAttrsMap = XmlHolders.map("mapAttrsMap", new HashMap<String, XMLable>(), String.class, XMLable.class, this.getNameSpace());

    public MapXmlConfig() {
    }

    public static MapXmlConfig getInstance() {
        if (mapXmlConfig == null) {
            mapXmlConfig = ConfigContext.getConfigInstance(MapXmlConfig.class);
        }

        return mapXmlConfig;
    }

    public void addCateNames(String categoryName, Object name) {
        // Duplicates are skipped: adding "X" twice to an empty category leaves ["X"]. The list is
        // then put back under its key.
        if (cateMaps.containsKey(categoryName)) {
            List names = (List) cateMaps.get(categoryName);
            if (!names.contains(name)) {
                names.add(name);
            }
            cateMaps.put(categoryName, names);
        } else {
            List names = new ArrayList();
            names.add(name);
            cateMaps.put(categoryName, names);
        }
    }

    public List getNamesListWithCateName(Object categoryName) {
        // An unknown category gets a new empty list stored and returned, so a read also adds the
        // key.
        if (!cateMaps.containsKey(categoryName)) {
            cateMaps.put(categoryName, new ArrayList());
        }
        return (List) cateMaps.get(categoryName);
    }

    public void clearCateNames() {
        cateMaps.clear();
    }

    /**
     * Clears both maps, whereas clearCateNames leaves the attributes in place.
     */
    public void reset() {
        cateMaps.clear();
        mapAttrsMap.clear();
    }

    public void pushMapAttr(String name, Object attr) {
        mapAttrsMap.put(name, attr);
    }

    public Object getMapAttr(String name) {
        return mapAttrsMap.get(name);
    }

    public void removeMapAttr(String name) {
        mapAttrsMap.remove(name);
    }

    public boolean containsMapName(String name) {
        return mapAttrsMap.containsKey(name);
    }

    @Override
    public String getNameSpace() {
        return "MapXmlConfig";
    }
}
