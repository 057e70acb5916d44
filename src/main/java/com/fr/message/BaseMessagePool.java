/*
 * Contract for a store of BaseMessage objects, with insert, pop and a size count.
 */
package com.fr.message;

public interface BaseMessagePool {


    void insertMessage(BaseMessage baseMessage);

    BaseMessage popMessage();

    int size();

}
