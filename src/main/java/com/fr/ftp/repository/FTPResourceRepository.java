/*
 * Serves a resource repository over FTP or SFTP by borrowing a FineFTP client from a per-instance
 * pool and passing the actual file work to FTPUtils. Each operation that touches the server
 * borrows through acquireClient, makes one FTPUtils call inside try, and hands the client back
 * through returnClient in finally, so a failed operation still frees its slot. The pool is built
 * in the constructor from FineFTPPoolConfig; once shutDown closes it, every borrow fails.
 */
package com.fr.ftp.repository;

import com.fr.ftp.FTPUtils;
import com.fr.ftp.client.FineFTP;
import com.fr.ftp.config.FTPConfig;
import com.fr.ftp.pool.FineFTPClientFactory;
import com.fr.ftp.pool.FineFTPPoolConfig;
import com.fr.ftp.pool.GenericFineFTPPool;
import com.fr.io.base.exception.ConnectionException;
import com.fr.io.repository.FineFileEntry;
import com.fr.io.repository.base.BaseResourceRepository;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.Filter;
import com.fr.third.org.apache.commons.pool2.ObjectPool;
import com.fr.workspace.resource.ResourceIOException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.NoSuchElementException;

public class FTPResourceRepository extends BaseResourceRepository {

    private static final String SEPARATOR = "/";

    /**
     * Owned by this repository alone; each FTPResourceRepository opens its own connections, up to
     * the configured maxTotal.
     */
    private final ObjectPool<FineFTP> CLIENT_POOL;

    private final FTPConfig CONFIG;

    public FTPResourceRepository(String repositoryId, String resourceName, FTPConfig config) {
        super(repositoryId, resourceName);
        // CONFIG below is the same object the factory holds, so both see the pass phrase as the
        // factory constructor rewrote it.
        FineFTPClientFactory factory = new FineFTPClientFactory(config);
        this.CLIENT_POOL = new GenericFineFTPPool(factory, FineFTPPoolConfig.getPoolConfig());
        this.CONFIG = config;
    }

    @Override
    public String getSeparator() {
        return SEPARATOR;
    }

    @Override
    public String getIdentity() {
        return "FTP";
    }

    /**
     * Maps pool2 borrow failures to runtime errors. IllegalStateException means shutDown closed
     * the pool. NoSuchElementException means no client could be had, for example when
     * blockWhenExhausted is off and every client is borrowed. Any other failure, such as a login
     * exception from makeObject, is logged and becomes a ConnectionException.
     */
    private FineFTP acquireClient() {
        try {
            return CLIENT_POOL.borrowObject();
        } catch (IllegalStateException e) {
            throw new RuntimeException("[Resource] ClientPool is closed!");
        } catch (NoSuchElementException e) {
            throw new RuntimeException("[Resource] No FineFTP available, clientPool is exhausted!");
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e, e.getMessage());
            throw new ConnectionException("[Resource] No FineFTP available, Please check configuration or network state!");
        }
    }

    /**
     * Handing back a client the pool does not count as borrowed makes returnObject throw; such
     * failures are only logged, so they do not replace the operation's own result or exception.
     */
    private void returnClient(FineFTP ftp) {
        try {
            CLIENT_POOL.returnObject(ftp);
        } catch (ConnectionException e) {
            throw e;
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage());
        }
    }

    /**
     * The borrow happens before try, so if acquireClient throws there is no client to return;
     * ConnectionException passes through unchanged, and other failures are wrapped in
     * ResourceIOException.
     */
    @Override
    public FineFileEntry getEntry(String path) {
        FineFTP ftp = acquireClient();
        try {
            return FTPUtils.getEntry(ftp, path);
        } catch (ConnectionException e) {
            throw e;
        } catch (Exception e) {
            throw new ResourceIOException(e);
        } finally {
            returnClient(ftp);
        }
    }

    @Override
    public FineFileEntry[] listEntry(String dir) {
        FineFTP ftp = acquireClient();
        try {
            return FTPUtils.lsEntries(ftp, dir);
        } catch (ConnectionException e) {
            throw e;
        } catch (Exception e) {
            throw new ResourceIOException(e);
        } finally {
            returnClient(ftp);
        }
    }

    @Override
    public InputStream read(String fileName) throws ResourceIOException {
        FineFTP ftp = acquireClient();
        try {
            return FTPUtils.read(ftp, fileName);
        } catch (ConnectionException e) {
            throw e;
        } catch (Exception e) {
            throw new ResourceIOException(e);
        } finally {
            returnClient(ftp);
        }
    }

    /**
     * Unlike getEntry, listEntry and read, this method lets exceptions from FTPUtils pass
     * unwrapped, and so does every later method that borrows a client.
     */
    @Override
    public String[] list(String dir, Filter<String> filter) {
        FineFTP ftp = acquireClient();
        try {
            return FTPUtils.list(ftp, dir, filter);
        } finally {
            returnClient(ftp);
        }
    }

    @Override
    public boolean delete(String fileName) {
        FineFTP ftp = acquireClient();
        try {
            return FTPUtils.delete(ftp, fileName);
        } finally {
            returnClient(ftp);
        }
    }

    @Override
    public boolean createFile(String fileName) throws ResourceIOException {
        FineFTP ftp = acquireClient();
        try {
            return FTPUtils.create(ftp, fileName);
        }finally {
            returnClient(ftp);
        }
    }

    @Override
    public void write(String fileName, InputStream ins) throws ResourceIOException {
        FineFTP ftp = acquireClient();
        try {
            FTPUtils.write(ftp, fileName, ins);
        } finally {
            returnClient(ftp);
        }
    }

    /**
     * Builds the URL from the configured protocol, host and port without contacting the server; if
     * the URL constructor rejects the protocol, for example one with no registered handler, the
     * error is logged and null is returned.
     */
    @Override
    public URL getResource(String fileName) {
        try {
            return new URL(CONFIG.getProtocol(), CONFIG.getHost(), CONFIG.getPort(), fileName);
        } catch (MalformedURLException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return null;
    }

    @Override
    public void write(String fileName, byte[] content) throws ResourceIOException {
        // Delegates to the stream overload, so only one client is borrowed.
        write(fileName, new ByteArrayInputStream(content));
    }

    @Override
    public boolean exist(String path) {
        FineFTP ftp = acquireClient();
        try {
            return FTPUtils.exist(ftp, path);
        } finally {
            returnClient(ftp);
        }
    }

    @Override
    public boolean createDirectory(String dir) {
        FineFTP ftp = acquireClient();
        try {
            return FTPUtils.createDirectory(ftp, dir);
        } finally {
            returnClient(ftp);
        }
    }

    @Override
    public boolean isDirectory(String path) {
        FineFTP ftp = acquireClient();
        try {
            return FTPUtils.isDirectory(ftp, path);
        } finally {
            returnClient(ftp);
        }
    }

    @Override
    public boolean rename(String oldName, String newName) throws ResourceIOException {
        FineFTP ftp = acquireClient();
        try {
            return FTPUtils.rename(ftp, oldName, newName);
        } finally {
            returnClient(ftp);
        }
    }

    @Override
    public void appendWrite(String fileName, InputStream ins) throws ResourceIOException {
        FineFTP ftp = acquireClient();
        try {
            FTPUtils.appendWrite(ftp, fileName, ins);
        } finally {
            returnClient(ftp);
        }
    }

    @Override
    public void appendWrite(String fileName, byte[] content) throws ResourceIOException {
        FineFTP ftp = acquireClient();
        try {
            FTPUtils.appendWrite(ftp, fileName, new ByteArrayInputStream(content));
        } finally {
            returnClient(ftp);
        }
    }

    @Override
    public long lastModified(String fileName) {
        FineFTP ftp = acquireClient();
        try {
            return FTPUtils.getModificationTime(ftp, fileName);
        } finally {
            returnClient(ftp);
        }
    }

    @Override
    public long length(String fileName) {
        FineFTP ftp = acquireClient();
        try {
            return FTPUtils.getLength(ftp, fileName);
        } finally {
            returnClient(ftp);
        }
    }

    /**
     * clear destroys the idle clients through destroyObject, logging each one out; close then
     * stops new borrows, so a later acquireClient fails with the closed-pool message.
     */
    @Override
    public void shutDown() {
        try {
            CLIENT_POOL.clear();
            CLIENT_POOL.close();
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage());
        }
    }
}
