/*
 * Holds the distinct keyword as a plain string for PlainColumn modifiers.
 */
package com.fr.stable.query.data.modifier;

/**
 * 列修饰类型，如distinct等简单修饰类型，这种类型不用细化成类名
 * 
 */
public class ColumnModifier {

	public static final String DISTINCT = "distinct";
}
