/*
 * Declares name-keyed lookups for a process that return its transition names, parameter names,
 * parameter providers and multi-field parameters as arrays, plus a built-in instance that returns
 * nothing.
 */
package com.fr.base.process;

import com.fr.base.MultiFieldParameter;
import com.fr.stable.ParameterProvider;

public interface ProcessOperator {
    String MARK_STRING = "ProcessOperator";

    /**
     * Each method of this no-op instance returns a new zero-length array, so callers can loop over
     * the result without a null check when no real operator is available.
     */
    public static final ProcessOperator EMPTY = new ProcessOperator() {

        @Override
        public String[] getTransitionNamesByBook(String processName) {
            return new String[0];
        }

        @Override
        public String[] getParaNames(String processName) {
            return new String[0];
        }

        @Override
        public ParameterProvider[] getParas(String processName) {
            return new ParameterProvider[0];
        }

        @Override
        public MultiFieldParameter[] getAllMultiFieldParas(String processName) {
            return new MultiFieldParameter[0];
        }
    };

    public String[] getTransitionNamesByBook(String processName);

    public String[] getParaNames(String processName);

    public ParameterProvider[] getParas(String processName);

    public MultiFieldParameter[] getAllMultiFieldParas(String processName);

}
