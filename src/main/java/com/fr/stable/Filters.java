package com.fr.stable;

/**
 * 过滤器的工具方法
 */
public class Filters {

    /**
     * One shared instance serves every type argument. The unchecked cast in all() holds because
     * accept never looks at its argument.
     */
    @SuppressWarnings("rawtypes")
    private static final Filter ALL = new Filter() {
        @Override
        public boolean accept(Object o) {
            return true;
        }
    };

    private Filters() {
    }

    /**
     * 接受一切的过滤器
     *
     * @return 过滤器
     */
    @SuppressWarnings("unchecked")
    public static <T> Filter<T> all() {
        return (Filter<T>) ALL;
    }

    /**
     * 用过滤器判断对象, 过滤器为null时接受一切; 对象为null时也交给过滤器判断
     *
     * @param filter 过滤器, 可以为null
     * @param t      对象
     * @return 接受返回true
     */
    public static <T> boolean accept(Filter<? super T> filter, T t) {
        return filter == null || filter.accept(t);
    }
}
