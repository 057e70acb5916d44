/*
 * Declares two enum constants, Main and Fellow, and nothing else.
 */
package com.fr.config;

public enum Type {
    Main, Fellow
}
