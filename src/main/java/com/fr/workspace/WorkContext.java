/*
 * Holds process-wide static state: the current workspace, the factory, the connector, the resource
 * handle, the message handler and a version string. The getters for the current workspace and the
 * resource put empty singletons in place of missing values, so callers get a non-null object.
 * switchTo fires BeforeSwitch, closes the outgoing workspace, stores the new one, fires
 * AfterSwitch and then runs the optional callback. handleMessage forwards raw bytes to whichever
 * handler setMessageHandler last stored.
 */
package com.fr.workspace;

import com.fr.event.EventDispatcher;
import com.fr.stable.AssistUtils;
import com.fr.workspace.connect.WorkspaceConnector;
import com.fr.workspace.connect.WorkspaceMessageHandler;
import com.fr.workspace.empty.EmptyWorkResource;
import com.fr.workspace.empty.EmptyWorkspace;
import com.fr.workspace.resource.WorkResource;

/**
 * 全局唯一一个工作空间上下文
 */
public abstract class WorkContext {

    /**
     * These volatile fields make a value written by a setter or by switchTo visible to reads on
     * other threads.
     */
    private static volatile WorkspaceFactory factory;
    private static volatile Workspace current;
    private static volatile WorkspaceConnector connector;
    private static volatile WorkResource resource;
    private static volatile WorkspaceMessageHandler messageListener;
    private static String version;

    /**
     * 获取当前工作空间
     *
     * @return 返回一个不为空的工作空间, 这意味着你不用每次都取空, 如果是空的返回一个EmptyWorkspace
     */
    public static Workspace getCurrent() {
        // switchTo only ever stores a non-null workspace, so this falls back to the shared
        // EmptyWorkspace only before the first successful switch.
        return current == null ? EmptyWorkspace.getInstance() : current;
    }

    /**
     * 获取WorkspaceFactory
     *
     * @return 返回可能为空, 用于生成当前工作空间对象
     */
    public static WorkspaceFactory getFactory() {
        // Stays null until setFactory is called.
        return factory;
    }

    /**
     * 获取工作空间连接工厂
     *
     * @return 返回连接工厂
     */
    public static WorkspaceConnector getConnector() {
        // Stays null until setConnector is called.
        return connector;
    }

    /**
     * 获取工作空间资源句柄工厂
     *
     * @return 返回, 句柄工厂, 你可以通过句柄工厂获取文件句柄
     */
    public static WorkResource getWorkResource() {
        // 没有可用资源或没有当前工作空间时返回空实现
        return (resource == null || current == null) ? EmptyWorkResource.getInstance() : resource;
    }

    /**
     * 切换到另一个工作空间
     *
     * @param workspace 工作空间
     */
    public static void switchTo(Workspace workspace) {
        // Same switch with no callback to run afterwards.
        switchTo(workspace, null);
    }

    /**
     * 切换到另一个工作空间并且执行回调
     *
     * @param workspace 工作空间
     * @param callback  回调
     */
    public static void switchTo(Workspace workspace, WorkContextCallback callback) {
        // 判断，如果切换的目标是一样，则不切换。
        if(workspace == null || AssistUtils.equals(current, workspace)){
            // A null target, or one equal to the current workspace as judged by
            // AssistUtils.equals, fires no events, closes nothing and does not run the callback.
            return;
        }

        // On the first switch there is no previous workspace, so only AfterSwitch fires.
        if (current != null) {
            EventDispatcher.fire(WorkspaceEvent.BeforeSwitch, current);

            // The old workspace is closed before the field changes; if close throws, current keeps
            // the old value and AfterSwitch is not fired.
            current.close();
        }

        current = workspace;
        // AfterSwitch listeners receive the new workspace and run before the callback.
        EventDispatcher.fire(WorkspaceEvent.AfterSwitch, current);
        if (callback != null) {
            callback.done();
        }
    }

    /**
     * 设置设置生成Workspace的工厂
     *
     * @param factory Workspace的工厂
     */
    public static void setFactory(WorkspaceFactory factory) {
        WorkContext.factory = factory;
    }

    /**
     * 设置工作空间连接工厂
     *
     * @param connector 连接工厂
     */
    public static void setConnector(WorkspaceConnector connector) {
        WorkContext.connector = connector;
    }

    /**
     * 设置资源句柄工厂
     *
     * @param workResource 资源句柄工厂
     */
    public static void setWorkResource(WorkResource workResource) {
        // A resource set here is only returned by getWorkResource once a current workspace also
        // exists.
        resource = workResource;
    }

    /**
     * 放置解析消息的监听器
     *
     * @param listener 工作空间消息监听器
     */
    public static void setMessageHandler(WorkspaceMessageHandler listener) {
        WorkContext.messageListener = listener;
    }

    /**
     * 处理消息
     *
     * @param body 消息内容
     * @return 应答消息内容
     */
    public static byte[] handleMessage(byte[] body) {
        // Without a registered handler every message fails with an unchecked exception rather than
        // returning an empty reply.
        if (messageListener == null) {
            throw new RuntimeException("Invalid server.");
        }
        return messageListener.handleMessage(body);
    }

    public static String getVersion() {
        return version;
    }

    /**
     * 设置版本号
     *
     * @param serverVersion 版本
     */
    public static void setVersion(String serverVersion) {
        version = serverVersion;
    }
}
