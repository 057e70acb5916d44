/*
 * Keeps in-memory statistics about closed report sessions and builds JSON views of closed and open
 * sessions. A lazily created singleton receives each closing session through addHistroySession,
 * which does three things: it appends a global destroy timestamp, appends to a per-template
 * close-time list pruned to the last 30 days, and creates or updates a per-template summary with
 * running average and maximum cell counts. getAllHistorySessionInfo turns those summaries into an
 * array ordered by newest close, while getAllLiveSession and getNewlyAddedSessionCount query
 * SessionPoolManager for sessions still open. The instance monitor guards the global timestamp
 * list and the first creation of per-template entries; after that, each per-template list and
 * summary is locked on itself.
 */
package com.fr.web.core;

import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.AssistUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.web.SessionProvider;
import com.fr.web.session.SessionIDInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public class AllHistoryAndLiveSession {

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a reference
     * to a partly constructed instance.
     */
    private static volatile AllHistoryAndLiveSession allHistoryAndLiveSession = null;

    /**
     * 最大保存大小
     */
    private static final int MAXHISTORYSIZE = 500;
    /**
     * Thirty days in milliseconds: 30 * 24 * 60 * 60 = 2,592,000 seconds, times 1000L gives
     * 2,592,000,000. That exceeds the int range, so the long literal in the last multiplication is
     * needed.
     */
    private static final long ONE_MONTH = 30 * 24 * 60 * 60 * 1000L;

    /**
     * Formats each open session's start time in LiveSessionInfo.toJsonObject.
     */
    private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * 模板被关闭的 session 历史数量，对应的 key 为模板名
     */
    private Map<String, LinkedList<Long>> templateCloseTime = new ConcurrentHashMap<String, LinkedList<Long>>();

    /**
     * 模板被关闭 session 的历史数据，信息包含每个模板已关闭 session 的数量、已关闭 session 的平均单元格、已关闭 session 的最大单元格、模板名
     */
    private Map<String, HistorySessionInfo> historySessionInfoMap = new ConcurrentHashMap<String, HistorySessionInfo>();

    /**
     * 已经销毁 session 的历史信息
     */
    private LinkedList<Long> sessionDestroyTimes = new LinkedList<Long>();

    /**
     * Serialized by getInterruptSessionInfo; while it is null, the getter returns an empty JSON
     * object.
     */
    private volatile LiveSessionInfo interruptSessionInfo = null;

    /**
     * Serialized by getMemoryKillSessionInfo, with the same empty-object result while null.
     */
    private volatile LiveSessionInfo memoryKillSessionInfo = null;

    private AllHistoryAndLiveSession() {

    }

    /**
     * The unsynchronized first test avoids locking once the instance exists, and the second test
     * inside the class lock stops two racing threads from each creating one.
     */
    public static AllHistoryAndLiveSession getInstance() {
        if (allHistoryAndLiveSession == null) {
            synchronized (AllHistoryAndLiveSession.class) {
                if (allHistoryAndLiveSession == null) {
                    allHistoryAndLiveSession = new AllHistoryAndLiveSession();
                }
            }
        }
        return allHistoryAndLiveSession;

    }

    /**
     * Returns one JSON object per template, ordered by lastCloseTime from newest to oldest.
     * closeCount in each object is written again from the template's close-time list after pruning
     * entries older than 30 days, so it reflects recent closes rather than the all-time count.
     */
    public JSONArray getAllHistorySessionInfo() throws JSONException {
        JSONArray allHistorySession = JSONArray.create();
        if (historySessionInfoMap.size() == 0){
            return allHistorySession;
        }
        // Copying the values lets the sort work on a snapshot instead of the concurrent map.
        List<HistorySessionInfo> allInfo = new ArrayList<HistorySessionInfo>(historySessionInfoMap.values());
        Collections.sort(allInfo, new Comparator<HistorySessionInfo>() {
            @Override
            public int compare(HistorySessionInfo o1, HistorySessionInfo o2) {
                // The arguments are swapped (o2 before o1) so the order is descending, newest
                // close first.
                return AssistUtils.compare(o2.lastCloseTime, o1.lastCloseTime);
            }
        });
        for (HistorySessionInfo historySessionInfo : allInfo) {
            LinkedList<Long> closeTime = templateCloseTime.get(historySessionInfo.name);
            // A template without a close-time list reports zero recent closes.
            if (closeTime == null) {
                allHistorySession.put(historySessionInfo.toJsonObject().put("closeCount", 0));
            } else {
                // Locks the same list monitor addHistroySession takes when appending to an
                // existing list, because pruning here removes elements.
                synchronized (closeTime) {
                    removeTimeOutInfo(closeTime, System.currentTimeMillis());
                    allHistorySession.put(historySessionInfo.toJsonObject().put("closeCount", closeTime.size()));
                }
            }

        }
        return allHistorySession;
    }

    /**
     * Counts destroy timestamps no older than time milliseconds; with time 60000 and destroys 10 s
     * and 90 s ago, the result is 1. Because time is an int, the widest window is about 24.8 days,
     * and only the most recent destroys kept in the bounded list can be counted.
     */
    public int getHistorySessionSometimeAgo(int time) throws JSONException {
        long now = System.currentTimeMillis();
        int count = 0;
        // This is the same monitor addHistroySession holds while appending and trimming, so the
        // list cannot change during iteration.
        synchronized (this) {
            for (Long destroyTime : sessionDestroyTimes) {
                if (now - destroyTime <= time) {
                    count ++;
                }
            }
        }
        return count;
    }

    /**
     * 增加 SessionProvider 相关信息至历史 session 中，包括模板名、关闭时间、关闭 session 的数量、
     * 平均单元格数、最大单元格数、对应最大单元格的数据集、对应最大单元格中的参数
     * @param session
     */
    public void addHistroySession(SessionProvider session) {

        synchronized (this) {
            // Keeps the global list bounded: once it holds more than 500 timestamps, the oldest is
            // dropped before each append, so it never exceeds 501 entries.
            if (sessionDestroyTimes.size() > MAXHISTORYSIZE) {
                sessionDestroyTimes.remove();
            }
            sessionDestroyTimes.add(System.currentTimeMillis());
        }

        // The destroy time above is recorded before this check. A session with an empty relative
        // path therefore still counts in getHistorySessionSometimeAgo but gets no per-template
        // entry.
        long currentTime = System.currentTimeMillis();
        String key = session.getRelativePath();
        if (StringUtils.isEmpty(key)) {
            return;
        }
        // On a template's first close, the key is rechecked under the instance lock so two
        // concurrent first closes don't each put a new list and lose a timestamp. An existing list
        // is appended to and pruned under its own lock.
        LinkedList<Long> closeTime = templateCloseTime.get(key);
        if (closeTime == null) {
            synchronized (this) {
                LinkedList<Long> recheckedCloseTime = templateCloseTime.get(key);
                if (recheckedCloseTime == null) {
                    LinkedList<Long> newCloseTime = new LinkedList<Long>();
                    newCloseTime.add(currentTime);
                    templateCloseTime.put(key, newCloseTime);
                } else {
                    recheckedCloseTime.add(currentTime);
                    removeTimeOutInfo(recheckedCloseTime, currentTime);
                }
            }
        } else {
            synchronized (closeTime) {
                closeTime.add(currentTime);
                removeTimeOutInfo(closeTime, currentTime);
            }
        }


        // 关闭单元格处理
        HistorySessionInfo info = historySessionInfoMap.get(key);
        // Same recheck pattern for the summary. The first close creates it with closeCount 1 and
        // both average and maximum equal to the current cell count; later closes go through
        // updateHistorySessionInfo under the summary's own lock.
        if (info == null) {
            synchronized (this) {
                HistorySessionInfo recheckedInfo = historySessionInfoMap.get(key);
                if (recheckedInfo == null) {
                    long count = getCurrentCellCount(session);
                    HistorySessionInfo newInfo = new HistorySessionInfo(key);
                    newInfo.closeCount = 1;
                    newInfo.averageCellSize = count;
                    newInfo.maxCellSize = count;
                    newInfo.dataSets = new ArrayList<DataSet>();
                    newInfo.parameters = new ArrayList<Parameter>();
                    newInfo.userName = getSessionUserName(session);
                    newInfo.displayName = getSessionDisplayName(session);
                    // A missing op parameter is stored as an empty string; any other value is cast
                    // to String.
                    Object op = session.getParameterValue("op");
                    if (op == null) {
                        newInfo.op = "";
                    } else {
                        newInfo.op = (String) op;
                    }
                    historySessionInfoMap.put(key, newInfo);
                } else {
                    synchronized (recheckedInfo) {
                        updateHistorySessionInfo(recheckedInfo, session);
                    }
                }
            }

        } else {
            synchronized (info) {
                updateHistorySessionInfo(info, session);
            }
        }
    }

    /**
     * Folds one more closed session into a template summary; every caller holds the summary's
     * monitor.
     */
    private void updateHistorySessionInfo(HistorySessionInfo info, SessionProvider session) {
        long count = getCurrentCellCount(session);
        int closeCount = info.closeCount + 1;
        info.closeCount = closeCount;
        // Incremental mean in long arithmetic, truncating toward zero. With average 100, a new
        // count of 130 and closeCount now 3, the result is 100 + 30 / 3 = 110; a new count of 101
        // adds 1 / 3 = 0 and leaves 100.
        info.averageCellSize = info.averageCellSize + (count - info.averageCellSize) / closeCount;
        // Refreshed on every later close; getAllHistorySessionInfo sorts on this value.
        info.lastCloseTime = System.currentTimeMillis();
        Object op = session.getParameterValue("op");
        if (op == null) {
            info.op = "";
        } else {
            info.op = (String) op;
        }
        // 更新对应单元格
        if (count > info.maxCellSize) {
            // Only a strictly larger count takes over the maximum. dataSets and parameters restart
            // as empty lists and the user and display names switch to this session, so they
            // describe the session with the largest count; an equal count keeps the earlier
            // session.
            info.dataSets = new ArrayList<DataSet>();
            info.parameters = new ArrayList<Parameter>();
            info.maxCellSize = count;

            info.userName = getSessionUserName(session);
            info.displayName = getSessionDisplayName(session);
        }

    }

    /**
     * Drops entries from the front while they are more than 30 days older than current. This
     * relies on ascending order, which holds because each append uses the current time.
     */
    private void removeTimeOutInfo(LinkedList<Long> closeTime, long current) {
        // getFirst throws on an empty list, so emptiness is checked before the loop and after each
        // removal.
        if (closeTime.size() <= 0) {
            return;
        }
        while (current - closeTime.getFirst() > ONE_MONTH) {
            closeTime.removeFirst();
            if (closeTime.size() <= 0) {
                return;
            }
        }
    }

    /**
     * 获取当前时刻单元格
     *
     * @param session
     * @return
     */
    private long getCurrentCellCount(SessionProvider session) {
        // Prefers the session's own measured count; zero is treated as unmeasured and falls back
        // to SessionHelper's count for the session ID.
        long count = session.measureUnit().getCount();
        if (count == 0) {
            count = SessionHelper.getCellCount(session.getSessionID());
        }
        return count;
    }

    /**
     * A null session yields an empty name instead of failing.
     */
    private String getSessionUserName(SessionProvider session) {
        if (session == null) {
            return "";
        }
        return session.getWebContext().getUserName();
    }

    private String getSessionDisplayName(SessionProvider session) {
        if (session == null) {
            return "";
        }
        return session.getWebContext().getDisplayName();
    }

    /**
     * 用来记录历史存活 session 的信息，包括模板名、当前时刻单元格数量、最大单元格数量、平均单元格数量
     * 对应最大单元格的数据集、对应最大单元格的参数
     */
    private class HistorySessionInfo {
        /**
         * Template relative path, also used as the key in historySessionInfoMap and
         * templateCloseTime.
         */
        private String name;
        private List<Parameter> parameters;
        private List<DataSet> dataSets;
        /**
         * 最大单元格数量
         */
        private long maxCellSize;
        private long averageCellSize;
        /**
         * All-time number of closes; getAllHistorySessionInfo writes closeCount again with the
         * 30-day count.
         */
        private int closeCount;
        private String userName = StringUtils.EMPTY;
        private String displayName = StringUtils.EMPTY;
        /**
         * Set at creation and refreshed by each update; drives the newest-first order.
         */
        private long lastCloseTime;
        /**
         * op request parameter of the most recently merged session, or empty when it had none.
         */
        private String op;

        HistorySessionInfo(String name) {
            this.name = name;
            this.lastCloseTime = System.currentTimeMillis();
        }

        /**
         * 返回历史 session 的信息
         * @return
         * @throws JSONException
         */
        private JSONObject toJsonObject() throws JSONException {
            JSONObject historySession = JSONObject.create();
            historySession.put("name", this.name)
                    .put("maxCellSize", this.maxCellSize)
                    .put("averageCellSize", this.averageCellSize)
                    .put("closeCount", this.closeCount)
                    .put("userName", this.userName)
                    .put("op", this.op)
                    .put("displayName", this.displayName);
            // A null list leaves its key out; the lists set by addHistroySession serialize as
            // arrays, possibly empty.
            if (parameters != null) {
                JSONArray param = JSONArray.create();
                for (Parameter parameter : this.parameters) {
                    param.put(parameter.toJsonObject());
                }
                historySession.put("parameters", param);
            }
            if (dataSets != null) {
                JSONArray dataSet = JSONArray.create();
                for (DataSet ds : this.dataSets) {
                    dataSet.put(ds.toJsonObject());
                }
                historySession.put("dataSets", dataSet);
            }
            return historySession;
        }
    }

    /**
     * Lists open sessions whose relative path fuzzily matches name, largest cell count first; an
     * empty name matches every session that has a path.
     */
    public JSONArray getAllLiveSession(String name) throws JSONException {
        List<SessionIDInfo> sessionIDInfos = SessionPoolManager.getAllSession(SessionIDInfo.class);
        String regex = getRegex(name);
        List<LiveSessionInfo> result = null;
        JSONArray liveSessionArray = JSONArray.create();
        // An empty or absent pool gives an empty array.
        if (sessionIDInfos == null || sessionIDInfos.size() == 0) {
            return liveSessionArray;
        }
        result = new ArrayList<LiveSessionInfo>();
        for (SessionIDInfo sessionIDInfo : sessionIDInfos) {
            String relativePath = sessionIDInfo.getRelativePath();
            if (isMatch(regex, relativePath)) {
                result.add(new LiveSessionInfo(sessionIDInfo));
            }
        }

        Collections.sort(result, new Comparator<LiveSessionInfo>() {
            @Override
            public int compare(LiveSessionInfo o1, LiveSessionInfo o2) {
                // Descending by the cell count captured when each snapshot was built.
                return AssistUtils.compare(o2.cellCount, o1.cellCount);
            }
        });
        for (LiveSessionInfo sessionInfo : result) {
            liveSessionArray.put(sessionInfo.toJsonObject());
        }
        return liveSessionArray;
    }

    /**
     * Counts open sessions whose start time falls within the last time milliseconds.
     */
    public int getNewlyAddedSessionCount(int time) {
        List<SessionProvider> sessionIDInfos = SessionPoolManager.getAllSession(SessionProvider.class);
        long now = System.currentTimeMillis();
        int count = 0;
        for (SessionProvider sessionIDInfo : sessionIDInfos) {
            if ( now - sessionIDInfo.getStartTime() <= time) {
                count ++;
            }
        }
        return count;
    }

    /**
     * Sessions without a path never match, even with no filter. Pattern.matches must cover the
     * whole path, which is why getRegex places .* around every character.
     */
    private boolean isMatch(String regex, String path) {
        if (StringUtils.isEmpty(path)) {
            return false;
        }
        if (StringUtils.isEmpty(regex)) {
            return true;
        }
        return Pattern.matches(regex, path);
    }

    /**
     * 生成忽略大小写的模糊匹配正则，非字母字符按字面匹配
     */
    private String getRegex(String name) {
        // An empty name yields an empty regex, which isMatch treats as matching everything.
        if (StringUtils.isEmpty(name)) {
            return StringUtils.EMPTY;
        }
        // The name's characters must appear in order with anything between them: "aB." becomes
        // .*[Aa].*[bB].*\Q.\E.*, which matches "xaYbz.cpt".
        StringBuilder result = new StringBuilder();
        result.append(".*");
        for (int i = 0; i< name.length(); i++) {
            char nameChar = name.charAt(i);
            if (Character.isLetter(nameChar)) {
                result.append("[");
                if (Character.isUpperCase(nameChar)) {
                    result.append(Character.toLowerCase(nameChar));
                } else {
                    result.append(Character.toUpperCase(nameChar));
                }
                result.append(nameChar);
                result.append("]");
            } else {
                result.append(Pattern.quote(String.valueOf(nameChar)));
            }
            result.append(".*");
        }
        return result.toString();
    }

    /**
     * Copy of one open session's details, taken when getAllLiveSession builds its list.
     */
    private class LiveSessionInfo {
        private String sessionID;
        private String name;
        private Date accessTime;
        private String accessIp;
        private long cellCount;
        private String userName = StringUtils.EMPTY;
        private String displayName = StringUtils.EMPTY;
        private String op = StringUtils.EMPTY;
        private String showType = StringUtils.EMPTY;

        /**
         * A null info leaves every field at its default. op is cast without the null-to-empty
         * conversion used for history summaries, so a session without op keeps null.
         */
        LiveSessionInfo(SessionIDInfo sessionIDInfo) {
            if (sessionIDInfo != null) {
                this.sessionID = sessionIDInfo.getSessionID();
                this.name = sessionIDInfo.getRelativePath();
                this.accessTime = new Date(sessionIDInfo.getStartTime());
                this.accessIp = sessionIDInfo.getRemoteAddress();
                this.cellCount = getCurrentCellCount(sessionIDInfo);
                this.userName = sessionIDInfo.getWebContext().getUserName();
                this.op = (String) sessionIDInfo.getParameterValue("op");
                this.showType = sessionIDInfo.getShowType();
                this.displayName = sessionIDInfo.getWebContext().getDisplayName();
            }
        }

        /**
         * The start time goes out as text formatted by the shared simpleDateFormat.
         */
        private JSONObject toJsonObject() throws JSONException {
            JSONObject liveSession = JSONObject.create();
            liveSession.put("sessionID", this.sessionID)
                    .put("name", this.name)
                    .put("accessTime", simpleDateFormat.format(this.accessTime))
                    .put("accessIp", this.accessIp)
                    .put("cellCount", this.cellCount)
                    .put("userName", this.userName)
                    .put("op", this.op)
                    .put("showType", this.showType)
                    .put("displayName", this.displayName);

            return liveSession;
        }
    }

    /**
     * Serializes as a one-key object mapping the parameter name to its value.
     */
    private class Parameter {
        private String key;
        private Object value;

        public Parameter(String key, Object value) {
            this.key = key;
            this.value = value;
        }

        private JSONObject toJsonObject() throws JSONException {
            return JSONObject.create().put(this.key, this.value);
        }

    }

    /**
     * Serializes as a one-key object mapping the data set name to its count.
     */
    private class DataSet {
        private String dsName;
        private int dsCount;

        public DataSet(String dsName, int dsCount) {
            this.dsName = dsName;
            this.dsCount = dsCount;
        }

        private JSONObject toJsonObject() throws JSONException {
            return JSONObject.create().put(this.dsName, this.dsCount);
        }
    }

    public JSONObject getInterruptSessionInfo() {
        return getSessionInfoJson(interruptSessionInfo);
    }

    public JSONObject getMemoryKillSessionInfo() {
        return getSessionInfoJson(memoryKillSessionInfo);
    }

    /**
     * Returns the snapshot's JSON, or an empty object when the snapshot is null or serialization
     * throws, so callers always receive an object.
     */
    private JSONObject getSessionInfoJson(LiveSessionInfo interruptSessionInfo) {
        if (interruptSessionInfo != null) {
            try {
                return interruptSessionInfo.toJsonObject();
            } catch (JSONException e) {
            }
        }
        return JSONObject.create();
    }
}
