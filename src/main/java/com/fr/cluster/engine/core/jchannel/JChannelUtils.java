/*
 * Polls a set of channels until each reports a view with the same member count as the first
 * channel's view, or the timeout passes. The factory passes its recorded channels with CORE first,
 * making CORE's view the reference.
 */
package com.fr.cluster.engine.core.jchannel;

import com.fr.log.FineLoggerFactory;
import com.fr.third.jgroups.JChannel;
import com.fr.third.jgroups.TimeoutException;
import com.fr.third.jgroups.View;

/**
 * 同一种协议栈(JChannel)的帮助类
 */
class JChannelUtils {
    /**
     * 等待所有的协议栈都在同一个视图中，才返回
     *
     * @param timeout 总时间
     * @param interval 间隔时间
     * @param channels 执行相同的协议栈集合
     * @throws TimeoutException 超时后视图仍不一致
     */
    static void waitUntilChannelsHaveSameView(long timeout, long interval, JChannel... channels)
            throws TimeoutException {
        // Requires 0 < interval < timeout; for example, timeout 5000 and interval 500 allow
        // roughly ten polls. An empty channel array returns at once without waiting.
        if (interval >= timeout || timeout <= 0) {
            throw new IllegalArgumentException("[Cluster] Interval needs to be smaller than timeout or "
                    + "timeout needs to be > 0.");
        }
        if (channels.length == 0) {
            return;
        }

        long startTime = System.currentTimeMillis();
        long endTime = startTime + timeout;
        while (System.currentTimeMillis() <= endTime) {
            boolean rc = true;
            // 以第一个协议栈的视图作为基准
            View firstView = channels[0].getView();
            // The first channel is compared with itself too, which always matches.
            for (JChannel channel : channels) {
                if (viewsNotEqual(channel.getView(), firstView)) {
                    rc = false;
                    break;
                }
            }
            if (rc) {
                FineLoggerFactory.getLogger().info("[Cluster] After {}ms, all Channels finally have correct view:",
                        (System.currentTimeMillis() - startTime));
                for (JChannel channel : channels) {
                    FineLoggerFactory.getLogger().info("[Cluster] View:{} | Channel:{}", channel.getViewAsString(),
                            channel.getClusterName());
                }
                return;
            }
            // After an interrupt during sleep, the interrupt flag is restored and the loop keeps
            // polling until the deadline.
            sleep(interval);
        }
        // 打印所有的协议栈
        View[] views = new View[channels.length];
        StringBuilder msg = new StringBuilder();
        for (int i = 0; i < channels.length; i++) {
            views[i] = channels[i].getView();
            msg.append(channels[i].getClusterName()).append(": ").append(views[i]).append("\n");
        }
        // 判断协议栈集合是否在同一个视图中
        View firstView = channels[0].getView();
        for (View view : views) {
            if (viewsNotEqual(view, firstView)) {
                throw new TimeoutException("[Cluster] Timeout " + timeout + " kicked in, views are:\n" + msg);
            }
        }
    }

    private static boolean viewsNotEqual(View view1, View view2) {
        // Views count as equal when they list the same number of members; the member identities
        // are not compared.
        return view1.getMembersRaw().length != view2.getMembersRaw().length;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
