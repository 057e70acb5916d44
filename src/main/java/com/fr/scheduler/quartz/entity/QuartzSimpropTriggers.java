package com.fr.scheduler.quartz.entity;

import com.fr.third.javax.persistence.Column;
import com.fr.third.javax.persistence.Entity;
import com.fr.third.javax.persistence.Id;
import com.fr.third.javax.persistence.Table;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.Objects;

/**
 * 以通用属性保存的触发器 (calendar interval, daily time interval), a row of the Quartz JDBC job store table QRTZ_SIMPROP_TRIGGERS.
 * Mapped so that the table is created with the other tables of the base database; Quartz
 * itself reads and writes it through JDBC.
 */
@Entity
@Table(name = QuartzSimpropTriggers.TABLE_NAME)
public class QuartzSimpropTriggers implements Serializable {

    private static final long serialVersionUID = 711564742352485736L;

    public static final String TABLE_NAME = "QRTZ_SIMPROP_TRIGGERS";

    @Id
    @Column(name = "SCHED_NAME", nullable = false, length = 120)
    private String scheduleName;

    @Id
    @Column(name = "TRIGGER_NAME", nullable = false, length = 200)
    private String triggerName;

    @Id
    @Column(name = "TRIGGER_GROUP", nullable = false, length = 200)
    private String triggerGroup;

    @Column(name = "STR_PROP_1", length = 512)
    private String strProp1;

    @Column(name = "STR_PROP_2", length = 512)
    private String strProp2;

    @Column(name = "STR_PROP_3", length = 512)
    private String strProp3;

    @Column(name = "INT_PROP_1")
    private Integer intProp1;

    @Column(name = "INT_PROP_2")
    private Integer intProp2;

    @Column(name = "LONG_PROP_1", precision = 19, scale = 0)
    private BigInteger longProp1;

    @Column(name = "LONG_PROP_2", precision = 19, scale = 0)
    private BigInteger longProp2;

    @Column(name = "DEC_PROP_1", precision = 13, scale = 4)
    private BigInteger decProp1;

    @Column(name = "DEC_PROP_2", precision = 13, scale = 4)
    private BigInteger decProp2;

    @Column(name = "BOOL_PROP_1")
    private Boolean boolProp1;

    @Column(name = "BOOL_PROP_2")
    private Boolean boolProp12;

    public QuartzSimpropTriggers() {
    }

    public String getScheduleName() {
        return scheduleName;
    }

    public void setScheduleName(String scheduleName) {
        this.scheduleName = scheduleName;
    }

    public String getTriggerName() {
        return triggerName;
    }

    public void setTriggerName(String triggerName) {
        this.triggerName = triggerName;
    }

    public String getTriggerGroup() {
        return triggerGroup;
    }

    public void setTriggerGroup(String triggerGroup) {
        this.triggerGroup = triggerGroup;
    }

    public String getStrProp1() {
        return strProp1;
    }

    public void setStrProp1(String strProp1) {
        this.strProp1 = strProp1;
    }

    public String getStrProp2() {
        return strProp2;
    }

    public void setStrProp2(String strProp2) {
        this.strProp2 = strProp2;
    }

    public String getStrProp3() {
        return strProp3;
    }

    public void setStrProp3(String strProp3) {
        this.strProp3 = strProp3;
    }

    public Integer getIntProp1() {
        return intProp1;
    }

    public void setIntProp1(Integer intProp1) {
        this.intProp1 = intProp1;
    }

    public Integer getIntProp2() {
        return intProp2;
    }

    public void setIntProp2(Integer intProp2) {
        this.intProp2 = intProp2;
    }

    public BigInteger getLongProp1() {
        return longProp1;
    }

    public void setLongProp1(BigInteger longProp1) {
        this.longProp1 = longProp1;
    }

    public BigInteger getLongProp2() {
        return longProp2;
    }

    public void setLongProp2(BigInteger longProp2) {
        this.longProp2 = longProp2;
    }

    public BigInteger getDecProp1() {
        return decProp1;
    }

    public void setDecProp1(BigInteger decProp1) {
        this.decProp1 = decProp1;
    }

    public BigInteger getDecProp2() {
        return decProp2;
    }

    public void setDecProp2(BigInteger decProp2) {
        this.decProp2 = decProp2;
    }

    public Boolean getBoolProp1() {
        return boolProp1;
    }

    public void setBoolProp1(Boolean boolProp1) {
        this.boolProp1 = boolProp1;
    }

    public Boolean getBoolProp12() {
        return boolProp12;
    }

    public void setBoolProp12(Boolean boolProp12) {
        this.boolProp12 = boolProp12;
    }

    /**
     * Rows are identified by their key columns only.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof QuartzSimpropTriggers)) {
            return false;
        }
        QuartzSimpropTriggers other = (QuartzSimpropTriggers) o;
        return Objects.equals(scheduleName, other.scheduleName)
                && Objects.equals(triggerName, other.triggerName)
                && Objects.equals(triggerGroup, other.triggerGroup);
    }

    @Override
    public int hashCode() {
        return Objects.hash(scheduleName, triggerName, triggerGroup);
    }
}
