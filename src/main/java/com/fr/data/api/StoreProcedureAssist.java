/*
 * Picks which stored-procedure result set a table name refers to. The name is split on the
 * underscore marker, and each leading run of segments, joined back, is tried with a result set
 * name appended; a candidate counts only if it equals the whole table name. One match is returned
 * with the other result sets attached under keys built from the same prefix. No match falls back
 * to the first result set, and more than one is logged and rejected with an exception.
 */
package com.fr.data.api;

import com.fr.data.impl.storeproc.ProcedureDataModel;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.AssistUtils;
import com.fr.stable.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoreProcedureAssist {
    /**
     * Separator between procedure name and result set name; it is also passed to String.split as a
     * regex, where an underscore is literal.
     */
    public static final String GROUP_MARKER = "_";

    /**
     * 找到匹配的resultSet
     *
     * @param dm
     * @param tableName
     */
    public static ProcedureDataModel findMatch(ProcedureDataModel[] dm , String tableName){
        List<ProcedureDataModel> matches = new ArrayList<ProcedureDataModel>();
        if(ArrayUtils.isEmpty(dm)){
            return null;
        }

        // tableName must be non-null. A name without an underscore gives one segment, so the first
        // result set is used directly; trailing empty segments are dropped by split, so "p_" also
        // counts as one segment.
        String[] tableSegs = tableName.split(GROUP_MARKER);

        if(ArrayUtils.getLength(tableSegs) == 1) {
            return dm[0];
        } else{
            // Example: for "p_a_rs" the prefixes are "p", "p_a" and "p_a_rs"; a result set named
            // "a_rs" matches through "p", and one named "rs" matches through "p_a", which gives
            // two matches.
            for (int i = 0; i < tableSegs.length; i++) {
                String procedureName = generateProcedureName(i, tableSegs);
                for(ProcedureDataModel pd : dm) {
                    if(AssistUtils.equals(tableName, procedureName + GROUP_MARKER +  pd.getName())) {

                        matches.add(pd);
                    }
                }
            }

            // 命中两个或对个,报错

            if(matches.size() > 1) {
                FineLoggerFactory.getLogger().error("Find two or more ResultSet based on " + tableName + ", can not determine which one to use");
                String[] procedureNames = new String[matches.size()];
                int i = 0;
                for(ProcedureDataModel pd : matches) {
                    // Strips the result set suffix to report each conflicting procedure prefix; in
                    // the example above "p_a_rs".replace("_a_rs", "") gives "p" and replace("_rs",
                    // "") gives "p_a".
                    procedureNames[i++] = tableName.replace(GROUP_MARKER + pd.getName(), "");
                }
                throw new IllegalArgumentException("There are store procedure name conflict, change one of " + Arrays.toString(procedureNames));
            } else if (matches.size() == 0) {
                return dm[0];
            } else{
                // 往存储过程嵌入其它存储过程数据集

                ProcedureDataModel procedureDataModel = matches.get(0);
                Map<String, com.fr.general.data.DataModel> map = new HashMap<String, com.fr.general.data.DataModel>();
                // Base is the text before the underscore that precedes the last occurrence of the
                // matched name; for "p_a_rs" matched by "rs", lastIndexOf gives 4, so substring(0,
                // 3) is "p_a".
                String base = tableName.substring(0, tableName.lastIndexOf(procedureDataModel.getName()) - 1);
                String tarProcedureName = base + GROUP_MARKER + procedureDataModel.getName();
                // Every other result set is keyed as base, marker and its own name, and the
                // matched one is left out by comparing keys, so the map holds its siblings only.
                for( ProcedureDataModel pd : dm) {
                    String t = base + GROUP_MARKER + pd.getName();
                    if(!StringUtils.equals(tarProcedureName, t)) {
                        map.put(t, pd);
                    }
                }

                return procedureDataModel.setDataModelComponentMap(map);
            }
        }

    }

    /*
     *  返回拼接后的过程名
     *
     * @param index
     * @param segs
     * @return 拼接后的
     */
    private static String generateProcedureName(int index, String[] segs){
        // Joins segments 0 through index with the marker, so index 1 over ["p", "a", "rs"] gives
        // "p_a" and index 0 gives the first segment alone.
        if (index == 0) {
            return segs[0];
        }
        StringBuilder sb = new StringBuilder(segs[0]);
        for(int i = 1; i <= index; i++) {
            sb.append(GROUP_MARKER).append(segs[i]);
        }

        return sb.toString();
    }
}
