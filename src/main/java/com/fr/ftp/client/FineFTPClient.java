/*
 * Implements the pooled connection over plain FTP with one commons-net FTPClient whose session
 * state every method shares, so login has to succeed before any other call. login connects, checks
 * the greeting, logs in, then sets binary type, local passive mode and hidden-file listing. stat
 * locates an entry by listing its parent and matching the name, and falls back to changing into
 * the path. Failed transfers are turned into IOExceptions, while delete, mkdir and rename pass the
 * server's boolean answer through.
 */
package com.fr.ftp.client;

import com.fr.ftp.config.FTPConfig;
import com.fr.io.repository.FineFileEntry;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StringUtils;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * FTP connection through commons-net: binary transfers in local passive mode, with the control
 * encoding of the configured charset.
 */
public class FineFTPClient implements FineFTP {

    /**
     * Standard FTP control port, used when the configured port is zero or negative.
     */
    private static final int DEFAULT_PORT = 21;

    /**
     * Connect timeout in milliseconds, i.e. 30 seconds.
     */
    private static final int CONNECT_TIMEOUT = 30 * 1000;

    private static final String SEPARATOR = "/";

    private final FTPConfig config;

    private final FTPClient client = new FTPClient();

    public FineFTPClient(FTPConfig config) {
        this.config = config;
    }

    @Override
    public boolean login() throws Exception {
        client.setControlEncoding(config.getCharset());
        client.setConnectTimeout(CONNECT_TIMEOUT);
        // Example: port 0 in the config connects to 21; port 2121 is used as given.
        int port = config.getPort() > 0 ? config.getPort() : DEFAULT_PORT;
        client.connect(config.getHost(), port);
        // connect succeeds at the socket level even when the server answers with a refusal, so the
        // greeting's reply code decides; the socket is closed before returning false so a failed
        // attempt leaves nothing open.
        if (!FTPReply.isPositiveCompletion(client.getReplyCode())) {
            FineLoggerFactory.getLogger().error("[Resource] FTP server {}:{} refused connection: {}", config.getHost(), port, client.getReplyString());
            client.disconnect();
            return false;
        }
        String password = config.getPassword();
        // A missing password is sent as an empty string.
        if (!client.login(config.getUsername(), password == null ? StringUtils.EMPTY : password)) {
            FineLoggerFactory.getLogger().error("[Resource] FTP login of {} failed: {}", config.getUsername(), client.getReplyString());
            client.disconnect();
            return false;
        }
        // Binary type keeps bytes unchanged on transfer; local passive mode makes this side open
        // the data connections.
        client.setFileType(FTP.BINARY_FILE_TYPE);
        client.enterLocalPassiveMode();
        // LIST -a: stat finds a file by listing its parent, so names starting with "." must show
        client.setListHiddenFiles(true);
        return true;
    }

    @Override
    public boolean isConnected() {
        if (!client.isConnected()) {
            return false;
        }
        try {
            // A NOOP round trip detects a control connection the server already dropped, which the
            // socket-level check can still report as open; any IOException counts as not
            // connected.
            return client.sendNoOp();
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void logout() throws Exception {
        // Sends QUIT only; disconnect still has to close the socket.
        client.logout();
    }

    @Override
    public void disconnect() throws Exception {
        // Guarded so disconnecting a never-connected or already closed client does nothing.
        if (client.isConnected()) {
            client.disconnect();
        }
    }

    @Override
    public FineFileEntry stat(String path) throws Exception {
        String p = normalize(path);
        // The root, "" and null are reported as a directory without asking the server; the entry
        // keeps the path exactly as given.
        if (SEPARATOR.equals(p) || p.isEmpty()) {
            FineFileEntry root = new FineFileEntry(path);
            root.setDirectory(true);
            return root;
        }
        int index = p.lastIndexOf('/');
        // Examples: "/a/b" gives parent "/a" and name "b"; "/a" gives "/" and "a"; "a" gives ""
        // and "a", and an empty parent lists the current working directory.
        String parent = index <= 0 ? (index == 0 ? SEPARATOR : StringUtils.EMPTY) : p.substring(0, index);
        String name = p.substring(index + 1);
        FTPFile[] files = parent.isEmpty() ? client.listFiles() : client.listFiles(parent);
        if (files != null) {
            for (FTPFile file : files) {
                // The returned entry carries the caller's path, not the normalized one.
                if (file != null && name.equals(file.getName())) {
                    return toEntry(path, file);
                }
            }
        }
        // some servers do not list hidden entries: a directory can still be entered
        if (isDirectory(p)) {
            FineFileEntry entry = new FineFileEntry(path);
            entry.setDirectory(true);
            return entry;
        }
        return null;
    }

    /**
     * Probes by changing into the path, then changes back to the previous working directory when
     * it is known, so later relative paths, such as stat's empty parent, still resolve from the
     * same place.
     */
    private boolean isDirectory(String path) throws IOException {
        String pwd = client.printWorkingDirectory();
        boolean changed = client.changeWorkingDirectory(path);
        if (changed && pwd != null) {
            client.changeWorkingDirectory(pwd);
        }
        return changed;
    }

    @Override
    public FineFileEntry[] listEntries(String dir) throws Exception {
        FTPFile[] files = client.listFiles(dir);
        List<FineFileEntry> entries = new ArrayList<FineFileEntry>();
        if (files != null) {
            for (FTPFile file : files) {
                // "." and ".." are dropped so callers that walk the tree, such as a recursive
                // delete, do not revisit the directory itself or its parent.
                if (file == null || ".".equals(file.getName()) || "..".equals(file.getName())) {
                    continue;
                }
                // Child paths are built from dir as given, e.g. "/x/" and "f" give "/x/f".
                entries.add(toEntry(join(dir, file.getName()), file));
            }
        }
        return entries.toArray(new FineFileEntry[0]);
    }

    @Override
    public byte[] retrieve(String path) throws Exception {
        // The whole file is buffered in memory before it is returned.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // commons-net reports a failed transfer by returning false; it becomes an IOException
        // carrying the server's reply text.
        if (!client.retrieveFile(path, out)) {
            throw new IOException("[Resource] FTP read " + path + " failed: " + client.getReplyString());
        }
        return out.toByteArray();
    }

    @Override
    public void store(String path, InputStream in) throws Exception {
        if (!client.storeFile(path, in)) {
            throw new IOException("[Resource] FTP write " + path + " failed: " + client.getReplyString());
        }
    }

    @Override
    public void append(String path, InputStream in) throws Exception {
        if (!client.appendFile(path, in)) {
            throw new IOException("[Resource] FTP append " + path + " failed: " + client.getReplyString());
        }
    }

    /**
     * The server's boolean answer is passed through, so here a refusal gives false instead of an
     * exception.
     */
    @Override
    public boolean deleteFile(String path) throws Exception {
        return client.deleteFile(path);
    }

    @Override
    public boolean removeDirectory(String path) throws Exception {
        return client.removeDirectory(path);
    }

    @Override
    public boolean makeDirectory(String path) throws Exception {
        return client.makeDirectory(path);
    }

    @Override
    public boolean rename(String from, String to) throws Exception {
        return client.rename(from, to);
    }

    private static FineFileEntry toEntry(String path, FTPFile file) {
        FineFileEntry entry = new FineFileEntry(path);
        entry.setName(file.getName());
        entry.setDirectory(file.isDirectory());
        // Directories get size 0 whatever the listing says; a listing without a timestamp leaves
        // the entry's default.
        entry.setSize(file.isDirectory() ? 0 : file.getSize());
        if (file.getTimestamp() != null) {
            entry.setTimestamp(file.getTimestamp().getTimeInMillis());
        }
        return entry;
    }

    /**
     * Maps null to "", backslashes to "/", and strips trailing slashes but keeps a lone root:
     * "a\b\" gives "a/b", "///" gives "/".
     */
    private static String normalize(String path) {
        String p = path == null ? StringUtils.EMPTY : path.replace('\\', '/');
        while (p.length() > 1 && p.endsWith(SEPARATOR)) {
            p = p.substring(0, p.length() - 1);
        }
        return p;
    }

    /**
     * An empty dir yields the bare name, so entries listed from the working directory keep
     * relative paths.
     */
    private static String join(String dir, String name) {
        String d = normalize(dir);
        if (d.isEmpty()) {
            return name;
        }
        return d.endsWith(SEPARATOR) ? d + name : d + SEPARATOR + name;
    }
}
