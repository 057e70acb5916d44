/*
 * Abstract Filter base that adds nothing; subclasses supply accept().
 */
package com.fr.web.struct;

import com.fr.common.annotations.Open;

@Open
public abstract class BaseFilter implements Filter{

}
