/*
 * Persistent record of parameter data in table fine_record_param: a template id, a username and a
 * pgroup string, plus the time inherited from AbstractMessage. build fills all three fields in one
 * call. The public no-argument constructor and the setters let the persistence provider or callers
 * fill them one at a time.
 */
package com.fr.log.message;

import com.fr.third.javax.persistence.Column;
import com.fr.third.javax.persistence.Entity;
import com.fr.third.javax.persistence.Table;

/**
 *  记录参数信息
 */
@Entity
@Table(name = "fine_record_param")
public class ParameterMessage extends AbstractMessage {


    /**
     * Public, so query code can use the same column names as the mappings below.
     */
    public static final String COLUMN_TEMPLATEID = "templateid";
    public static final String COLUMN_USERNAME = "username";
    public static final String COLUMN_PGROUP = "pgroup";

    @Column(name = COLUMN_TEMPLATEID)
    private String templateId;

    @Column(name = COLUMN_USERNAME)
    private String username;

    @Column(name = COLUMN_PGROUP)
    private String pgroup;

    /**
     * Leaves all three fields null until they are set.
     */
    public ParameterMessage() {
    }

    private ParameterMessage(String templateId, String username, String pgroup) {
        this.templateId = templateId;
        this.username = username;
        this.pgroup = pgroup;
    }

    /**
     * Stores the three arguments unchanged, with no null or empty checks.
     */
    public static ParameterMessage build(String templateId, String username, String pgroup) {

        return new ParameterMessage(templateId, username, pgroup);
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPgroup() {
        return pgroup;
    }

    public void setPgroup(String pgroup) {
        this.pgroup = pgroup;
    }
}
