/*
 * Package-private string keys for resources bound through SyncManager; TransactionHelper uses
 * NOTIFY_KEY and CALLBACK.
 */
package com.fr.transaction;

/**
 * 事务相关常量
 */
class TransactionConstants {

    /**
     * 通知的类名集合
     */
    final static String NOTIFY_KEY = "target_classes";

    final static String LOCAL_RESOURCE = "local";

    final static String CALLBACK = "callbacks";
}
