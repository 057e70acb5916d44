/*
 * Maps details of an RPC invocation failure to a return value the caller chooses.
 */
package com.fr.rpc;

public interface ExceptionHandler<T> {

    T callHandler(RPCInvokerExceptionInfo exceptionInfo);
}
