/*
 * Mutable bean describing one job to schedule: its name and group, description, job class, a
 * single trigger or a trigger list, a Quartz data map, an extra information map and a cleanExist
 * flag. Instances are created only through the nested builder, whose build copies each builder
 * field into a new shell; setters can still change the shell afterwards. Lists and maps are copied
 * by reference, so the shell and the caller share the same collection objects.
 */
package com.fr.scheduler.job;

import com.fr.third.v2.org.quartz.JobDataMap;
import com.fr.third.v2.org.quartz.Trigger;

import java.util.List;
import java.util.Map;

public class FineScheduleJobShell {

    private String name;
    private String group;
    private String jobDescription;
    /**
     * Limited to FineScheduleJob subclasses, whose execute runs the job only when its module is
     * running and the cluster lock is acquired.
     */
    private Class<? extends FineScheduleJob> clazz;
    /**
     * Both the trigger list and the single trigger can be held at once; nothing here enforces that
     * only one is set, and either may be null.
     */
    private List<Trigger> triggers;
    private Trigger trigger;
    private JobDataMap jobDataMap;
    private Map<String, Object> jobInformation;
    /**
     * Defaults to false, as does the builder field, so a builder that never calls cleanExist
     * produces false.
     */
    private boolean cleanExist = false;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getJobDescription() {
        return jobDescription;
    }

    public void setJobDescription(String jobDescription) {
        this.jobDescription = jobDescription;
    }

    public Class<? extends FineScheduleJob> getClazz() {
        return clazz;
    }

    public void setClazz(Class<? extends FineScheduleJob> clazz) {
        this.clazz = clazz;
    }

    public List<Trigger> getTriggers() {
        return triggers;
    }

    public void setTriggers(List<Trigger> triggers) {
        this.triggers = triggers;
    }

    public Trigger getTrigger() {
        return trigger;
    }

    public void setTrigger(Trigger trigger) {
        this.trigger = trigger;
    }

    public JobDataMap getJobDataMap() {
        return jobDataMap;
    }

    public void setJobDataMap(JobDataMap jobDataMap) {
        this.jobDataMap = jobDataMap;
    }

    public Map<String, Object> getJobInformation() {
        return jobInformation;
    }

    public void setJobInformation(Map<String, Object> jobInformation) {
        this.jobInformation = jobInformation;
    }

    public boolean isCleanExist() {
        return cleanExist;
    }

    public void setCleanExist(boolean cleanExist) {
        this.cleanExist = cleanExist;
    }

    /**
     * Private, so the builder is the only way to construct a shell; the fields are assigned
     * without any validation or copying.
     */
    private FineScheduleJobShell(Builder builder) {
        name = builder.name;
        group = builder.group;
        jobDescription = builder.jobDescription;
        clazz = builder.clazz;
        triggers = builder.triggers;
        trigger = builder.trigger;
        jobDataMap = builder.jobDataMap;
        jobInformation = builder.jobInformation;
        cleanExist = builder.cleanExist;
    }

    /**
     * Each call returns a fresh builder with every reference null and cleanExist false.
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Fine Schedule Job Bean Builder
     */
    public static final class Builder {
        private String name;
        private String group;
        private String jobDescription;
        private Class<? extends FineScheduleJob> clazz;
        private List<Trigger> triggers;
        private Trigger trigger;
        private JobDataMap jobDataMap;
        private Map<String, Object> jobInformation;
        private boolean cleanExist;

        private Builder() {
        }

        /**
         * build may be called repeatedly; each call creates a new shell that shares the same list
         * and map references, and missing values such as a null name or class are not rejected.
         */
        public FineScheduleJobShell build() {
            return new FineScheduleJobShell(this);
        }

        public Builder name(String val) {
            name = val;
            return this;
        }

        public Builder group(String val) {
            group = val;
            return this;
        }

        public Builder jobDescription(String val) {
            jobDescription = val;
            return this;
        }

        public Builder clazz(Class<? extends FineScheduleJob> val) {
            clazz = val;
            return this;
        }

        public Builder triggers(List<Trigger> val) {
            triggers = val;
            return this;
        }

        public Builder trigger(Trigger val) {
            trigger = val;
            return this;
        }

        public Builder jobDataMap(JobDataMap val) {
            jobDataMap = val;
            return this;
        }

        public Builder jobInformation(Map<String, Object> val) {
            jobInformation = val;
            return this;
        }

        public Builder cleanExist(boolean val) {
            cleanExist = val;
            return this;
        }
    }

}
