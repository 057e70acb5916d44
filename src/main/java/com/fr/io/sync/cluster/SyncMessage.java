/*
 * Immutable serializable message that carries a sync event code, a resource key, a serializable
 * payload and a flag asking for backup. The event codes 20 to 24 are named constants. getEventName
 * turns a code back into its name, and toString uses that name together with the payload's diff
 * type name when the payload is a DiffElement.
 */
package com.fr.io.sync.cluster;

import com.fr.io.base.arch.DiffElement;

import java.io.Serializable;

public class SyncMessage implements Serializable {

    private static final long serialVersionUID = 4599058873426395555L;
    public static final int SYNC_REQ = 20;
    public static final int SYNC_ACK = 21;
    public static final int SYNC_RCV = 22;
    public static final int SYNC_DAT = 23;
    public static final int SYNC_OK = 24;

    private final int event;

    private final String key;

    private final Serializable data;

    private final boolean requireBackup;

    /**
     * The three-argument form leaves requireBackup false.
     */
    public SyncMessage(int event, String key, Serializable data) {
        this(event, key, data, false);
    }

    public SyncMessage(int event, String key, Serializable data, boolean requireBackup) {
        this.event = event;
        this.key = key;
        this.data = data;
        this.requireBackup = requireBackup;
    }

    public int getEvent() {
        return event;
    }

    public String getKey() {
        return key;
    }

    public Serializable getData() {
        return data;
    }

    public boolean isRequireBackup() {
        return requireBackup;
    }

    /**
     * Codes outside SYNC_REQ to SYNC_OK map to an empty string rather than failing, so toString
     * still works for an unknown event.
     */
    public String getEventName() {
        switch (getEvent()) {
            case SYNC_REQ:
                return "SYNC_REQ";
            case SYNC_ACK:
                return "SYNC_ACK";
            case SYNC_RCV:
                return "SYNC_RCV";
            case SYNC_DAT:
                return "SYNC_DAT";
            case SYNC_OK:
                return "SYNC_OK";
            default:
                return "";
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("SyncMessage{");
        builder.append("event=").append(getEventName());
        // Only DiffElement payloads are described; any other payload is left out of the text.
        if (data instanceof DiffElement) {
            builder.append(", diff=").append(((DiffElement) data).getTypeName());
        }
        builder.append(", key='").append(key).append('\'');
        builder.append(", requireBackup=").append(requireBackup);
        builder.append('}');
        return builder.toString();
    }
}
