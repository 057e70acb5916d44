/*
 * Runtime-visible annotation for types, inherited by subclasses, whose single required element
 * names an Activator class tied to the annotated type.
 */
package com.fr.module.extension;

import com.fr.module.Activator;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ModuleRelevant {
    Class<? extends Activator> activator();
}
