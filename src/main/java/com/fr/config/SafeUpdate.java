package com.fr.config;

/**
 * 特定存储类型可按照 holder 数组保存，不定期缩容或删除下层 holder
 */
public interface SafeUpdate {

    /**
     * 删除下层 holder
     */
    void safeRemoveAll();
}
