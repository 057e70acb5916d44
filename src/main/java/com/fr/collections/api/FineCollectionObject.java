package com.fr.collections.api;

/**
 * 集合理论对象的封装
 *
 */
public interface FineCollectionObject {
}
