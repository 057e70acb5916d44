package com.fr.config.entity;

import com.fr.config.constant.TableConstant;
import com.fr.third.javax.persistence.Column;
import com.fr.third.javax.persistence.Entity;
import com.fr.third.javax.persistence.Id;
import com.fr.third.javax.persistence.Table;

/**
 * Records the concrete class of the value stored under a dotted key, for values whose declared
 * type is an interface or abstract class.
 */
@Entity
@Table(name = TableConstant.CLASSHELPER)
public class ClassHelper implements Base {

    private static final long serialVersionUID = 2310593125541950322L;

    /**
     * The same dotted key as the stored value whose class it records.
     */
    @Id
    @Column(name = "id", length = DEFAULT_KEY_LENGTH)
    private String id;

    /**
     * No setter: className is set only through the constructor or by the persistence layer through
     * the field.
     */
    @Column(name = "classname", length = DEFAULT_KEY_LENGTH)
    private String className;

    /**
     * The persistence layer needs a no-argument constructor to build the rows it reads.
     */
    public ClassHelper() {
    }

    public ClassHelper(String id, String className) {
        this.id = id;
        this.className = className;
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getClassName() {
        return className;
    }
}
