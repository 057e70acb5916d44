/*
 * Lists collection backends, each carrying a lowercase name string.
 */
package com.fr.collections.api;

public enum CollectionsType {
    STANDALONE("standalone"),
    REDIS("redis");

    private String name;

    CollectionsType(String name) {
        this.name = name;
    }
}
