/*
 * Stores named database connections as one configuration entry and enforces a license limit on how
 * many may be kept and read. getInstance builds the shared instance once with double-checked
 * locking, registers a listener that revalidates this configuration when a plugin containing
 * "ConnectionProvider" changes running state, and refreshes the static limit fields from the
 * license on every call. Adds are refused once the count reaches the limit, and reads return
 * nothing once the count goes above it; neither check applies while the license is on trial.
 */
package com.fr.file;

import com.fr.config.ConfigContext;
import com.fr.config.Configuration;
import com.fr.config.Identifier;
import com.fr.config.SafeUpdate;
import com.fr.config.holder.ValidateConfigManger;
import com.fr.config.holder.factory.Holders;
import com.fr.config.holder.impl.ObjectMapConf;
import com.fr.data.impl.Connection;
import com.fr.general.GeneralContext;
import com.fr.locale.InterProviderFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.plugin.context.PluginContext;
import com.fr.plugin.manage.PluginFilter;
import com.fr.plugin.observer.PluginEvent;
import com.fr.plugin.observer.PluginEventListener;
import com.fr.regist.FRCoreContext;
import com.fr.stable.FCloneable;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class ConnectionConfig extends Configuration implements FCloneable, SafeUpdate {
    /**
     * A LinkedHashMap keeps insertion order, which getConnectionIndex and get(int) rely on.
     */
    @Identifier(value = "connections", sensitive = true)
    private ObjectMapConf<Map<String, Connection>> connections = Holders.objMap(new LinkedHashMap<String, Connection>(), String.class, Connection.class, true);
    private static volatile ConnectionConfig connectionConfig;
    /**
     * Static and shared by all instances; the static block sets the defaults (limit 1, no check),
     * and each getInstance call overwrites both from the license.
     */
    private static int MAX_CONNECTION_COUNT;
    private static boolean limitNeeded;

    public static ConnectionConfig getInstance() {
        if (ConnectionConfig.connectionConfig == null) {
            // The volatile field and the second null check inside the lock ensure one creation, so
            // the plugin listener is registered only once.
            synchronized (ConnectionConfig.class) {
                if (ConnectionConfig.connectionConfig == null) {
                    ConnectionConfig.connectionConfig = ConfigContext.getConfigInstance(ConnectionConfig.class);
                    GeneralContext.listenPluginRunningChanged(new PluginEventListener() {
                        @Override
                        public void on(final PluginEvent event) {
                            ValidateConfigManger.getInstance().validateConfig(ConnectionConfig.class);
                        }
                    }, new PluginFilter() {
                        @Override
                        public boolean accept(final PluginContext context) {
                            return context.contain("ConnectionProvider");
                        }
                    });
                }
            }
        }
        // The license is read again on each call, so a license change takes effect at the next
        // getInstance.
        authenticateLicense();
        return ConnectionConfig.connectionConfig;
    }

    @Override
    public String getNameSpace() {
        return "ConnectionConfig";
    }

    public static void authenticateLicense() {
        // A trial license turns the limit off.
        ConnectionConfig.limitNeeded = !FRCoreContext.getLicense().isOnTrial();
        ConnectionConfig.MAX_CONNECTION_COUNT = FRCoreContext.getLicense().maxDataConnectionLevel();
    }

    public boolean isGetPermitted() {
        // Uses > where the put check uses >=: with a limit of 1, one stored connection can be
        // read, but with two stored every read returns an empty map or null.
        if (ConnectionConfig.limitNeeded && this.getDifferentConnectionCount() > ConnectionConfig.MAX_CONNECTION_COUNT) {
            FineLoggerFactory.getLogger().error(InterProviderFactory.getProvider().getLocText("Fine-Core_License_Your_License_Is_Not_Support_Multiple_Connection"));
            return false;
        }
        return true;
    }

    private boolean isPutPermitted() {
        // Uses >=, so the count can reach the limit but never pass it through these puts: with a
        // limit of 2 and 2 stored, adding a third is refused.
        if (ConnectionConfig.limitNeeded && this.getDifferentConnectionCount() >= ConnectionConfig.MAX_CONNECTION_COUNT) {
            FineLoggerFactory.getLogger().error(InterProviderFactory.getProvider().getLocText("Fine-Core_License_Your_License_Is_Not_Support_Multiple_Connection"));
            return false;
        }
        return true;
    }

    private int getDifferentConnectionCount() {
        return this.connections.get().size();
    }

    public void setConnections(final Map<String, Connection> connections) {
        // Clears the map, then adds entries in the source map's iteration order while the limit
        // allows; each check sees the new size. With a limit of 2 and three entries given, the
        // first two are kept and the third is only logged.
        this.safeRemoveAll();
        for (final String key : connections.keySet()) {
            if (this.isPutPermitted()) {
                this.connections.put(key, connections.get(key));
            }
        }
    }

    public Map<String, Connection> getConnections() {
        return this.isGetPermitted() ? this.connections.get() : Collections.emptyMap();
    }

    public <T extends Connection> Map<String, T> getDesignateConnections(final Class<T> cls) {
        // Checked up front so no filtering happens when reads are refused.
        if (!this.isGetPermitted()) {
            return (Map<String, T>) Collections.EMPTY_MAP;
        }
        final Map<String, Connection> connectionMap = this.getConnections();
        final Map<String, T> ret = new LinkedHashMap<String, T>();
        for (final Map.Entry<String, Connection> entry : connectionMap.entrySet()) {
            final Connection connection = entry.getValue();
            // Null values are skipped, and subclasses of cls also match.
            if (connection != null && cls.isAssignableFrom(connection.getClass())) {
                ret.put(entry.getKey(), (T) entry.getValue());
            }
        }
        return ret;
    }

    public void addConnection(final String name, final Connection conn) {
        if (this.isPutPermitted()) {
            this.connections.put(name, conn);
        }
    }

    public void removeConnection(final String name) {
        this.connections.remove(name);
    }

    public void renameConnection(final String oldName, final String newName) {
        // An unknown old name leaves the map unchanged.
        if (this.connections.containsKey(oldName)) {
            this.connections.rename(oldName, newName);
        }
    }

    @Nullable
    public Connection getConnection(final String connName) {
        // Returns null both for an unknown name and when reads are refused.
        return this.isGetPermitted() ? ((Connection) this.connections.get(connName)) : null;
    }

    public void removeAllConnection() {
        this.safeRemoveAll();
    }

    public int getConnectionIndex(final String connName) {
        return this.connections.indexOf(connName);
    }

    public Connection get(final int index) {
        return (Connection) this.connections.get(index);
    }

    public Object clone() throws CloneNotSupportedException {
        final ConnectionConfig ret = (ConnectionConfig) super.clone();
        ret.connections = (ObjectMapConf<Map<String, Connection>>) this.connections.clone();
        return ret;
    }

    @Override
    public void safeRemoveAll() {
        // The keys are copied into an array first, so removing entries does not change the key set
        // being walked; each removal goes through the holder.
        final Object[] keySet = this.connections.get().keySet().toArray();
        for (int i = 0; i < keySet.length; ++i) {
            this.connections.remove(keySet[i]);
        }
    }

    static {
        ConnectionConfig.connectionConfig = null;
        ConnectionConfig.MAX_CONNECTION_COUNT = 1;
        ConnectionConfig.limitNeeded = false;
    }
}
