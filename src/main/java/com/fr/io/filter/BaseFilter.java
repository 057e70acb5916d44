/*
 * Path filter base that captures the current repository once, at construction; later repository
 * switches do not reach an existing filter.
 */
package com.fr.io.filter;

import com.fr.io.context.ResourceModuleContext;
import com.fr.io.repository.ResourceRepository;
import com.fr.stable.Filter;

public abstract class BaseFilter implements Filter<String> {
    private ResourceRepository repository;

    BaseFilter() {
        this.repository = ResourceModuleContext.getCurrentRepo();
    }

    public ResourceRepository getRepository() {
        return repository;
    }
}
