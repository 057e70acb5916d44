/*
 * Defines the cluster reminder message types, each wrapping a BaseMessageTemplate built from its
 * id, locale key, jump type and jump path, with the getters delegating to that wrapped template.
 * Each constant supplies its phone placeholder keys through parseJsonKeys, and the list order
 * decides which argument fills which key in PhoneMessageHandler. Every call to parseJsonKeys
 * builds a new list and also stores it on the wrapped template, so the keys are reset each time a
 * phone message is built.
 */
package com.fr.cluster.engine.assist.monitor.message.template;

import com.fr.message.BaseMessageTemplate;
import com.fr.message.MessageJumpType;
import com.fr.message.MessageTemplate;

import java.util.ArrayList;
import java.util.List;

/**
 * All message types are defined here.
 */
public enum ClusterMessageTemplate implements MessageTemplate {

    /**
     * There are no placeholders, so only an empty argument list pairs up for the phone message.
     */
    FTP_CRASH_REMINDER_ID("135", "Fine-Core_Cluster_Reminder_File_Server_Crash", MessageJumpType.NONE, "") {
        @Override
        public List<String> parseJsonKeys() {
            List<String> list = new ArrayList<String>();
            this.template.setJSONKeys(list);
            return list;
        }
    },

    REDIS_NODES_LEFT_REMINDER_ID("134", "Fine-Core_Cluster_Reminder_Redis_Node_Left", MessageJumpType.MODULE, "intelligence/cluster") {
        @Override
        public List<String> parseJsonKeys() {
            List<String> list = new ArrayList<String>();
            list.add(ClusterMessageConstants.SMS_PLACEHOLDER_IP_PORT);
            this.template.setJSONKeys(list);
            return list;
        }
    },

    STATE_SERVICE_CRASH_REMINDER_ID("999", "Fine-Core_Cluster_Reminder_Module_Health", MessageJumpType.MODULE, "intelligence/cluster") {
        @Override
        public List<String> parseJsonKeys() {
            List<String> list = new ArrayList<String>();
            list.add(ClusterMessageConstants.SMS_PLACEHOLDER_IP_NODE_NAME);
            list.add(ClusterMessageConstants.SMS_PLACEHOLDER_IP_TYPE);
            this.template.setJSONKeys(list);
            return list;
        }
    },

    CLUSTER_MEMBER_ERROR_REMINDER_ID("998", "Fine-Core_Cluster_Reminder_Cluster_Member_Error", MessageJumpType.MODULE, "intelligence/cluster") {
        @Override
        public List<String> parseJsonKeys() {
            List<String> list = new ArrayList<String>();
            list.add(ClusterMessageConstants.SMS_PLACEHOLDER_NODE_NAME_1);
            list.add(ClusterMessageConstants.SMS_PLACEHOLDER_NODE_NAME_2);
            this.template.setJSONKeys(list);
            return list;
        }
    },

    CLUSTER_CRASH_REMINDER_ID("64", "Fine-Core_Cluster_Reminder_Crash", MessageJumpType.NONE, "") {
        @Override
        public List<String> parseJsonKeys() {
            List<String> list = new ArrayList<String>();
            list.add(ClusterMessageConstants.SMS_PLACEHOLDER_IP_NODENAME);
            this.template.setJSONKeys(list);
            return list;
        }
    },

    /**
     * The key order puts #nodename2# first. So ClusterTimeMonitor's first argument, the current
     * node's name, fills #nodename2#, the other node's name fills #nodename1#, and the seconds
     * fill #time_different#.
     */
    CLUSTER_TIME_REMINDER_ID("63", "Fine-Core_Cluster_Reminder_Time", MessageJumpType.NONE, "") {
        @Override
        public List<String> parseJsonKeys() {
            List<String> list = new ArrayList<String>();
            list.add(ClusterMessageConstants.SMS_PLACEHOLDER_NODE_NAME_2);
            list.add(ClusterMessageConstants.SMS_PLACEHOLDER_NODE_NAME_1);
            list.add(ClusterMessageConstants.SMS_PLACEHOLDER_TIME_DIFFERENT);
            this.template.setJSONKeys(list);
            return list;
        }
    };

    /**
     * Package-private so the constant bodies can reach it; it is assigned once in the constructor,
     * before parseJsonKeys runs.
     */
    BaseMessageTemplate template;

    ClusterMessageTemplate(String id, String localeKey, MessageJumpType jumpType, String path) {
        template = new BaseMessageTemplate(id, localeKey, jumpType, path);
        // template is assigned on the line above, so the constant's parseJsonKeys can already call
        // setJSONKeys on it. The keys are then set a second time with the same list.
        template.setJSONKeys(this.parseJsonKeys());
    }

    @Override
    public String getId() {
        return template.getId();
    }

    @Override
    public String getLocaleKey() {
        return template.getLocaleKey();
    }

    @Override
    public String getJumpPath() {
        return template.getJumpPath();
    }

    @Override
    public MessageJumpType getJumpType() {
        return template.getJumpType();
    }

    /**
     * Declared abstract, so every constant must supply its own key list.
     */
    @Override
    public abstract List<String> parseJsonKeys();
}
