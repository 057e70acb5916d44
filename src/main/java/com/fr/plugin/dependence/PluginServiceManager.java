/*
 * Process-wide registry that maps service IDs to PluginServiceCreator instances, kept in the map
 * of one static instance. Every static method synchronizes on the class, so additions, lookups and
 * stops do not interleave.
 */
package com.fr.plugin.dependence;

import com.fr.stable.StringUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class PluginServiceManager implements Serializable {
    private static PluginServiceManager serviceManager = new PluginServiceManager();
    private Map<String, PluginServiceCreator> serviceMap = new HashMap<String, PluginServiceCreator>();

    /**
     * Blank IDs and null creators are ignored. Adding an existing ID replaces the old creator
     * without destroying its service.
     */
    public static synchronized void addService(String serviceID, PluginServiceCreator serviceCreator){
        if(StringUtils.isBlank(serviceID) || serviceCreator == null){
            return ;
        }
        serviceManager.serviceMap.put(serviceID, serviceCreator);
    }

    public static synchronized PluginServiceCreator getService(String serviceID){
        if(StringUtils.isBlank(serviceID)){
            return null ;
        }
        return serviceManager.serviceMap.get(serviceID);
    }

    private static synchronized void removeService(String serviceID){
        if(StringUtils.isBlank(serviceID)){
            return ;
        }
        serviceManager.serviceMap.remove(serviceID);
    }

    /**
     * Returns false for blank or unregistered IDs.
     */
    public static synchronized boolean isServiceStarted(String serviceID){
        PluginServiceCreator creator = getService(serviceID);
        return creator != null && creator.serviceStarted();
    }

    /**
     * Destroys the service before unregistering it. An unknown or blank ID does nothing.
     */
    public static synchronized void stopService(String serviceID){
        PluginServiceCreator creator = getService(serviceID);
        if(creator != null){
            creator.destroyService();
            removeService(serviceID);
        }
    }
}
