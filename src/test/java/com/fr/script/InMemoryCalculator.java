package com.fr.script;

import com.fr.config.InMemoryConfig;

/**
 * A Calculator made the program's way for one test, over the configuration layer in memory.
 */
public class InMemoryCalculator extends InMemoryConfig {

    private Calculator calculator;

    /**
     * super.before() runs first, so the Calculator is created over the fresh in-memory
     * configuration.
     */
    @Override
    protected void before() {
        super.before();
        calculator = Calculator.createCalculator();
    }

    public Calculator calculator() {
        return calculator;
    }

    public Object eval(String formula) throws Exception {
        return calculator.eval(formula);
    }
}
