/*
 * Holds one tree node as four strings: its own id, its parent's id (pid), a display text and a
 * value. createJSONConfig turns a node into a JSON object for a tree view. hashCode4Properties and
 * equals4Properties give a field-by-field hash and comparison over all four strings.
 */
package com.fr.data.dao;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.io.Serializable;

/**
 * 存 tree 的 node bean
 */
public class TreeBean implements Cloneable, Serializable {
    private String id;
    private String pid;
    private String text;
    private String value;


    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public TreeBean(String id, String pid, String text, String value) {
        this.id = id;
        this.pid = pid;
        this.text = text;
        this.value = value;
    }

    public TreeBean() {
        super();
    }


    /**
     * Writes id, value and text but not pid, so parent links are absent from the output; the three
     * flags are fixed values: complete and showcheck true, isexpand false.
     */
    public JSONObject createJSONConfig() throws JSONException {

        JSONObject nodeJo = new JSONObject();
        nodeJo.put("id", getId());
        nodeJo.put("value", getValue());
        nodeJo.put("text", getText());
        nodeJo.put("complete", true);
        nodeJo.put("showcheck", true);
        nodeJo.put("isexpand", false);

        return nodeJo;
    }

    /**
     * Folds text, value, id and pid in that order with multiplier 31, counting null as 0; with all
     * four fields null the result is 31^4 = 923521.
     */
    protected int hashCode4Properties() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((text == null) ? 0 : text.hashCode());
        result = prime * result + ((value == null) ? 0 : value.hashCode());
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        result = prime * result + ((pid == null) ? 0 : pid.hashCode());
        return result;
    }

    /**
     * Compares the same four fields through ComparatorUtils.equals; a null or non-TreeBean
     * argument gives false. Since these are separate methods, the inherited equals and hashCode
     * stay identity-based.
     */
    public boolean equals4Properties(Object obj) {
        return obj instanceof TreeBean && ComparatorUtils.equals(((TreeBean) obj).id, id) && ComparatorUtils.equals(((TreeBean) obj).pid, pid) && ComparatorUtils.equals(((TreeBean) obj).text, text) && ComparatorUtils.equals(((TreeBean) obj).value, value);
    }
}
