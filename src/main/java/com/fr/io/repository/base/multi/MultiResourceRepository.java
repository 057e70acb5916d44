/*
 * Declares a repository that combines others, attaching repositories, detaching them by name, and
 * exposing one master plus a set of fellow names.
 */
package com.fr.io.repository.base.multi;

import com.fr.io.repository.ResourceRepository;

import java.util.Set;

public interface MultiResourceRepository extends ResourceRepository {
    
    void attach(ResourceRepository repository);
    
    void detach(String repoName);
    
    ResourceRepository getMaster();
    
    Set<String> getFellows();
}
