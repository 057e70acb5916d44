package com.fr.config;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Where a configuration class, or one of its Conf fields, may be changed from; a remote change of
 * an element whose Allow lacks REMOTE is refused. Elements without it are not controlled.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD})
public @interface Allow {

    // Has no default, so each use must list its spaces. An empty array lacks REMOTE, so remote
    // changes are refused.
    Space[] value();
}
