/*
 * Returns the stored entities of the given class in a namespace by asking the matching
 * TransportType to fetch them. Classes with no match get an empty list from DefaultType.
 */
package com.fr.config.server;

import com.fr.common.annotations.Compatible;
import com.fr.config.dao.DataFetcher;
import com.fr.config.entity.Base;
import com.fr.config.server.transport.TransportTypeFactory;

import java.util.List;

@Compatible
public class ServerDataFetcher implements DataFetcher {

    @Override
    public <T extends Base> List<T> getConfig(Class<T> t, String namespace) {
        return (List<T>) TransportTypeFactory.getInstance().parse(t).fetch(namespace);
    }
}
