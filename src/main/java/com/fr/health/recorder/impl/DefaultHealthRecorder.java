/*
 * Implements the recorder by delegating updates and reads to a ModuleHealthUpdater and its
 * aggregate, and turns fatal module states into rate-limited messages. infoFreq first resets the
 * frequency check for the module type when the passed state is not among the aggregate's current
 * entries. Then, for a DEATH level with FATAL priority, it asks the limiter whether a message may
 * go out within the configured interval in hours, and only then builds a localized message and
 * inserts it into the message pool.
 */
package com.fr.health.recorder.impl;

import com.fr.cluster.core.FineHealthDetails;
import com.fr.health.assist.MessageCallLimiterUtils;
import com.fr.health.detector.config.DefaultHealMonitorConfig;
import com.fr.health.recorder.FineHealthRecorder;
import com.fr.health.recorder.updater.ModuleHealthUpdater;
import com.fr.json.JSONObject;
import com.fr.locale.InterProviderFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.message.BaseMessage;
import com.fr.message.impl.BaseMessagePoolImpl;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class DefaultHealthRecorder implements FineHealthRecorder {

    /**
     * The update and read methods dereference this without a null check, so the constructor
     * argument must be non-null for them to work.
     */
    private final ModuleHealthUpdater UPDATER;

    private static final String MODULE_HEALTH_REMINDER_ID = "Fine-Core_Cluster_Reminder_Module_Health";
    private static final String NODE_ID = "#node_id#";
    private static final String MODULE_ID = "#module_id#";

    public DefaultHealthRecorder(ModuleHealthUpdater updater) {
        this.UPDATER = updater;
    }

    @Override
    public void updateHealthInfo(FineHealthDetails.Type type, FineHealthDetails.Level level, String detail) {
        UPDATER.updateHealthInfo(type, level, detail);
    }

    @Override
    public void updateHealthInfo(FineHealthDetails.Type type, FineHealthDetails.Level level, String detail, FineHealthDetails.Priority priority) {
        UPDATER.updateHealthInfo(type, level, detail, priority);
    }

    @Override
    public FineHealthDetails[] getHealthDetails() {
        return this.UPDATER.getHealthAggregate().getHealthDetails();
    }

    @Override
    public void stop() {

    }

    @Override
    public void infoFreq(String messageCode, FineHealthDetails arg) {
        try {
            // Equality here uses all fields of the detail, so a state with a different level,
            // priority, detail or node than the stored one counts as absent and resets the limiter
            // keyed by the module type name.
            if (!Arrays.asList(this.UPDATER.getHealthAggregate().getHealthDetails()).contains(arg)) {
                MessageCallLimiterUtils.resetStandaloneFreqCheck(arg.moduleType().name(), TimeUnit.HOURS, DefaultHealMonitorConfig.getInstance().getMessageInterval());
            }

            // Both conditions are required: DEATH with DANGER or ATTENTION priority sends nothing.
            if (arg.getLevel() == FineHealthDetails.Level.DEATH && arg.getPriority() == FineHealthDetails.Priority.FATAL) {
                informFreq(arg);
            }
        } catch (Exception e) {
            // Any failure, including a null arg reaching moduleType, is logged and swallowed so
            // the caller is not interrupted.
            FineLoggerFactory.getLogger().error(e, e.getMessage());
        }
    }

    private void informFreq(FineHealthDetails detail) {
        // Returns early when the limiter refuses another call for this module type within the
        // configured interval in hours.
        if (!MessageCallLimiterUtils.callStandaloneFreqCheck(detail.moduleType().name(), TimeUnit.HOURS, DefaultHealMonitorConfig.getInstance().getMessageInterval())) {
            return;
        }

        inform(detail);
    }

    private void inform(FineHealthDetails detail) {
        // The localized text is filled with the node name and the module type name; the second
        // argument is passed empty.
        BaseMessage message = BaseMessage.createBaseMessage(InterProviderFactory.getProvider().getLocText(MODULE_HEALTH_REMINDER_ID, detail.getNode(), detail.moduleType().name()), "");

        JSONObject notifyMessage = JSONObject.create();
        // The same node and module names also go into a JSON payload under placeholder keys,
        // attached as the phone payload of the message.
        notifyMessage.put(NODE_ID, detail.getNode());
        notifyMessage.put(MODULE_ID, detail.moduleType().name());

        message.setPhoneJSONObject(notifyMessage);

        BaseMessagePoolImpl.getInstance().insertMessage(message);
    }

}
