package com.fr.json.helper;

/**
 * 解析JSON文本时把读到的键转成字符串的方式, 可通过JSONConf替换
 */
public interface ParseKeyConf {

    /**
     * 默认: 取键的字符串形式
     */
    ParseKeyConf DEFAULT = new ParseKeyConf() {
        @Override
        public String parse(Object key) {
            // A null key stays null; Boolean true becomes "true" and Integer 7 becomes "7".
            return key == null ? null : key.toString();
        }
    };

    /**
     * 转换键
     *
     * @param key 读到的键
     * @return 键
     */
    String parse(Object key);
}
