package com.fr.ftp.client;

import com.fr.io.repository.FineFileEntry;

import java.io.InputStream;

/**
 * A logged-in connection to an FTP or SFTP server, as pooled by the FTP resource repository.
 * Paths are server paths separated by "/".
 */
public interface FineFTP {

    /**
     * connects and logs in
     *
     * @return whether the login succeeded
     * @throws Exception if the server cannot be reached
     */
    boolean login() throws Exception;

    /**
     * whether the connection is still usable
     */
    boolean isConnected();

    /**
     * logs out, keeping the socket until disconnect
     */
    void logout() throws Exception;

    /**
     * closes the connection
     */
    void disconnect() throws Exception;

    /**
     * the file or directory at the path, or null if there is none
     */
    FineFileEntry stat(String path) throws Exception;

    /**
     * the files and directories in a directory ("." and ".." left out)
     */
    FineFileEntry[] listEntries(String dir) throws Exception;

    /**
     * the whole content of a file
     */
    byte[] retrieve(String path) throws Exception;

    /**
     * writes a file, replacing its content
     */
    void store(String path, InputStream in) throws Exception;

    /**
     * adds to the end of a file, creating it if missing
     */
    void append(String path, InputStream in) throws Exception;

    /**
     * deletes a file
     */
    boolean deleteFile(String path) throws Exception;

    /**
     * deletes an empty directory
     */
    boolean removeDirectory(String path) throws Exception;

    /**
     * creates one directory (its parent must exist)
     */
    boolean makeDirectory(String path) throws Exception;

    /**
     * renames or moves a file or directory
     */
    boolean rename(String from, String to) throws Exception;
}
