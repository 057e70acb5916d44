/*
 * An immutable, serializable value that identifies one client connection by id, user name and
 * token. The no-argument constructor makes a random id with empty name and token. Equality
 * compares all three fields while the hash uses the id only, which keeps the contract because
 * equal connections share an id.
 */
package com.fr.workspace.connect;

import com.fr.common.annotations.Compatible;
import com.fr.common.annotations.constant.CompatibleType;
import com.fr.stable.AssistUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.core.UUID;

import java.io.Serializable;

/**
 * 当前远程连接
 *
 */
@Compatible(type = CompatibleType.SERIALIZED)
public class WorkspaceConnection implements Serializable {


    /**
     * The fixed serialVersionUID keeps serialized instances readable by other builds of this class
     * under Java serialization rules.
     */
    private static final long serialVersionUID = 3206887104090973013L;

    private final String id;
    private final String userName;
    private final String token;

    public WorkspaceConnection(String id, String userName, String token) {
        // The assert runs only when JVM assertions are enabled; without them a null id is
        // accepted, and hashCode later dereferences it.
        assert StringUtils.isNotEmpty(id);
        this.userName = userName;
        this.id = id;
        this.token = token;
    }

    public WorkspaceConnection() {
        // Each default connection gets a fresh random id, so two default instances are never
        // equal.
        this(UUID.randomUUID().toString(), "", "");
    }


    /**
     * 返回远程连接ID
     * 用于区分同一个工作空间下连接的不同客户端
     *
     * @return 返回ID
     */
    public String getId() {
        return id;
    }

    /**
     * 返回远程连接的令牌
     * 不同的连接可能需要不同的令牌
     * 令牌有可能是任何东西， 依赖的是不同的服务端实现
     * 本地的工作空间可能不生成令牌
     *
     * @return 返回令牌
     */
    public String getToken() {
        return token;
    }

    public String getUserName() {
        return userName;
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof WorkspaceConnection) {
            return AssistUtils.equals(id, ((WorkspaceConnection) o).id) && AssistUtils.equals(userName, ((WorkspaceConnection) o).userName)
                    && AssistUtils.equals(token, ((WorkspaceConnection) o).token);
        }
        return false;
    }

    @Override
    public String toString() {
        // The token is left out of the text, e.g. user "admin" with id "abc" prints "admin@abc".
        return userName + "@" + id;
    }
}
