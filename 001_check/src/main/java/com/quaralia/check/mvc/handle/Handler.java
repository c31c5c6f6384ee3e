package com.quaralia.check.mvc.handle;

import com.quaralia.check.mvc.RequestHandlerChain;

/**
 * The shown implementations return false once they have written the response themselves, and true
 * to let processing continue.
 */
public interface Handler {

    /**
     * 接口处理.
     * 
     * @param handlerChain RequestHandlerChain
     * @return boolean
     * @throws Exception Exception
     */
    boolean handle(RequestHandlerChain handlerChain) throws Exception;
}
