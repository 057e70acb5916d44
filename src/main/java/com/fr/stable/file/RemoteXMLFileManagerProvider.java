package com.fr.stable.file;

import java.io.Serializable;

/**
 * 远程XMLFile Manager (注意序列化)
 */
@Deprecated
public interface RemoteXMLFileManagerProvider extends XMLFileManagerProvider, Serializable {
}
