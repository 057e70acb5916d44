/*
 * Keeps two configuration-backed maps for chart maps: category name to a list of map names, and
 * map name to its XML-able attributes. Categories are filled by addCateNames and read by
 * getNamesListWithCateName, which also stores an empty list for an unknown category. Attributes
 * are kept through pushMapAttr, getMapAttr and removeMapAttr. asJsonOfCategoriedMaps exports the
 * four fixed localized categories, and mapAllNames lists every attribute key sorted for the China
 * locale, behind a localized "none" entry. The shared instance comes from ConfigContext through a
 * synchronized getInstance.
 */
package com.fr.base;

import com.fr.config.ConfigContext;
import com.fr.config.Configuration;
import com.fr.config.holder.factory.Holders;
import com.fr.config.holder.factory.XmlHolders;
import com.fr.config.holder.impl.MapConf;
import com.fr.config.holder.impl.xml.XmlMapConf;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.locale.InterProviderFactory;
import com.fr.stable.xml.XMLable;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * A helper to generate the XML file of map.
 *
 */
public class MapXMLHelper extends Configuration implements MapHelper {

    private static final String MAP_XML_HELPER_FILE_NAME = "chartmap/objMap.xml";

    /**
     * Stays null until getInstance first runs; hasLoadMap reports exactly that.
     */
    private static MapXMLHelper mapXMLHelper = null;

    /**
     * 地图分类的Key值
     */
    public static final String MAP_CATEGORY_WORLD = InterProviderFactory.getProvider().getLocText("FR-Chart-World_Map");
    /**
     * Category keys are fetched from the locale text provider once, when the class initializes;
     * asJsonOfCategoriedMaps looks up cateMaps with these same strings.
     */
    public static final String MAP_CATEGORY_NATION = InterProviderFactory.getProvider().getLocText("FR-Chart-State_Map");
    public static final String MAP_CATEGORY_PROVINCE = InterProviderFactory.getProvider().getLocText("FR-Chart-Province_Map");
    public static final String MAP_CATEGORY_CUSTOMER = InterProviderFactory.getProvider().getLocText("FR-Chart-Custom_Map");

    /**
     * 地图分级 根据地图分级的名称获得地图的名称
     */
    private MapConf<Map<String, List>> cateMaps = Holders.map(new HashMap<String, List>(), String.class, List.class);
    /**
     * 地图的属性名称 根据地图的名称获取地图的属性
     */
    private XmlMapConf<Map<String, XMLable>> mapAttrsMap = XmlHolders.map(new HashMap<String, XMLable>(), String.class, XMLable.class);

    public MapXMLHelper() {
    }

    public static synchronized MapXMLHelper getInstance() {
        if (mapXMLHelper == null) {
            mapXMLHelper = ConfigContext.getConfigInstance(MapXMLHelper.class);
        }

        return mapXMLHelper;
    }

    public static boolean hasLoadMap() {
        // True only after getInstance has run; calling it never creates the instance.
        return mapXMLHelper != null;
    }

    @Override
    public String getNameSpace() {
        return "MapXMLHelper";
    }

    public void setMapAttra(Map attrs) {
        this.mapAttrsMap.set(attrs);
    }

    public void setCateMaps(Map maps) {
        this.cateMaps.set(maps);
    }

    /**
     * 将地图放进对应的地图分类当中
     */
    @Override
    public void addCateNames(String categoryName, Object name) {
        // A name that is already in the category is not added a second time. The list is then
        // stored again under its key through the holder's put.
        if (cateMaps.containsKey(categoryName)) {
            List names = (List) cateMaps.get(categoryName);
            if (!names.contains(name)) {
                names.add(name);
            }
            cateMaps.put(categoryName, names);
        } else {
            // First name for a new category: e.g. adding "A" to an unseen category stores ["A"].
            List names = new ArrayList();
            names.add(name);
            cateMaps.put(categoryName, names);
        }
    }

    /**
     * 获得地图分类的全部地图名称
     */
    @Override
    public List getNamesListWithCateName(Object categoryName) {
        // An unknown category gets an empty list stored under it, so even a lookup adds the key,
        // and the caller receives the list held in the map.
        if (!cateMaps.containsKey(categoryName)) {
            cateMaps.put(categoryName, new ArrayList());
        }
        return (List) cateMaps.get(categoryName);
    }

    /**
     * 清空每个地图分类中的地图名称列表
     */
    @Override
    public void clearCateNames() {
        // Only the category lists are dropped; reset below also clears the attribute map.
        cateMaps.clear();
    }

    /**
     * 清空全部地图与地图分类的联系表
     */
    public void reset() {
        cateMaps.clear();
        mapAttrsMap.clear();
    }

    /**
     * 将地图属性放入对应的地图当中
     */
    public void pushMapAttr(String name, Object attr) {
        mapAttrsMap.put(name, attr);
    }

    /**
     * 获得该名称所对应的地图属性
     */
    public Object getMapAttr(String name) {
        return mapAttrsMap.get(name);
    }

    /**
     * 删除该地图在属性列表中的记录
     */
    public void removeMapAttr(String name) {
        mapAttrsMap.remove(name);
    }

    /**
     * 将分类地图名称对应关系Map转为JSON
     */
    public JSONArray asJsonOfCategoriedMaps() throws JSONException {
        final JSONArray jsonArray = new JSONArray();

        // Each lookup may insert an empty list for a category with no maps, so the array always
        // has four entries, in world, nation, province, custom order.
        jsonArray.put(new JSONObject().put("category", MAP_CATEGORY_WORLD).put("map_names", getNamesListWithCateName(MAP_CATEGORY_WORLD)));
        jsonArray.put(new JSONObject().put("category", MAP_CATEGORY_NATION).put("map_names", getNamesListWithCateName(MAP_CATEGORY_NATION)));
        jsonArray.put(new JSONObject().put("category", MAP_CATEGORY_PROVINCE).put("map_names", getNamesListWithCateName(MAP_CATEGORY_PROVINCE)));
        jsonArray.put(new JSONObject().put("category", MAP_CATEGORY_CUSTOMER).put("map_names", getNamesListWithCateName(MAP_CATEGORY_CUSTOMER)));

        return jsonArray;
    }

    /**
     * 是否已包含某种地图
     */
    public boolean containsMapName(String name) {
        return mapAttrsMap.containsKey(name);
    }

    /**
     * 得到地图文件中的所有地图名称
     */
    public String[] mapAllNames() {
        List names = new ArrayList();
        Set mapNames = mapAttrsMap.get().keySet();
        for (Object key : mapNames) {
            names.add(key.toString());
        }
        // The collator orders names by Chinese-locale rules rather than by raw char codes.
        String[] arr = (String[]) names.toArray(new String[names.size()]);
        //利用拼音字典序排序
        Arrays.sort(arr, Collator.getInstance(Locale.CHINA));

        List nameList = new ArrayList();
        // The localized "none" entry always comes first. With attribute keys "B" and "A", the
        // result is [none, "A", "B"], and an empty attribute map gives a one-element array.
        nameList.add(InterProviderFactory.getProvider().getLocText("Chart-Use_None"));
        for (int i = 0; i < arr.length; i++) {
            nameList.add(arr[i]);
        }
        return (String[]) nameList.toArray(new String[nameList.size()]);
    }

    public void writerMapSourceWhenEditMap() {
    }
}
