/*
 * Hands out one lazily created factory named FileSystem, and each produce call builds a new
 * FileSystemRepository from the given name and work root.
 */
package com.fr.io.repository.base.fs;

import com.fr.io.base.provider.RepositoryFactoryProvider;
import com.fr.io.base.provider.impl.SimpleRepositoryFactory;
import com.fr.io.repository.ResourceRepository;

public class FSRepositoryFactory extends SimpleRepositoryFactory {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private volatile static RepositoryFactoryProvider instance;

    private FSRepositoryFactory(String source) {
        super(source);
    }

    public static RepositoryFactoryProvider getInstance() {
        if (instance == null) {
            synchronized (FSRepositoryFactory.class) {
                if (instance == null) {
                    instance = new FSRepositoryFactory("FileSystem");
                }
            }
        }
        return instance;
    }

    @Override
    public ResourceRepository produce(String name, String workResource) {
        // A new repository on every call; none are cached or shared.
        return new FileSystemRepository(name, workResource);
    }
}
