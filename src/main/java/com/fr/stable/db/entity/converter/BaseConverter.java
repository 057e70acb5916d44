/*
 * Serializable base for JPA attribute converters that map an entity value type to a database
 * column type.
 */
package com.fr.stable.db.entity.converter;

import com.fr.third.javax.persistence.AttributeConverter;

import java.io.Serializable;

public abstract class BaseConverter<T1, T2> implements AttributeConverter<T1,T2>, Serializable {

}
