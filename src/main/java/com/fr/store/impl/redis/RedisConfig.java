/*
 * Holds single-server Redis settings as a configuration obtained from ConfigContext: host, port,
 * an encrypted password, connection limit, key table prefix, an expiry-state removal interval and
 * a database index. Defaults come from the instance initializer, and clone duplicates every
 * holder.
 */
package com.fr.store.impl.redis;

import com.fr.config.ConfigContext;
import com.fr.config.DefaultConfiguration;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.security.SecurityToolbox;

public class RedisConfig extends DefaultConfiguration {
private static volatile RedisConfig instance=null;
private Conf<String> host;
private Conf<Integer> port;
private Conf<String> password;
private Conf<Integer> maxConnection;
private Conf<String> tableNamePrefix;
private Conf<Integer> expireStateRemoveInterval;
private Conf<Integer> database;

/**
 * Fetches the instance from ConfigContext on first use and reuses the cached one after that.
 */
public  static RedisConfig getInstance(){
    if(instance==null){
        instance=ConfigContext.getConfigInstance(RedisConfig.class);
    }
    return instance;
}

public String getHost(){
    return host.get();
}

public int getPort(){
    return port.get();
}

public void setHost(String host){
    this.host.set(host);
}

public void setPort(int port){
    this.port.set(port);
}


public void setPassword(String password){
    this.password.set(SecurityToolbox.encrypt(password));
}

/**
 * Stored values are encrypted by setPassword. An empty stored value is returned without
 * decrypting.
 */
public String getPassword(){
    String password=this.password.get();
    if("".equals(password)){
        return "";
    }
    return SecurityToolbox.decrypt(password);
}

public int getMaxConnection(){
    return maxConnection.get();
}

public void setMaxConnection(int maxConnection){
    this.maxConnection.set(maxConnection);
}

public String getTableNamePrefix(){
    return tableNamePrefix.get();
}

public void setTableNamePrefix(String tableNamePrefix){
    this.tableNamePrefix.set(tableNamePrefix);
}


public int getExpireStateRemoveInterval(){
    return expireStateRemoveInterval.get();
}

public void setExpireStateRemoveInterval(int expireStateRemoveInterval){
    this.expireStateRemoveInterval.set(expireStateRemoveInterval);
}

public int getDatabase(){
    return database.get();
}

public void setDatabase(int database){
    this.database.set(database);
}

@Override
public Object clone() throws CloneNotSupportedException{
    // Each of the seven holders is cloned so the copy does not share holder objects with this
    // instance. A new holder field must be added here too.
    RedisConfig redisConfig=(RedisConfig)super.clone();
    redisConfig.host=(Conf) host.clone();
    redisConfig.port=(Conf) port.clone();
    redisConfig.password=(Conf) password.clone();
    redisConfig.maxConnection=(Conf) maxConnection.clone();
    redisConfig.tableNamePrefix=(Conf) tableNamePrefix.clone();
    redisConfig.expireStateRemoveInterval=(Conf) expireStateRemoveInterval.clone();
    redisConfig.database=(Conf) database.clone();

    return redisConfig;
}

    {//初始化区域
        // Runs before any constructor body, so every holder exists before a getter can be called.
        // The defaults are localhost, port 6379, an empty password, 200 connections and database
        // 0.
        host = Holders.simple("localhost");
        port = Holders.simple(6379);
        password = Holders.simple("");
        maxConnection = Holders.simple(200);
        tableNamePrefix = Holders.simple("__fine_redis_key__");
        // 5 * 60 * 1000 evaluates to 300000.
        expireStateRemoveInterval = Holders.simple(5 * 60 * 1000);
        database = Holders.simple(0);
    }

}
