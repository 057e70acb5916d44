/*
 * Hooks a worker's transaction runs at three points: before commit, after commit, and after
 * rollback.
 */
package com.fr.transaction;

public interface WorkerCallBack {

    /**
     * 作用有两个
     * 1、该方法可能抛出异常，可以判断是否需要回滚
     * 2、有些操作，可以在一个事务提交前执行，例如清除缓存和删除远程cache，再回调数据库时，可以判断一下是否需要重新加载远程缓存
     *
     * @return 返回false告诉事务回滚
     */
    boolean beforeCommit();

    /**
     * 如果是集群环境使用这个方式回调，数据库的连接还存在。就说明不需要连接再次回调set数据库的值
     */
    void afterCommit();

    /**
     * 不要去执行lookup等有事务的方法，因为现在数据库的连接已经关闭
     */
    void afterRollback();
}
