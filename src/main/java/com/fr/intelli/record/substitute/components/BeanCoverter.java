/*
 * Turns an object into a string and parses a string back into a list of a given class.
 */
package com.fr.intelli.record.substitute.components;

import java.util.List;

public interface BeanCoverter {

    String convertBean(Object data);

    List<Object> recoverBeanList(String json, Class clazz);
}
