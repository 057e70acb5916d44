/*
 * Checked exception holding a ResourceRepository and a message that getMessage returns. Built from
 * a Throwable it keeps only that throwable's message, and the String-only constructor leaves the
 * repository null.
 */
package com.fr.io.base.exception;

import com.fr.io.repository.ResourceRepository;

// 基础仓库类异常

public class RepositoryException extends Exception{

    private ResourceRepository repo;
    private String msg;

    public RepositoryException(ResourceRepository r,String e){
        this.repo = r;
        msg = e;
    }
    public RepositoryException(ResourceRepository r,Throwable e){
        this.repo = r;
        msg = e.getMessage();
    }
    public RepositoryException(ResourceRepository r){
        this.repo = r;
        msg = "unknow";
    }
    public RepositoryException(String str){
        msg = str;
    }
    public String getMessage(){
        return msg;
    }
}
