package com.fr.general.data.index;

/**
 * Extra Index Implemention
 */
public interface IndexAbstract extends Index {
    
    /**
     * Search the index to get the position.
     * @param key the entry index for search
     * @return position in the index
     */
    public abstract int search(Object key);
    
    /**
     * Search all  the index to get the position.
     * @param key the entry index for search
     *
     * @return all positions in the index
     */
    public abstract int[] searchAll(Object key);
                      
}
