package com.fr.function;

import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;

/**
 * Truncates number to an integer by removing the decimal, or fraction, part of the number.
 * <pre>
 *      var f = TRUNC(12.3456);
 *      f will be 12;
 *
 *      var f = TRUNC(-12.3456, 2);
 *      f will be -12.34;
 * </pre>
 */
public class TRUNC extends AbstractFunction {
    public Object run(Object[] args) {
        if (args.length < 1) {
            return Primitive.ERROR_NAME;
        }
        Object value = args[0];
        // With one argument the number is truncated to a whole number. Fractional places are cut
        // by intValue.
        Object places = args.length == 1 ? new Integer(0) : args[1];
        double base = 1.0;
        if (value instanceof Number && places instanceof Number) {
            // Negative places zero out digits left of the point. For example, TRUNC(1234.5, -2)
            // computes 12 * 100 = 1200.0.
            if (((Number)places).intValue() < 0) {
                for (int i = 1; i <= (-1 * ((Number)places).intValue()); i++) {
                    base = base * 10;
                }
                return new Double(((long)(((Number)value).doubleValue() / base)) * base);
            } else if (((Number)places).intValue() == 0) {
                // Zero places returns a Long; other place counts return a Double.
                return new Long((long)((Number)value).doubleValue());
            } else {
                for (int i = 1; i <= ((Number)places).intValue(); i++) {
                    base = base * 10;
                }
                // The long cast truncates toward zero. For example, -12.3456 with 2 places gives
                // -1234 / 100 = -12.34.
                return new Double((long)(((Number)value).doubleValue() * base) / base);
            }
        } else {
            return Primitive.ERROR_NAME;
        }
    }

    @Override
    public Type getType() {
        return MATH;
    }
}
