/*
 * Resolves service addresses by key, checking plugin-supplied SiteTransformer objects first and
 * otherwise a key-to-URL map downloaded from a remote config endpoint. The singleton's constructor
 * starts an asynchronous download on a single-thread executor. Lookups made before any load has
 * succeeded trigger it again, until five rounds have failed. A lazily computed online flag, taken
 * from CloudCenterConfig or from a temp properties file, gates every lookup and every download. A
 * config-change listener clears that flag so it is recomputed, and while offline lookups return an
 * empty string instead of a URL.
 */
package com.fr.general;

import com.fr.concurrent.NamedThreadFactory;
import com.fr.general.http.HttpToolbox;
import com.fr.invoke.Reflect;
import com.fr.invoke.ReflectException;
import com.fr.log.FineLoggerFactory;
import com.fr.module.ModuleContext;
import com.fr.module.ModuleRole;
import com.fr.stable.CodeUtils;
import com.fr.stable.CommonUtils;
import com.fr.stable.ProductConstants;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.SiteTransformer;
import com.fr.stable.os.AbstractOperatingSystem;
import com.fr.stable.os.OperatingSystem;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.third.fasterxml.jackson.core.type.TypeReference;
import com.fr.third.fasterxml.jackson.databind.ObjectMapper;
import com.fr.third.javax.annotation.Nullable;
import com.fr.third.org.apache.commons.lang3.time.StopWatch;
import com.fr.value.AtomicClearableLazyValue;
import com.fr.value.ClearableLazyValue;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.AccessController;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;

import sun.security.action.GetPropertyAction;

/**
 * 从网址中寻找一些地址信息.
 * <p>
 * 会记录一些通用的通过配置写死的不好判断的地址.
 */
public class CloudCenter extends SiteCenter {

    /**
     * Key under which the single pending load task is stored in fetchSiteData; only this one key
     * is ever used, so at most one load is scheduled at a time.
     */
    private static final String TAG = "SiteCenter";
    /**
     * Number of failed loadConfig rounds after which fetch stops scheduling new loads and shuts
     * the executor down.
     */
    private static final int TRY_LIMIT = 5;

    private static final AbstractOperatingSystem os = OperatingSystem.getOperatingSystem();

    /**
     * Cached online decision whose default is true, so a failure anywhere in compute, or a process
     * that neither runs the config module nor started as a designer, counts as connected; drop()
     * from the config listener forces recomputation on the next getValue.
     */
    private static final ClearableLazyValue<Boolean> isConnectToFineServer = new AtomicClearableLazyValue<Boolean>() {
        @Override
        @NotNull
        protected Boolean compute() {
            boolean isConnected = true;
            try {
                // The config module's stored value wins when it is running; a designer without it
                // falls back to the temp file that CloudCenterConfig.setOnline writes.
                if (ModuleRole.Config.isRunning()) {
                    isConnected = CloudCenterConfig.getInstance().isOnline();
                } else if (ModuleContext.isDesignerStartup()) {
                    isConnected = readOnline();
                }
            } catch (Throwable ignore) {
            }
            FineLoggerFactory.getLogger().debug(
                    isConnected ? "CloudCenter is connected to Vendor Service" : "CloudCenter is disconnected to Vendor Service"
            );
            return isConnected;
        }
    };
    /**
     * Holds the pending load task under TAG; putIfAbsent on this map is what keeps concurrent
     * fetch calls from scheduling two loads.
     */
    private final ConcurrentHashMap<String, FutureTask<Boolean>> fetchSiteData = new ConcurrentHashMap<String, FutureTask<Boolean>>(1);
    private final ExecutorService es = ModuleContext.getExecutor().newSingleThreadExecutor(new NamedThreadFactory("CloudCenter"));
    /**
     * Endpoints tried in order by loadConfig; the second is only contacted if the first gives no
     * usable response.
     */
    private static final String[] SITE_SOURCE = {
            "https://cloud.vendor.example/config",
            "https://cloud.vendor.example:8443/config"
    };

    /**
     * Must stay below the static fields it depends on (os, the online flag, SITE_SOURCE), because
     * static initializers run in textual order and the constructor already calls prepare, which
     * reads them.
     */
    private static final CloudCenter INSTANCE = new CloudCenter();
    /**
     * Replaced wholesale on a successful load; it is written before the volatile loadSuccess, so a
     * reader that sees loadSuccess true also sees the loaded map.
     */
    private Map<String, String> map = new HashMap<String, String>(0);
    private volatile boolean loadSuccess = false;
    /**
     * Counts failed load rounds; compared against TRY_LIMIT in fetch.
     */
    private final AtomicInteger retry = new AtomicInteger(0);
    private final StopWatch watch = new StopWatch();

    public static CloudCenter getInstance() {
        return INSTANCE;
    }

    private CloudCenter() {
        prepare();
    }

    private void listenConfig() {
        CloudCenterConfig.register(new CloudCenterConfig.Listener() {
            @Override
            public void changeOnline() {
                isConnectToFineServer.drop();
            }
        });
    }

    /**
     * The listener is registered before the offline check so that a later switch to online still
     * clears the cached flag, even though no fetch is started now.
     */
    private void prepare() {
        listenConfig();
        if (isDisable()) {
            return;
        }
        if (loadSuccess) {
            return;
        }
        fetch();
    }

    public boolean isDisable() {
        return !isConnectToFineServer.getValue();
    }

    @SuppressWarnings("all")
    private boolean loadConfig() {
        // Resetting before starting lets the same StopWatch time every retry round.
        watch.reset();
        watch.start();
        for (String source : SITE_SOURCE) {
            String json = null;
            try {
                // This local map holds the request form fields; the map assigned after parsing
                // below is the instance field.
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("token", generateToken());
                map.put("os", os.getType().getName());
                map.put("arch", os.getArch().getName());
                map.put("jdk", CommonUtils.getMajorJavaVersion());
                map.put("client", Client.parse());
                // A missing passport file yields empty Properties, so username and ak are sent as
                // empty strings rather than null.
                Properties properties = readMarket();
                String username = properties.getProperty("username");
                map.put("username", username == null ? "" : username);
                String activeKey = properties.getProperty("activeKey");
                map.put("ak", activeKey == null ? "" : activeKey);
                json = HttpToolbox.post(
                        source + "?edition=" + ProductConstants.VERSION +
                                "&build=" + GeneralUtils.readBuildNO() +
                                ProductConstants.BRANCH.toHttpQuery(),
                        map
                );
            } catch (IOException e) {
                FineLoggerFactory.getLogger().debug(e.getMessage(), e);
            }

            if (StringUtils.isNotBlank(json)) {
                try {
                    // The response must be a flat JSON object of string values; a parse error
                    // falls through to the next source.
                    map = new ObjectMapper().readValue(json, new TypeReference<Map<String, String>>() {
                    });
                    loadSuccess = true;
                    watch.stop();
                    // Once loaded nothing more needs fetching, so the executor is shut down; the
                    // current task still finishes because shutdown does not interrupt it.
                    es.shutdown();
                    FineLoggerFactory.getLogger().info("Load cloud config spend time {} ms", watch.getTime());
                    return true;
                } catch (IOException e) {
                    FineLoggerFactory.getLogger().debug("Parser text error:" + e.getMessage(), e);
                }
            }
        }
        // Every source failed; the task in fetch counts this as one retry.
        watch.stop();
        return false;
    }

    private void fetch() {
        if (isDisable()) {
            return;
        }
        // 没有正在进行的请求且未超过重试次数时才发起异步加载
        if (fetchSiteData.get(TAG) == null && retry.get() < TRY_LIMIT) {
            // The task always clears its slot when done, success or not, so a later fetch can
            // schedule another attempt; only failures advance the retry count.
            Callable<Boolean> loadTask = new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    if (!loadConfig()) {
                        retry.incrementAndGet();
                    }
                    fetchSiteData.remove(TAG);
                    return true;
                }
            };
            final FutureTask<Boolean> finalConnectionTask = new FutureTask<Boolean>(loadTask);
            // Only the caller that wins putIfAbsent submits; a racing caller's task is discarded
            // without running.
            if (fetchSiteData.putIfAbsent(TAG, finalConnectionTask) == null) {
                es.submit(new Runnable() {
                    @Override
                    public void run() {
                        finalConnectionTask.run();
                    }
                });
            }
        } else if (retry.get() == TRY_LIMIT) {
            // Reached once retry has climbed from 0 to 5, one per failed round: no more loads are
            // scheduled and the executor is released.
            es.shutdown();
        }
    }

    /**
     * 获取url
     *
     * @param kind 对应的key
     * @return 对应的url
     */
    @Nullable
    private String acquireByKind(String kind) {
        // Offline mode short-circuits even the transformers and returns an empty string.
        if (isDisable()) {
            return StringUtils.EMPTY;
        }
        // Plugin transformers take precedence over downloaded values; the first one whose match
        // accepts the key decides the result, and HashSet iteration order is unspecified.
        for (SiteTransformer transformer : getTransformers()) {
            if (transformer.match(kind)) {
                return transformer.transform(kind);
            }
        }
        // A lookup before a successful load retriggers the asynchronous load but does not wait for
        // it, so this call can still return null for a key the server would supply.
        if (!loadSuccess) {
            fetch();
        }
        return map.get(kind);
    }

    /**
     * 获取url
     *
     * @param kind       对应的key
     * @param defaultUrl 找不到对应的url的话使用这个
     * @return 对应的url
     */
    @Override
    public String acquireUrlByKind(String kind, String defaultUrl) {
        // When offline the empty string is returned, not defaultUrl.
        if (isDisable()) {
            return StringUtils.EMPTY;
        }
        String url = acquireByKind(kind);
        if (StringUtils.isEmpty(url)) {
            return defaultUrl;
        }
        return url;
    }


    @Override
    public String acquireUrlByKind(String kind) {
        String url = acquireByKind(kind);
        // Collapses both null and whitespace-only results to the empty string.
        if (StringUtils.isBlank(url)) {
            return StringUtils.EMPTY;
        }
        return url;
    }

    /**
     * 获取地址，包括保存到本地的数据(域名，公钥等)
     *
     * @param kind       key
     * @param defaultUrl 找不到对应的url的话使用这个
     * @return url
     */
    public String acquireConf(String kind, String defaultUrl) {
        // Unlike acquireUrlByKind, offline mode only blanks defaults that are online URLs; for any
        // other default acquireByKind returns the empty string, so the default is returned below,
        // e.g. offline with a local file path as default yields that path.
        if (isDisable() && IOUtils.isOnlineUrl(defaultUrl)) {
            return StringUtils.EMPTY;
        }
        String url = acquireByKind(kind);
        if (StringUtils.isEmpty(url)) {
            return defaultUrl;
        }
        return url;
    }

    /**
     * 获取地址，包括保存到本地的数据(域名，公钥等)
     *
     * @param kind key
     * @return url
     */
    public String acquireConf(String kind) {
        String url = acquireByKind(kind);
        if (StringUtils.isBlank(url)) {
            return StringUtils.EMPTY;
        }
        return url;
    }

    private Set<SiteTransformer> getTransformers() {
        // Collects transformers from the extra class manager and from marked objects; the HashSet
        // keeps one copy of an object registered through both.
        Set<SiteTransformer> sites = new HashSet<SiteTransformer>();
        ExtraClassManagerProvider extra = StableFactory.getExtraClassManager();
        if (extra != null) {
            sites.addAll(extra.getArray("SiteTransformer"));
        }
        Collections.addAll(sites, StableFactory.getMarkedObjectsFromCollection(
                "SiteTransformer", SiteTransformer.class));
        return sites;
    }

    private String generateToken() {
        // The token is an MD5 digest of the current date as year-month-day text, so it changes
        // daily and depends on the local clock and time zone.
        return CodeUtils.md5Encode(new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime()), "", "MD5");
    }

    private Properties readMarket() {
        File tmpDir = new File(AccessController.doPrivileged(new GetPropertyAction("java.io.tmpdir")));
        return readTmpFile(StableUtils.pathJoin(tmpDir.getAbsolutePath(), "market", "passport.properties"));
    }

    private static boolean readOnline() {
        File tmpDir = new File(AccessController.doPrivileged(new GetPropertyAction("java.io.tmpdir")));
        Properties properties = readTmpFile(StableUtils.pathJoin(tmpDir.getAbsolutePath(),
                CloudCenterConfig.CLOUD_CENTER_TMP_DIR, CloudCenterConfig.CLOUD_CENTER_TMP_FILE));
        // A missing file or missing key reads as online.
        return Boolean.parseBoolean(properties.getProperty("online", "true"));
    }

    private static Properties readTmpFile(String tmpFilePath) {
        Properties properties = new Properties();
        // Any IOException, including a missing file, is swallowed and yields empty Properties.
        try (FileInputStream fis = new FileInputStream(new File(tmpFilePath))) {
            properties.load(fis);
        } catch (IOException ignore) {
        }
        return properties;
    }

    private enum Client {
        SERVER("server"),
        REPORT("report"),
        DESIGNER("designer"),
        BI("bi"),
        UNKNOWN("unknown");

        private final String text;

        Client(String text) {
            this.text = text;
        }

        /**
         * Probes for classes in a fixed order, so a classpath with designer classes reports
         * DESIGNER even if BI or report classes are also present; with none of them it reports
         * SERVER, and any unexpected Throwable gives UNKNOWN.
         */
        public static Client parse() {
            try {
                Class<?> clz = null;
                try {
                    clz = Reflect.on("com.fr.start.Designer").get();
                } catch (ReflectException ignored) {
                }
                if (clz != null) {
                    return DESIGNER;
                }
                try {
                    clz = Reflect.on("com.finebi.web.constant.FineWebConstant").get();
                } catch (ReflectException ignored) {
                }
                if (clz != null) {
                    return BI;
                }
                try {
                    clz = Reflect.on("com.fr.report.report.Report").get();
                } catch (ReflectException ignored) {
                }
                if (clz != null) {
                    return REPORT;
                }
                return SERVER;
            } catch (Throwable t) {
                return UNKNOWN;
            }
        }

        @Override
        public String toString() {
            return text;
        }
    }
}
