/*
 * Receiving side of cluster messaging: turns a sender's request into a response.
 */
package com.fr.cluster.message;

import com.fr.cluster.core.ClusterNode;

/*
 * 集群通信的接受端
 *
 * */

public interface ClusterServer<Request, Response> {

    public Response handle(ClusterNode from, Request message) throws Exception;




}
