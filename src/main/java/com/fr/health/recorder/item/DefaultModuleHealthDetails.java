/*
 * Mutable value object for one module's health state: type, level, priority, free-text detail and
 * the reporting node's name. Instances are created only through build, whose constructor stamps
 * the current cluster member's name when cluster mode is on and otherwise leaves the node empty.
 * Equality and hashing cover all five fields, which is what lets the aggregate tell an unchanged
 * report from a new one.
 */
package com.fr.health.recorder.item;

import com.fr.cluster.ClusterBridge;
import com.fr.cluster.core.FineHealthDetails;
import com.fr.stable.AssistUtils;

public class DefaultModuleHealthDetails implements FineHealthDetails {
    private static final long serialVersionUID = -4406213050132626207L;

    /**
     * These defaults remain only where the constructor does not assign, which for the shown code
     * is just node outside cluster mode.
     */
    private Level level = Level.DEATH;

    private Priority priority = Priority.ATTENTION;

    private String detail = "";

    /**
     * Stays empty in standalone mode, so reports from the same process with equal other fields
     * compare equal.
     */
    private String node = "";

    private Type type = Type.UNDEFINED;

    public static FineHealthDetails build(Type type, Level level, String detail, Priority priority) {
        return new DefaultModuleHealthDetails(type, level, detail, priority);
    }

    /**
     * Private so that every instance goes through build; arguments are stored as given without
     * checks.
     */
    private DefaultModuleHealthDetails(Type type, Level level, String detail, Priority priority) {
        this.type = type;
        this.level = level;
        this.detail = detail;
        this.priority = priority;

        if (ClusterBridge.isClusterMode()) {
            this.node = ClusterBridge.getView().getCurrent().getName();
        }
    }


    @Override
    public Level getLevel() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    @Override
    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    @Override
    public String getNode() {
        return node;
    }

    public void setNode(String node) {
        this.node = node;
    }

    @Override
    public Type moduleType() {
        return type;
    }

    /**
     * Returns the same field as moduleType, paired with setType.
     */
    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    @Override
    public int hashCode() {
        // Hash covers the same five fields as equals, keeping the two consistent.
        return AssistUtils.hashCode(level, priority, detail, node, type);
    }

    @Override
    public boolean equals(Object obj) {
        // Only other DefaultModuleHealthDetails instances can be equal; two reports differing just
        // in detail text count as different states.
        return obj instanceof DefaultModuleHealthDetails
                && AssistUtils.equals(level, ((DefaultModuleHealthDetails) obj).level)
                && AssistUtils.equals(priority, ((DefaultModuleHealthDetails) obj).priority)
                && AssistUtils.equals(detail, ((DefaultModuleHealthDetails) obj).detail)
                && AssistUtils.equals(node, ((DefaultModuleHealthDetails) obj).node)
                && AssistUtils.equals(type, ((DefaultModuleHealthDetails) obj).type);
    }
}
