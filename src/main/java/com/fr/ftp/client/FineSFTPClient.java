/*
 * Implements the pooled connection over SFTP with JSch. login builds a session, adding the key
 * read from the resource repository when a pass phrase path is set, connects it, and then opens
 * and connects one sftp channel; every file method calls that channel, so login has to succeed
 * first. A missing path shows up as a null stat, other SFTP errors propagate as exceptions, and
 * the boolean operations return true because the channel reports failure only by throwing.
 */
package com.fr.ftp.client;

import com.fr.ftp.config.FTPConfig;
import com.fr.io.repository.FineFileEntry;
import com.fr.io.utils.ResourceIOUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * SFTP connection through JSch. Logs in with the password, or with the private key file named by
 * the pass phrase setting (the password then being tried as well).
 */
public class FineSFTPClient implements FineFTP {

    /**
     * Standard SSH port, used when the configured port is zero or negative.
     */
    private static final int DEFAULT_PORT = 22;

    /**
     * Timeout in milliseconds for both the session connect and the channel connect.
     */
    private static final int CONNECT_TIMEOUT = 30 * 1000;

    private static final String SEPARATOR = "/";

    private final FTPConfig config;

    /**
     * Null until login assigns it; disconnect and isConnected check for null.
     */
    private Session session;

    private ChannelSftp channel;

    public FineSFTPClient(FTPConfig config) {
        this.config = config;
    }

    @Override
    public boolean login() throws Exception {
        JSch jsch = new JSch();
        // The identity is added with no public key and no key pass phrase (the two nulls).
        if (StringUtils.isNotEmpty(config.getPassPhrase())) {
            // the key file is a resource (an attachment path such as assets/temp_attach/id), not a
            // path of the local file system: read it through the resource repository
            jsch.addIdentity(config.getPassPhrase(), ResourceIOUtils.readBytes(config.getPassPhrase()), null, null);
        }
        int port = config.getPort() > 0 ? config.getPort() : DEFAULT_PORT;
        session = jsch.getSession(config.getUsername(), config.getHost(), port);
        String password = config.getPassword();
        // An empty password is not set on the session.
        if (StringUtils.isNotEmpty(password)) {
            session.setPassword(password);
        }
        // the server's host key is not known beforehand: accept it
        session.setConfig("StrictHostKeyChecking", "no");
        try {
            // The session has to be connected before the sftp channel can be opened on it; a
            // failure in either step is logged and returns false after disconnect closes whatever
            // part was opened.
            session.connect(CONNECT_TIMEOUT);
            channel = (ChannelSftp) session.openChannel("sftp");
            channel.connect(CONNECT_TIMEOUT);
        } catch (JSchException e) {
            FineLoggerFactory.getLogger().error("[Resource] SFTP login to " + config.getHost() + ":" + port + " failed: " + e.getMessage(), e);
            disconnect();
            return false;
        }
        // A charset the channel rejects is only logged; the connection stays usable with the
        // channel's default file name encoding.
        try {
            channel.setFilenameEncoding(config.getCharset());
        } catch (SftpException e) {
            FineLoggerFactory.getLogger().warn("[Resource] SFTP charset {} not applied: {}", config.getCharset(), e.getMessage());
        }
        return true;
    }

    @Override
    public boolean isConnected() {
        // Null checks come first so a client that never logged in reports false instead of
        // throwing.
        return session != null && session.isConnected() && channel != null && channel.isConnected() && !channel.isClosed();
    }

    @Override
    public void logout() throws Exception {
        if (channel != null) {
            // exit closes only the channel; the session stays open until disconnect.
            channel.exit();
        }
    }

    @Override
    public void disconnect() throws Exception {
        // Null checks let this run after a partial login, as login's own failure path does.
        if (channel != null) {
            channel.disconnect();
        }
        if (session != null) {
            session.disconnect();
        }
    }

    @Override
    public FineFileEntry stat(String path) throws Exception {
        try {
            SftpATTRS attrs = channel.stat(path);
            FineFileEntry entry = new FineFileEntry(path);
            fill(entry, attrs);
            return entry;
        } catch (SftpException e) {
            // Only "no such file" means absent; permission and other errors propagate so callers
            // do not mistake them for a missing path.
            if (e.id == ChannelSftp.SSH_FX_NO_SUCH_FILE) {
                return null;
            }
            throw e;
        }
    }

    @Override
    public FineFileEntry[] listEntries(String dir) throws Exception {
        Vector<?> files = channel.ls(dir);
        List<FineFileEntry> entries = new ArrayList<FineFileEntry>();
        if (files != null) {
            for (Object o : files) {
                // ls returns a raw Vector whose elements are LsEntry objects.
                ChannelSftp.LsEntry file = (ChannelSftp.LsEntry) o;
                String name = file.getFilename();
                if (".".equals(name) || "..".equals(name)) {
                    continue;
                }
                // Child path from dir as given, e.g. "/x" and "f" give "/x/f".
                FineFileEntry entry = new FineFileEntry(join(dir, name));
                entry.setName(name);
                fill(entry, file.getAttrs());
                entries.add(entry);
            }
        }
        return entries.toArray(new FineFileEntry[0]);
    }

    @Override
    public byte[] retrieve(String path) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The whole file is buffered in memory before it is returned.
        channel.get(path, out);
        return out.toByteArray();
    }

    @Override
    public void store(String path, InputStream in) throws Exception {
        // OVERWRITE replaces any existing content.
        channel.put(in, path, ChannelSftp.OVERWRITE);
    }

    @Override
    public void append(String path, InputStream in) throws Exception {
        // APPEND adds to the end of the file.
        channel.put(in, path, ChannelSftp.APPEND);
    }

    @Override
    public boolean deleteFile(String path) throws Exception {
        // rm throws SftpException on failure, so reaching the return means success; the same holds
        // for rmdir, mkdir and rename below.
        channel.rm(path);
        return true;
    }

    @Override
    public boolean removeDirectory(String path) throws Exception {
        channel.rmdir(path);
        return true;
    }

    @Override
    public boolean makeDirectory(String path) throws Exception {
        channel.mkdir(path);
        return true;
    }

    @Override
    public boolean rename(String from, String to) throws Exception {
        channel.rename(from, to);
        return true;
    }

    /**
     * Null attributes leave the entry with its defaults.
     */
    private static void fill(FineFileEntry entry, SftpATTRS attrs) {
        if (attrs == null) {
            return;
        }
        entry.setDirectory(attrs.isDir());
        entry.setSize(attrs.isDir() ? 0 : attrs.getSize());
        // mtime is whole seconds held in an int; the long multiplier makes the product long, so
        // 2000000000 s becomes 2000000000000 ms without int overflow.
        entry.setTimestamp(attrs.getMTime() * 1000L);
    }

    /**
     * A null or empty dir yields the bare name; backslashes become "/".
     */
    private static String join(String dir, String name) {
        String d = dir == null ? StringUtils.EMPTY : dir.replace('\\', '/');
        if (d.isEmpty()) {
            return name;
        }
        return d.endsWith(SEPARATOR) ? d + name : d + SEPARATOR + name;
    }
}
