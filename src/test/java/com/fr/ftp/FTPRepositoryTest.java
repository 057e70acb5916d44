/*
 * Drives FTP and SFTP repositories against servers started inside the test. setUp makes a temp
 * directory whose "server-home/work" folder the servers expose, checks in a SimpleWork workspace,
 * and starts the module tree from a startup XML. Each test starts a server, builds an FTPConfig,
 * and gets a repository through offer, which verifies and then produces it. The tests check the
 * repository's own answers and also the files it left under home. tearDown shuts down the
 * repository and modules, stops the servers that ran, puts the previous workspace back by
 * reflection, and deletes the temp directory.
 */
package com.fr.ftp;

import com.fr.ftp.config.FTPConfig;
import com.fr.ftp.repository.FTPRepositoryFactory;
import com.fr.io.SyncModuleContext;
import com.fr.io.base.exception.RepositoryException;
import com.fr.io.base.layer.Component;
import com.fr.io.base.layer.ComponentsLauncher;
import com.fr.io.cache.config.CacheMode;
import com.fr.io.base.provider.RepositoryFactoryProvider;
import com.fr.io.context.ResourceModuleContext;
import com.fr.io.context.info.ProfileFactory;
import com.fr.io.repository.ResourceRepository;
import com.fr.io.utils.ResourceIOUtils;
import com.fr.module.Module;
import com.fr.module.engine.build.FineModuleParser;
import com.fr.stable.StableUtils;
import com.fr.workspace.WorkContext;
import com.fr.workspace.Workspace;
import com.fr.workspace.simple.SimpleWork;
import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.auth.password.PasswordAuthenticator;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.session.ServerSession;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * FTP and SFTP resource repositories as the resource module makes them for a profile of type
 * "FTP" (the registered FTPRepositoryFactory verifies the config, then produces the repository),
 * on an Apache FtpServer / Apache MINA SSHD server started here on a free loopback port. The
 * repository is driven with the full paths ResourceIOUtils hands it (work root "/work").
 */
public class FTPRepositoryTest {

    /**
     * The account the servers accept; configs built with another password must fail to log in.
     */
    private static final String USER = "fine";
    private static final String PASSWORD = "secret";
    /**
     * Repository name passed both to produce and to ProfileFactory.
     */
    private static final String REPO = "FTP_TEST";

    /**
     * Temp root holding the server home, the workspace "env" directory, the FTP user file and the
     * SSH host key.
     */
    private File dir;
    /**
     * Served directory: the FTP user's home and the SFTP virtual root, so the server path "/work"
     * is home/work.
     */
    private File home;
    /**
     * WorkContext's static "current" value from before setUp, restored in tearDown.
     */
    private Workspace oldWorkspace;
    private Module root;
    private FtpServer ftpServer;
    private SshServer sshServer;
    /**
     * Set by offer so tearDown can shut it down even when a test fails part way.
     */
    private ResourceRepository repository;

    @Before
    public void setUp() throws Exception {
        dir = Files.createTempDirectory("ftprepo").toFile();
        home = new File(dir, "server-home");
        // Made before any server starts, so "/work" already exists on the server side.
        new File(home, "work").mkdirs();
        // Read before checkIn replaces it; the field is static, so get takes null.
        oldWorkspace = (Workspace) field(WorkContext.class, "current").get(null);
        SimpleWork.checkIn(new File(dir, "env").getAbsolutePath());
        root = FineModuleParser.parse("/com/fr/io/resource-test-startup.xml");
        root.start();
    }

    @After
    public void tearDown() throws Exception {
        // The finally block runs even if shutDown or stop throws, so servers are always stopped
        // and the workspace is always restored.
        try {
            if (repository != null) {
                repository.shutDown();
            }
            root.stop();
        } finally {
            ResourceIOUtils.setIsolationMode(true);
            if (ftpServer != null) {
                ftpServer.stop();
            }
            if (sshServer != null) {
                // true asks MINA SSHD to stop immediately rather than gracefully.
                sshServer.stop(true);
            }
            SimpleWork.checkOut();
            // Written back after checkOut, so the workspace in place before setUp is the one that
            // stays.
            field(WorkContext.class, "current").set(null, oldWorkspace);
            StableUtils.deleteFile(dir);
        }
    }

    @Test
    public void ftpRepositoryWorksOnServerFiles() throws Exception {
        exerciseRepository(offer(config("FTP", startFtpServer(), PASSWORD)));
    }

    @Test
    public void pooledFtpConnectionIsRenewedAfterServerRestart() throws Exception {
        // The port is kept so the restarted server listens where the config points. Both servers
        // serve the same home, so a.cpt written through the first is on disk for the second.
        int port = startFtpServer();
        repository = offer(config("FTP", port, PASSWORD));
        repository.write("/work/a.cpt", "1".getBytes(StandardCharsets.UTF_8));
        ftpServer.stop();
        startFtpServer(port);
        // the idle pooled client lost its connection; borrowing must not hand it out
        assertArrayEquals("1".getBytes(StandardCharsets.UTF_8), repository.readFully("/work/a.cpt"));
    }

    @Test
    public void sftpRepositoryWorksOnServerFiles() throws Exception {
        exerciseRepository(offer(config("SFTP", startSftpServer(), PASSWORD)));
    }

    @Test
    public void sftpLogsInWithPrivateKeyKeptAsAttachment() throws Exception {
        // the key the platform keeps as an attachment: a file under assets/temp_attach of the
        // workspace, named by its id, which the config carries as pass phrase
        com.jcraft.jsch.KeyPair pair = com.jcraft.jsch.KeyPair.genKeyPair(new com.jcraft.jsch.JSch(), com.jcraft.jsch.KeyPair.RSA, 2048);
        // The private key is written in JSch's format into memory, then stored as the attachment
        // file named "sftp-key-1".
        java.io.ByteArrayOutputStream key = new java.io.ByteArrayOutputStream();
        pair.writePrivateKey(key);
        File attachments = new File(dir, "env/assets/temp_attach");
        attachments.mkdirs();
        Files.write(new File(attachments, "sftp-key-1").toPath(), key.toByteArray());
        // Public key blob kept for the server to compare against what the client offers.
        final byte[] publicKey = pair.getPublicKeyBlob();
        int port = startSftpServer();
        // Removing password login leaves public-key authentication as the only way in.
        sshServer.setPasswordAuthenticator(null);
        sshServer.setPublickeyAuthenticator(new org.apache.sshd.server.auth.pubkey.PublickeyAuthenticator() {
            @Override
            public boolean authenticate(String username, java.security.PublicKey candidate, ServerSession session) {
                // Re-encodes the offered key as a raw key blob, so it can be compared byte by byte
                // with the JSch blob for the expected user.
                org.apache.sshd.common.util.buffer.Buffer buffer = new org.apache.sshd.common.util.buffer.ByteArrayBuffer();
                buffer.putRawPublicKey(candidate);
                return USER.equals(username) && Arrays.equals(publicKey, buffer.getCompactData());
            }
        });
        // Empty password, so a successful write proves the login used the key.
        FTPConfig config = config("SFTP", port, "");
        config.setPassPhrase("sftp-key-1");
        try {
            // verifyConfig and produce each make a client factory of the same config
            repository = offer(config);
            repository.write("/work/k.txt", "key".getBytes(StandardCharsets.UTF_8));
            assertTrue(new File(home, "work/k.txt").isFile());
        } finally {
            // Removes the attachment by its id whether or not the test passed.
            com.fr.cache.AttachmentSource.removeAttachment("sftp-key-1");
        }
    }

    @Test
    public void wrongPasswordFailsVerification() throws Exception {
        RepositoryFactoryProvider<FTPConfig> factory = FTPRepositoryFactory.getInstance();
        // Wrong credentials make verifyConfig return false rather than throw, for both protocols.
        assertFalse(factory.verifyConfig(config("FTP", startFtpServer(), "wrong")));
        assertFalse(factory.verifyConfig(config("SFTP", startSftpServer(), "wrong")));
        // Same SFTP server with the right password passes, so the refusal above came from the
        // password and not from the server.
        assertTrue(factory.verifyConfig(config("SFTP", sshServer.getPort(), PASSWORD)));
    }

    @Test
    public void refusedSwitchLeavesStoredRepositoryAlone() throws Exception {
        // Current repository, name and work root are captured so each can be compared after the
        // refused switch.
        ResourceRepository before = ResourceModuleContext.getRealCurrentRepo();
        String name = ResourceModuleContext.getConfig().getRepositoryName();
        String workRoot = ResourceModuleContext.getConfig().getWorkRoot();
        try {
            // Applying a profile whose login fails must throw RepositoryException.
            ProfileFactory.create("FTP", REPO, "/work", config("FTP", startFtpServer(), "wrong")).install().apply();
            fail("switched to a profile that cannot log in");
        } catch (RepositoryException expected) {
        }
        assertSame(before, ResourceModuleContext.getRealCurrentRepo());
        assertEquals(name, ResourceModuleContext.getConfig().getRepositoryName());
        assertEquals(workRoot, ResourceModuleContext.getConfig().getWorkRoot());
    }

    @Test
    public void refusedSwitchKeepsCacheRunning() throws Exception {
        // With ACTIVE cache mode, getCurrentRepo returns the cached repository, asserted to be
        // named "ARCH_LOCAL_ENV_RTO".
        SyncModuleContext.setCacheMode(CacheMode.ACTIVE);
        ResourceRepository cached = ResourceModuleContext.getCurrentRepo();
        assertEquals("ARCH_LOCAL_ENV_RTO", cached.getRepoName());
        try {
            // freePort returns a port that was just released, so nothing answers there and the
            // connection fails.
            ProfileFactory.create("FTP", REPO, "/work", config("FTP", freePort(), PASSWORD)).install().apply();
            fail("switched to a profile where nothing listens");
        } catch (RepositoryException expected) {
        }
        // After the refusal the same cached instance is still current, and the launched components
        // are exactly ARCH and CACHE.
        assertSame(cached, ResourceModuleContext.getCurrentRepo());
        assertEquals(new HashSet<Component>(Arrays.asList(Component.ARCH, Component.CACHE)),
                new HashSet<Component>(ComponentsLauncher.collectComponents()));
    }

    /**
     * What InstalledComponent.offer does for a profile of type "FTP": verify, then produce.
     */
    private ResourceRepository offer(FTPConfig config) {
        // Asserting verifyConfig makes a bad config fail here rather than at a later read or
        // write; the result is stored in the field for tearDown.
        RepositoryFactoryProvider<FTPConfig> factory = FTPRepositoryFactory.getInstance();
        assertTrue(factory.verifyConfig(config));
        repository = factory.produce(REPO, "/work", config);
        return repository;
    }

    private void exerciseRepository(ResourceRepository repo) throws Exception {
        // Two Chinese characters in UTF-8 make the data 23 bytes (8 + 6 + 9), so the byte
        // comparisons and the length check below catch any change to the content.
        byte[] data = "<report>\u4e2d\u6587</report>".getBytes(StandardCharsets.UTF_8);
        repo.write("/work/reportlets/demo/a.cpt", data);
        File onServer = new File(home, "work/reportlets/demo/a.cpt");
        assertTrue(onServer.isFile());
        assertArrayEquals(data, Files.readAllBytes(onServer.toPath()));
        assertArrayEquals(data, repo.readFully("/work/reportlets/demo/a.cpt"));
        assertTrue(repo.exist("/work/reportlets/demo/a.cpt"));
        assertTrue(repo.isDirectory("/work/reportlets/demo"));
        assertFalse(repo.isDirectory("/work/reportlets/demo/a.cpt"));
        assertEquals(data.length, repo.length("/work/reportlets/demo/a.cpt"));
        assertEquals(Arrays.asList("a.cpt"), Arrays.asList(repo.list("/work/reportlets/demo")));
        // A missing file gives null from read instead of an exception.
        assertNull(repo.read("/work/reportlets/demo/none.cpt"));

        // a name outside ASCII goes through the configured charset
        assertTrue(repo.rename("/work/reportlets/demo/a.cpt", "/work/reportlets/other/\u62a5\u8868.cpt"));
        assertFalse(onServer.exists());
        assertTrue(new File(home, "work/reportlets/other/\u62a5\u8868.cpt").isFile());
        assertEquals(Arrays.asList("\u62a5\u8868.cpt"), Arrays.asList(repo.list("/work/reportlets/other")));
        assertFalse(repo.exist("/work/reportlets/demo/a.cpt"));

        // names with spaces, and names the server may hide from plain listings
        repo.write("/work/reportlets/my dir/a b.cpt", data);
        assertArrayEquals(data, repo.readFully("/work/reportlets/my dir/a b.cpt"));
        repo.write("/work/reportlets/.lock", data);
        assertTrue(repo.exist("/work/reportlets/.lock"));
        assertArrayEquals(data, repo.readFully("/work/reportlets/.lock"));

        // missing parents are made
        assertTrue(repo.createDirectory("/work/reportlets/x/y"));
        assertTrue(new File(home, "work/reportlets/x/y").isDirectory());
        // createFile also makes the missing parent "z", and the new file has length 0.
        assertTrue(repo.createFile("/work/reportlets/z/empty.cpt"));
        assertEquals(0, new File(home, "work/reportlets/z/empty.cpt").length());
        // createFile on a path that is already a directory returns false.
        assertFalse(repo.createFile("/work/reportlets/x"));
        // Writing "1" and then "22" must leave exactly "22"; appending would give "122", so write
        // replaces the whole content.
        repo.write("/work/reportlets/z/empty.cpt", "1".getBytes(StandardCharsets.UTF_8));
        repo.write("/work/reportlets/z/empty.cpt", "22".getBytes(StandardCharsets.UTF_8));
        assertArrayEquals("22".getBytes(StandardCharsets.UTF_8), repo.readFully("/work/reportlets/z/empty.cpt"));

        // a directory goes with everything in it
        assertTrue(repo.delete("/work/reportlets"));
        assertFalse(new File(home, "work/reportlets").exists());
        // A second delete of the removed tree returns false.
        assertFalse(repo.delete("/work/reportlets"));
    }

    /**
     * The UTF-8 charset is what carries the non-ASCII file names through to the server.
     */
    private static FTPConfig config(String protocol, int port, String password) {
        FTPConfig config = new FTPConfig();
        config.setProtocol(protocol);
        config.setHost("127.0.0.1");
        config.setPort(port);
        config.setUsername(USER);
        config.setPassword(password);
        config.setCharset("UTF-8");
        return config;
    }

    private int startFtpServer() throws Exception {
        return startFtpServer(freePort());
    }

    /**
     * Taking a fixed port lets the restart test bring a new server up where the old one listened.
     */
    private int startFtpServer(int port) throws Exception {
        FtpServerFactory serverFactory = new FtpServerFactory();
        ListenerFactory listenerFactory = new ListenerFactory();
        listenerFactory.setServerAddress("127.0.0.1");
        listenerFactory.setPort(port);
        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        // Passive data connections are both bound and advertised on loopback, so the client's data
        // channel reaches this server.
        data.setPassiveAddress("127.0.0.1");
        data.setPassiveExternalAddress("127.0.0.1");
        listenerFactory.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
        serverFactory.addListener("default", listenerFactory.createListener());
        PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
        // PropertiesUserManagerFactory needs a backing file; createNewFile only creates it when it
        // is missing, so a restart reuses it.
        File userFile = new File(dir, "ftp-users.properties");
        userFile.createNewFile();
        users.setFile(userFile);
        users.setPasswordEncryptor(new ClearTextPasswordEncryptor());
        UserManager userManager = users.createUserManager();
        BaseUser user = new BaseUser();
        user.setName(USER);
        user.setPassword(PASSWORD);
        // The home directory and WritePermission let the repository create, rename and delete
        // files under home.
        user.setHomeDirectory(home.getAbsolutePath());
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        userManager.save(user);
        serverFactory.setUserManager(userManager);
        // Replaces the field, so after a restart tearDown stops the newer server.
        ftpServer = serverFactory.createServer();
        ftpServer.start();
        return port;
    }

    private int startSftpServer() throws Exception {
        sshServer = SshServer.setUpDefaultServer();
        sshServer.setHost("127.0.0.1");
        // Port 0 lets the OS choose a free port, which getPort reports after start.
        sshServer.setPort(0);
        // The host key is generated into dir, so it is deleted with the temp directory.
        sshServer.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(new File(dir, "hostkey.ser").toPath()));
        sshServer.setPasswordAuthenticator(new PasswordAuthenticator() {
            @Override
            public boolean authenticate(String username, String password, ServerSession session) {
                return USER.equals(username) && PASSWORD.equals(password);
            }
        });
        sshServer.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        // Roots SFTP paths at home, the same layout the FTP user sees.
        sshServer.setFileSystemFactory(new VirtualFileSystemFactory(home.toPath()));
        sshServer.start();
        return sshServer.getPort();
    }

    private static int freePort() throws Exception {
        // Binds port 0 on loopback to get a port number from the OS, then closes the socket so
        // that port is unused when returned.
        ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
        try {
            return socket.getLocalPort();
        } finally {
            socket.close();
        }
    }

    /**
     * Opens a declared, possibly private field for reflection; used for WorkContext's static
     * "current".
     */
    private static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
