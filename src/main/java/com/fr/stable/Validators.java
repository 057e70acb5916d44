package com.fr.stable;

/**
 * 校验器的工具方法
 */
public class Validators {

    private Validators() {
    }

    /**
     * 用校验器校验值, 没有校验器时任何值都合法
     *
     * @param validator 校验器, 可以为null
     * @param value     值
     * @return 合法返回true
     */
    @SuppressWarnings("unchecked")
    public static <T> boolean validate(Validator<T> validator, Object value) {
        if (validator == null) {
            return true;
        }
        try {
            // The cast is unchecked. A type mismatch shows up as ClassCastException inside
            // validate, which is caught and treated as invalid.
            return validator.validate((T) value);
        } catch (ClassCastException e) {
            // 值的类型与校验器不符, 视为不合法
            return false;
        }
    }
}
