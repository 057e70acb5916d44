/*
 * Produces WarResourceRepository instances under the type name "WAR". Every repository it creates
 * reads through the one servlet context given to the constructor.
 */
package com.fr.io.repository.base.war;

import com.fr.io.base.provider.impl.SimpleRepositoryFactory;
import com.fr.io.repository.ResourceRepository;

import javax.servlet.ServletContext;

/**
 *   War repository.
 *
 */
public class WarRepositoryFactory extends SimpleRepositoryFactory {
    
    private ServletContext context;
    
    public WarRepositoryFactory(ServletContext context) {
        super("WAR");
        this.context = context;
    }

    @Override
    public ResourceRepository produce(String repoName, String workRoot) {
        // The servlet context is passed on, not copied, so all repositories from this factory see
        // the same web application.
        return new WarResourceRepository(repoName, workRoot, context);
    }
}
