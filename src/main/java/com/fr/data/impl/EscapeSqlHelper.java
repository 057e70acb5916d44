/*
 * Keeps one process-wide set of forbidden-word patterns and one of special-character patterns, and
 * applies them to query parameter values before SQL analysis. The public setters work in one of
 * two ways. In cluster mode with a ready proxy, they send the change to every member node through
 * RPC, pointing the shared switcher at each node before its call. Otherwise they update the local
 * singleton directly. The save methods then rebuild the compiled pattern set from the selected
 * strings. processParametersBeforeAnalyzeSQL is the runtime entry: it rejects values that contain
 * a forbidden word and strips special-character matches, each only while its flag is on.
 */
package com.fr.data.impl;

import com.fr.cluster.ClusterBridge;
import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.core.ClusterNodeState;
import com.fr.cluster.entry.ClusterTicket;
import com.fr.cluster.entry.ClusterTicketAdaptor;
import com.fr.cluster.entry.ClusterToolKit;
import com.fr.cluster.rpc.proxy.RPCTargetSwitcher;
import com.fr.general.FArray;
import com.fr.locale.InterProviderFactory;
import com.fr.stable.ParameterProvider;
import com.fr.stable.fun.impl.AbstractTableDataProvider;
import com.fr.stable.script.CalculatorProvider;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EscapeSqlHelper extends AbstractTableDataProvider implements EscapeSqlHelperProvider {
    /**
     * The constructor is private and this is the only instance created. The RPC proxy built in
     * ClusterProxy.approach wraps this same object, so remote save calls change the same state as
     * local ones.
     */
    private static final EscapeSqlHelper INSTANCE = new EscapeSqlHelper();
    /**
     * Ticket returned by getClusterTicket. Its proxy field stays null until approach runs and
     * again after onLeft, and a null proxy makes every setter fall back to a local update.
     */
    private static final ClusterProxy PROXY = new ClusterProxy();

    /**
     * Raw configured strings, kept in insertion order with duplicates dropped. The save methods
     * recompile forbidWordPatternSet from this set after each change, and that is what keeps the
     * two sets in step.
     */
    private Set<String> selectedForbidWordSet = new LinkedHashSet<String>();
    private Set<Pattern> forbidWordPatternSet = new LinkedHashSet<Pattern>();

    /**
     * Same pairing as the forbidden-word sets, for patterns whose matches are deleted from
     * parameter values.
     */
    private Set<String> selectedSpecialCharSet = new LinkedHashSet<String>();
    private Set<Pattern> specialCharPatternSet = new LinkedHashSet<Pattern>();

    /**
     * Both flags start off, so nothing is checked or stripped until a save...Config call turns
     * them on, even if words are already configured.
     */
    private boolean useForbidWord = false;
    private boolean useEscapeSpecialChar = false;

    public static EscapeSqlHelper getInstance(){
        return INSTANCE;
    }
    public static ClusterTicket getClusterTicket() {
        return PROXY;
    }


    private EscapeSqlHelper(){
    }

    @Override
    public void saveSelectedForbidWord(String[] configedForbiddenWordsForConfigDialog) {
        selectedForbidWordSet.clear();
        // Replaces rather than merges: a set {a, b} saved with [c] becomes {c}.
        Collections.addAll(selectedForbidWordSet, configedForbiddenWordsForConfigDialog);
        // Each string is compiled as a regular expression, not as literal text, so characters such
        // as '(' or '*' keep their regex meaning, and an invalid expression throws
        // PatternSyntaxException from Pattern.compile.
        compileForbidWord(selectedForbidWordSet);
    }

    @Override
    public void saveNewSelectedForbidWord(String newSelectedForbidWord) {
        // Adding a word that is already present leaves the set unchanged, but the set is still
        // recompiled.
        selectedForbidWordSet.add(newSelectedForbidWord);
        compileForbidWord(selectedForbidWordSet);
    }

    @Override
    public void saveSelectedSpecialChar(String[] configedEscapeSpecialCharsForConfigDialog) {
        selectedSpecialCharSet.clear();
        Collections.addAll(selectedSpecialCharSet, configedEscapeSpecialCharsForConfigDialog);
        compileSpecialChar(selectedSpecialCharSet);
    }

    @Override
    public void saveNewSelectedSpecialChar(String newSelectedSpecialChar) {
        selectedSpecialCharSet.add(newSelectedSpecialChar);
        compileSpecialChar(selectedSpecialCharSet);
    }

    @Override
    public void saveDelSelectedForbidWord(String[] delSelectedForbidWord){
        // Words that are not in the set are ignored by remove.
        for (String forbidWord: delSelectedForbidWord){
            selectedForbidWordSet.remove(forbidWord);
        }
        compileForbidWord(selectedForbidWordSet);
    }

    @Override
    public void saveDelSelectedSpecialChar(String[] delSelectedEscapeSpecialChar) {
        for (String specialChar: delSelectedEscapeSpecialChar){
            selectedSpecialCharSet.remove(specialChar);
        }
        compileSpecialChar(selectedSpecialCharSet);
    }

    @Override
    public void saveForbidWordConfig(boolean isUsingForbiddenWords) {
        // Changes only this node's flag; setUseForbidWord is the version that reaches the whole
        // cluster.
        this.useForbidWord = isUsingForbiddenWords;
    }

    @Override
    public void saveEscapeSpecialCharConfig(boolean isUsingEscapeSpecialChar) {
        this.useEscapeSpecialChar = isUsingEscapeSpecialChar;
    }


    public void setSelectedForbidWord(String[] configedForbiddenWordsForConfigDialog) {
        // For each member node the shared switcher is pointed at that node, and then the proxy
        // call is made, so that call is sent to that node. Outside cluster mode, or while the
        // proxy is null, the local instance is changed directly.
        if (ClusterBridge.isClusterMode() && PROXY.proxy != null) {
            for (ClusterNode node : getClusterNodes()) {
                PROXY.switcher.setTarget(node.getID());
                PROXY.proxy.saveSelectedForbidWord(configedForbiddenWordsForConfigDialog);
            }
        }else {
            // INSTANCE is the same object as this, because the private constructor is called only
            // once.
            INSTANCE.saveSelectedForbidWord(configedForbiddenWordsForConfigDialog);
        }


    }

    public void addSelectedForbidWord(String newSelectedForbidWord) {
        // Same broadcast-or-local pattern as setSelectedForbidWord, adding one word on each node.
        if (ClusterBridge.isClusterMode() && PROXY.proxy != null) {
            for (ClusterNode node : getClusterNodes()) {
                PROXY.switcher.setTarget(node.getID());
                PROXY.proxy.saveNewSelectedForbidWord(newSelectedForbidWord);
            }
        }else {
            INSTANCE.saveNewSelectedForbidWord(newSelectedForbidWord);
        }
    }

    /**
     * Replaces the special-character list on every member node, or locally.
     */
    public void setSelectedSpecialChar(String[] configedEscapeSpecialCharsForConfigDialog) {
        if (ClusterBridge.isClusterMode() && PROXY.proxy != null) {
            for (ClusterNode node : getClusterNodes()) {
                PROXY.switcher.setTarget(node.getID());
                PROXY.proxy.saveSelectedSpecialChar(configedEscapeSpecialCharsForConfigDialog);
            }
        }else {
            INSTANCE.saveSelectedSpecialChar(configedEscapeSpecialCharsForConfigDialog);
        }
    }

    public void addSelectedSpecialChar(String newSelectedSpecialChar) {
        if (ClusterBridge.isClusterMode() && PROXY.proxy != null) {
            for (ClusterNode node : getClusterNodes()) {
                PROXY.switcher.setTarget(node.getID());
                PROXY.proxy.saveNewSelectedSpecialChar(newSelectedSpecialChar);
            }
        }else {
            INSTANCE.saveNewSelectedSpecialChar(newSelectedSpecialChar);
        }

    }

    /**
     * Removes the given words on every member node, or locally.
     */
    public void delSelectedForbidWord(String[] configedForbiddenWordsForConfigDialog) {
        if (ClusterBridge.isClusterMode() && PROXY.proxy != null) {
            for (ClusterNode node : getClusterNodes()) {
                PROXY.switcher.setTarget(node.getID());
                PROXY.proxy.saveDelSelectedForbidWord(configedForbiddenWordsForConfigDialog);
            }
        }else {
            INSTANCE.saveDelSelectedForbidWord(configedForbiddenWordsForConfigDialog);
        }


    }

    public void delSelectedSpecialChar(String[] configedEscapeSpecialCharsForConfigDialog) {
        if (ClusterBridge.isClusterMode() && PROXY.proxy != null) {
            for (ClusterNode node : getClusterNodes()) {
                PROXY.switcher.setTarget(node.getID());
                PROXY.proxy.saveDelSelectedSpecialChar(configedEscapeSpecialCharsForConfigDialog);
            }
        }else {
            INSTANCE.saveDelSelectedSpecialChar(configedEscapeSpecialCharsForConfigDialog);
        }
    }
    
    /**
     * Both flag setters broadcast the flag in the same way, so every member node starts or stops
     * checking.
     */
    public void setUseForbidWord(boolean useForbidWord) {
        if (ClusterBridge.isClusterMode() && PROXY.proxy != null) {
            for (ClusterNode node : getClusterNodes()) {
                PROXY.switcher.setTarget(node.getID());
                PROXY.proxy.saveForbidWordConfig(useForbidWord);
            }
        }else {
            INSTANCE.saveForbidWordConfig(useForbidWord);
        }
    }

    public void setUseEscapeSpecialChar(boolean useEscapeSpecialChar) {
        if (ClusterBridge.isClusterMode() && PROXY.proxy != null) {
            for (ClusterNode node : getClusterNodes()) {
                PROXY.switcher.setTarget(node.getID());
                PROXY.proxy.saveEscapeSpecialCharConfig(useEscapeSpecialChar);
            }
        }else {
            INSTANCE.saveEscapeSpecialCharConfig(useEscapeSpecialChar);
        }
    }


    /**
     * Returns true at the first pattern found anywhere in the text (find, not a full match), so a
     * pattern "drop" also hits "dropped". While the feature is off it returns false whatever
     * patterns exist.
     */
    public boolean hasForbidWord(String text) {
        if (!useForbidWord) {
            return false;
        }
        for (Pattern pattern : forbidWordPatternSet) {
            Matcher matcher = pattern.matcher(text);
            if (matcher.find()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same search against the special-character patterns, gated by useEscapeSpecialChar instead.
     */
    public boolean hasSpecialChar(String text) {
        if (!useEscapeSpecialChar) {
            return false;
        }
        for (Pattern pattern : specialCharPatternSet) {
            Matcher matcher = pattern.matcher(text);
            if (matcher.find()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears and then rebuilds the set, so removed words stop matching. The insertion order of
     * LinkedHashSet makes the order in which matches are tried the same as the configured order.
     */
    private void compileForbidWord(Iterable<String> selectedForbidWordList) {
        forbidWordPatternSet.clear();
        for (String forbidWord : selectedForbidWordList) {
            Pattern pattern = Pattern.compile(forbidWord);
            forbidWordPatternSet.add(pattern);
        }
    }

    private void compileSpecialChar(Iterable<String> selectedSpecialCharList) {
        specialCharPatternSet.clear();
        for (String specialChar : selectedSpecialCharList) {
            Pattern pattern = Pattern.compile(specialChar);
            specialCharPatternSet.add(pattern);
        }
    }


    /**
     * Runs each special-character pattern on the output of the one before and deletes every match.
     * For example, with the patterns "'" and ";", the value "a';b" becomes "a;b" and then "ab".
     * Order matters when one deletion joins text into a new match for a later pattern.
     */
    private String escapeSpecialChar(String s) {
        String result = s;
        for (Pattern pattern : specialCharPatternSet) {
            result = pattern.matcher(result).replaceAll("");
        }
        return result;
    }

    /**
     * Handles three value shapes. A String is rejected if it has a forbidden word and otherwise
     * replaced by its stripped form. An FArray is first scanned in full for forbidden words and
     * only then replaced by a stripped copy. A Collection is never modified: any string in it with
     * a forbidden word or a special-character match throws the same localized error. Values of
     * other types pass through unchanged.
     */
    private void processEscape(com.fr.stable.ParameterProvider[] ps) {
        for (com.fr.stable.ParameterProvider pp : ps) {
            Object value = pp.getValue();
            if (value instanceof String) {
                String str = (String) value;
                // Parameters are processed in array order, so when a later parameter throws, the
                // earlier ones have already been stripped.
                if (useForbidWord && hasForbidWord(str)) {
                    throw new RuntimeException(InterProviderFactory.getProvider().getLocText("Fine-Core_Error_PSqlInj_Forbid_Word_Error"));
                }
                if (useEscapeSpecialChar) {
                    // Writes back into the parameter provider itself, so the caller's array sees
                    // the stripped value.
                    pp.setValue(escapeSpecialChar(str));
                }
            } else if (value instanceof FArray) {
                FArray fa = (FArray) value;
                for (Object v : fa) {
                    if (v instanceof String && useForbidWord && hasForbidWord((String) v)) {
                        throw new RuntimeException(InterProviderFactory.getProvider().getLocText("Fine-Core_Error_PSqlInj_Forbid_Word_Error"));
                    }
                }
                if (useEscapeSpecialChar) {
                    // A new FArray is built and set on the provider; fa itself is left as it was.
                    // Non-string elements are copied across unchanged.
                    FArray escaped = new FArray();
                    for (Object v : fa) {
                        if (v instanceof String) {
                            escaped.add(escapeSpecialChar((String) v));
                        } else {
                            escaped.add(v);
                        }
                    }
                    pp.setValue(escaped);
                }
            } else if (value instanceof Collection) {
                // Raw iteration: elements that are not Strings are skipped.
                for (Object v : (Collection) value) {
                    if (v instanceof String) {
                        if (useForbidWord && hasForbidWord((String) v)) {
                            throw new RuntimeException(InterProviderFactory.getProvider().getLocText("Fine-Core_Error_PSqlInj_Forbid_Word_Error"));
                        }
                        if (useEscapeSpecialChar && hasSpecialChar((String) v)) {
                            throw new RuntimeException(InterProviderFactory.getProvider().getLocText("Fine-Core_Error_PSqlInj_Forbid_Word_Error"));
                        }
                    }
                }
            }
        }
    }


    private List<ClusterNode> getClusterNodes(){
        // Only nodes in the Member state receive broadcasts; nodes in any other state keep their
        // current settings.
        return ClusterBridge.getView().listNodes(node -> node.getState() == ClusterNodeState.Member);
    }

    private static class ClusterProxy extends ClusterTicketAdaptor {

        /**
         * volatile, so setter threads see the proxy published by approach or cleared by onLeft.
         */
        private volatile EscapeSqlHelperProvider proxy = null;
        /**
         * Shared invoke strategy: each setTarget call chooses the node that receives the next
         * proxy call.
         */
        private final RPCTargetSwitcher switcher = new RPCTargetSwitcher();

        public void approach(ClusterToolKit kit){
            // The proxy wraps INSTANCE and uses the switcher as its invoke strategy, which is what
            // links each setTarget to the call after it.
            proxy = (EscapeSqlHelperProvider) kit.getRPCProxyFactory().newBuilder(INSTANCE).setCustomInvokeStrategy(switcher).build();
        }
        public void onLeft(){
            this.proxy = null;
        }
    }

    @Override
    public void processParametersBeforeAnalyzeSQL(final ParameterProvider[] ps, CalculatorProvider cal) {
        processEscape(ps);
    }

    @Override
    public String processTableDataSQL(ParameterProvider[] ps, String sql, CalculatorProvider cal) {
        // The SQL text is returned as given; all filtering is done on parameter values in
        // processParametersBeforeAnalyzeSQL.
        return sql;
    }

    @Override
    public String mark4Provider() {
        // Identifies the provider by its fully qualified class name.
        return this.getClass().getName();
    }

    @Override
    public int currentAPILevel() {
        return 1;
    }
}
