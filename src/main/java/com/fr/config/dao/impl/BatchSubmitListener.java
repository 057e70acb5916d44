/*
 * Single hook a batching DAO implements to flush writes it collected during a sync.
 */
package com.fr.config.dao.impl;

public interface BatchSubmitListener {

    void onSubmit();
}
