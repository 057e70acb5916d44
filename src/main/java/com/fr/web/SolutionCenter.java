/*
 * Maps error text to a localized solution string. Construction loads a keyword-to-solution-key
 * table from solution/keyword.properties under the environment home. It then loads the solution
 * bundle for the default locale, and bundles for other locales load on first lookup. Loading a
 * bundle also adds each of its keys to the keyword table, mapped to itself, so a message that
 * contains a solution key matches directly. findSolution returns the bundle text for the first
 * matching keyword, or else the localized default tip.
 */
package com.fr.web;

import com.fr.base.FRContext;
import com.fr.general.GeneralContext;
import com.fr.locale.InterProviderFactory;
import com.fr.stable.ProductConstants;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.web.core.error.MessageFacade;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

public class SolutionCenter {
    private static final String FOLDER_NAME = "solution";
    private static final String KEYWORD_NAME = "keyword.properties";

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static SolutionCenter solutionCenter;

    /**
     * Maps each keyword to a bundle key. It grows whenever cacheSolution loads a bundle.
     */
    private Map<String, String> keywordCache;
    /**
     * Keyed by locale. A locale whose file fails to load gets no entry, so the load is tried again
     * on each later match.
     */
    private Map<Locale, ResourceBundle> solutionCache;

    public static SolutionCenter getInstance() {
        if (solutionCenter == null) {
            solutionCenter = new SolutionCenter();
        }
        return solutionCenter;
    }

    private SolutionCenter() {
        initCache();
    }

    /**
     * 寻找解决方案
     *
     * @param messageFacade 由错误加工得来
     * @param locale        本地化方案
     * @return 解决方案
     */
    public String findSolution(MessageFacade messageFacade, Locale locale) {
        String defaultSolutionTip = FRContext.getCommonOperator().getDefaultSolutionTip();
        String defaultSolution = InterProviderFactory.getProvider().getLocText(defaultSolutionTip, locale);
        // An empty message or an empty default tip returns the default without scanning any
        // keywords.
        if (messageFacade.isEmpty() || StringUtils.isEmpty(defaultSolution)) {
            return defaultSolution;
        }
        // Iterates over a copy because cacheSolution, called inside the loop, puts keys into
        // keywordCache. Iterating the live map would throw ConcurrentModificationException.
        // HashMap order decides which of several matching keywords wins.
        for (Map.Entry<String, String> solutionKey : new HashMap<>(keywordCache).entrySet()) {
            if (!messageFacade.contains(solutionKey.getKey())) {
                continue;
            }
            String solutionValue = solutionKey.getValue();
            if (!solutionCache.containsKey(locale)) {
                cacheSolution(locale);
            }
            ResourceBundle resourceBundle = solutionCache.get(locale);
            // A keyword whose bundle key is absent falls through to the next keyword.
            if (resourceBundle != null && resourceBundle.containsKey(solutionValue)) {
                String solution = resourceBundle.getString(solutionValue);
                // If keyword "timeout" maps to "S1" and the bundle has S1="Check network", a
                // message containing "timeout" yields finalValue("Check network"). An empty bundle
                // value yields the default instead of trying further keywords.
                return StringUtils.isEmpty(solution)
                        ? defaultSolution
                        : messageFacade.finalValue(solution);
            }
        }
        return defaultSolution;
    }

    private void initCache() {
        Properties keywordProperties = new Properties();
        String keywordFileName = StableUtils.pathJoin(ProductConstants.getEnvHome(), FOLDER_NAME, KEYWORD_NAME);
        File keywordFile = new File(keywordFileName);
        // Any failure, including a missing file, leaves keywordProperties empty, so the keyword
        // table starts empty.
        try(FileInputStream inputStream = new FileInputStream(keywordFileName)) {
            if (keywordFile.exists()) {
                keywordProperties.load(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            // nothing to do
        }
        // The raw cast copies the Properties entries as String pairs.
        this.keywordCache = new HashMap<>((Map) keywordProperties);
        this.solutionCache = new HashMap<>();
        // solutionCache must be created first, because cacheSolution reads it.
        this.cacheSolution(GeneralContext.getLocale());
    }

    private void cacheSolution(Locale locale) {
        if (this.solutionCache.containsKey(locale)) {
            return;
        }

        // For Locale zh_CN this resolves to solution/solution_zh_CN.properties under the
        // environment home.
        String solutionFileName = StableUtils.pathJoin(ProductConstants.getEnvHome(), FOLDER_NAME, "solution_" + locale.toString() + ".properties");
        try (InputStream solutionProps = new FileInputStream(solutionFileName)) {
            ResourceBundle resourceBundle = new PropertyResourceBundle(solutionProps);
            solutionCache.put(locale, resourceBundle);
            Enumeration<String> solutionKeys = resourceBundle.getKeys();
            while (solutionKeys.hasMoreElements()) {
                String key = solutionKeys.nextElement();
                keywordCache.put(key, key);
            }
        } catch (Exception ignored) {
            //nothing to do
        }
    }
}
