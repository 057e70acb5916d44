/*
 * Creates, checks and closes pooled FineFTP connections for a commons-pool2 pool, each one built
 * from the single FTPConfig given to the constructor. The pool calls makeObject to get a logged-in
 * client, validateObject when a test is configured, and destroyObject to log out and disconnect.
 * FTPRepositoryFactory.verifyConfig also calls makeObject and destroyObject directly for a one-off
 * login test.
 */
package com.fr.ftp.pool;

import com.fr.cache.AttachmentSource;
import com.fr.ftp.client.FineFTP;
import com.fr.ftp.client.FineFTPClient;
import com.fr.ftp.client.FineSFTPClient;
import com.fr.ftp.config.FTPConfig;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;
import com.fr.third.org.apache.commons.pool2.PooledObject;
import com.fr.third.org.apache.commons.pool2.PooledObjectFactory;
import com.fr.third.org.apache.commons.pool2.impl.DefaultPooledObject;

public class FineFTPClientFactory implements PooledObjectFactory<FineFTP> {
    private FTPConfig config;

    public FineFTPClientFactory(FTPConfig config) {
        this.config = config;
        // The constructor rewrites the passed config in place, so the caller's FTPConfig
        // afterwards holds the attachment path rather than the original pass phrase value. A path
        // names no attachment, so a config rewritten before (verifyConfig, then produce) is kept.
        if (StringUtils.isNotEmpty(config.getPassPhrase()) && AttachmentSource.getAttachment(config.getPassPhrase()) != null) {
            this.config.setPassPhrase(AttachmentSource.getAttachment(config.getPassPhrase()).getPath());
        }
    }

    @Override
    public PooledObject<FineFTP> makeObject() throws Exception {
        FineFTP client;
        // The protocol match ignores case, so "ftp" and "Sftp" both select a client; any other
        // value fails before a connection is attempted.
        if (StringUtils.equalsIgnoreCase(config.getProtocol(), "FTP")) {
            client = new FineFTPClient(config);
        } else if (StringUtils.equalsIgnoreCase(config.getProtocol(), "SFTP")) {
            client = new FineSFTPClient(config);
        } else {
            throw new UnsupportedOperationException("[Resource] Only FTP & SFTP are provided for ftp connection!");
        }
        // A failed login throws instead of returning, so the pool only ever holds clients that
        // logged in; the borrower receives this exception.
        if (client.login()) {
            return new DefaultPooledObject<FineFTP>(client);
        }else {
            throw new Exception("[Resource] " + client.getClass().getName() + " login failed!");
        }
    }

    @Override
    public void destroyObject(PooledObject<FineFTP> p) throws Exception {
        FineFTP ftp = p.getObject();
        if (ftp == null) {
            return;
        }
        try {
            // Logout is tried only on a live connection, and disconnect runs in finally so the
            // connection is closed even when logout throws.
            if (ftp.isConnected()) {
                ftp.logout();
            }
        } finally {
            ftp.disconnect();
        }
    }

    @Override
    public boolean validateObject(PooledObject<FineFTP> p) {
        FineFTP ftp = p.getObject();
        // Under the default testOnBorrow this runs on each borrow; a false result or an exception
        // makes the pool destroy this client instead of handing it out.
        try {
            return ftp != null && ftp.isConnected();
        } catch (Exception e) {
            FineLoggerFactory.getLogger().warn(e.getMessage(), e);
            return false;
        }
    }

    @Override
    public void activateObject(PooledObject<FineFTP> p) throws Exception {
    }

    @Override
    public void passivateObject(PooledObject<FineFTP> p) throws Exception {
    }
}
