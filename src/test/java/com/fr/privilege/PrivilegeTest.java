/*
 * Tests privilege decisions end to end, mostly through the public entry points the server uses.
 * Three tests start an embedded Jetty server on a loopback port whose one servlet calls the
 * privilege code and writes the answer, and the test reads the status or body back with
 * HttpURLConnection. Other tests fill TableDataConfig with small in-memory user and role tables
 * for the DAO provider, or start an in-memory LDAP directory for the LDAP provider stored in
 * PrivilegeConfig. Session tests go through PrivilegeInfoSessionMananger, either with real Jetty
 * sessions carried by a cookie or with proxy HttpSession objects that only answer getId.
 */
package com.fr.privilege;

import com.fr.general.FArray;
import com.fr.privilege.allocation.Allocation;
import com.fr.privilege.allocation.AuthorityAllocation;
import com.fr.privilege.authentication.UsernamePasswordAuthentication;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.privilege.filter.AuthorityControlFilter;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.privilege.providers.NoAuthenticationProvider;
import com.fr.privilege.providers.dao.DaoAuthenticationProvider;
import com.fr.privilege.providers.dao.MessageDigestPasswordValidator;
import com.fr.privilege.providers.ldap.LDAPAuthenticationProvider;
import com.fr.privilege.session.BasePrivilegeLoader;
import com.fr.privilege.session.PrivilegeInfoSessionMananger;
import com.fr.privilege.session.PrivilegeLoader;
import com.fr.stable.CommonCodeUtils;
import com.fr.config.InMemoryConfig;
import com.fr.data.impl.ArrayTableData;
import com.fr.file.TableDataConfig;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.Rule;
import org.junit.Test;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Privilege decisions: the template filter's vote answered on a real servlet response, and the
 * user-table provider checking digested passwords and granting roles, and the LDAP provider kept in
 * the privilege configuration.
 */
public class PrivilegeTest {

    /**
     * JUnit builds a new test instance for each test method, so every test gets its own
     * InMemoryConfig applied around it.
     */
    @Rule
    public final InMemoryConfig config = new InMemoryConfig();

    /**
     * Expects AuthorityControlFilter alone not to permit a request for the viewlet a.cpt, and the
     * refusing vote's own action to answer HTTP 403; the servlet prints granted only on a permit.
     */
    @Test
    public void filterWithoutPluginVoteRefusesWith403() throws Exception {
        // Port 0 lets the system pick a free port; the bound port is read back from the connector
        // once the server has started.
        Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
                PrivilegeVote vote = new AuthorityControlFilter().filter(req);
                if (vote.isPermitted()) {
                    resp.getWriter().print("granted");
                    return;
                }
                // The vote writes the refusal itself; its checked Exception is wrapped because
                // service may only throw IOException or ServletException.
                try {
                    vote.action(req, resp);
                } catch (Exception e) {
                    throw new IOException(e);
                }
            }
        }), "/*");
        server.setHandler(context);
        server.start();
        try {
            int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
            HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/view?viewlet=a.cpt").openConnection();
            // getResponseCode returns the status without throwing, whereas getInputStream would
            // throw on a 403.
            assertEquals(403, conn.getResponseCode());
            conn.disconnect();
        } finally {
            // Stopped in finally so the port and server threads are released even when the
            // assertion fails.
            server.stop();
        }
    }

    /**
     * Expects checkIsRoot to answer false for a request that carries no user name; the servlet
     * prints the boolean and the test compares its text.
     */
    @Test
    public void requestWithoutUserNameIsNotRoot() throws Exception {
        Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
                resp.getWriter().print(PrivilegeManager.checkIsRoot(req, resp));
            }
        }), "/*");
        server.setHandler(context);
        server.start();
        try {
            int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
            HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/view").openConnection();
            // The \A delimiter makes next() return the whole body as a single token.
            assertEquals("false", new java.util.Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A").next());
            conn.disconnect();
        } finally {
            server.stop();
        }
    }

    /**
     * Alice's row holds the lowercased result of md5Encode with an empty salt, so the provider
     * with the MD5 validator must digest the clear password s3cret to match, then mark the
     * authentication done and attach exactly her one role row as an Authority.
     */
    @Test
    public void userTableProviderChecksDigestAndGrantsRoles() throws Exception {
        // the user and role tables as server data sets: alice's row holds the MD5 of her password
        TableDataConfig tables = TableDataConfig.getInstance();
        tables.addTableData("users", new ArrayTableData(new String[]{"name", "pwd"},
                new Object[][]{{"alice", CommonCodeUtils.md5Encode("s3cret", "", "MD5").toLowerCase()}}));
        tables.addTableData("roles", new ArrayTableData(new String[]{"name", "role"}, new Object[][]{{"alice", "manager"}}));
        DaoAuthenticationProvider provider = new DaoAuthenticationProvider();
        // UserConfig and RoleConfig name the data set, then the user-name column and the password
        // or role column, matching the headers given to ArrayTableData above.
        provider.setUserConfig(new DaoAuthenticationProvider.UserConfig("users", "name", "pwd"));
        provider.setRoleConfig(new DaoAuthenticationProvider.RoleConfig("roles", "name", "role"));
        provider.setPasswordValidator(MessageDigestPasswordValidator.MD5_PASSWORD_VALIDATOR);

        // Kept in a variable so its state can be checked after authenticate has changed it.
        Authentication good = new UsernamePasswordAuthentication("alice", "s3cret");
        assertTrue(provider.authenticate(good));
        assertTrue(good.isAuthenticated());
        assertArrayEquals(new Object[]{new Authority("manager")}, good.getAuthorities());

        // A wrong password and an unknown user must both throw and leave the authentication
        // unmarked with no authorities.
        assertRefused(provider, new UsernamePasswordAuthentication("alice", "wrong"));
        assertRefused(provider, new UsernamePasswordAuthentication("bob", "s3cret"));
        tables.removeTableData("users");
        tables.removeTableData("roles");
    }

    /**
     * With a non-empty salt, here the user name alice, encodePassword must give the same string as
     * md5Encode given that salt.
     */
    @Test
    public void digestValidatorHashesWithAGivenSalt() {
        assertEquals(CommonCodeUtils.md5Encode("s3cret", "alice", "MD5"),
                MessageDigestPasswordValidator.MD5_PASSWORD_VALIDATOR.encodePassword("s3cret", "alice"));
    }

    /**
     * Cloning must give the copy its own data source privilege set: adding HR and removing FRDemo
     * on the copy leaves the original holding only FRDemo.
     */
    @Test
    public void clonedAllocationKeepsItsOwnDataSourcePrivileges() throws Exception {
        AuthorityAllocation original = new AuthorityAllocation(new Authority("sales"), new Allocation());
        original.getAllocation().addDSPrivilege("FRDemo");
        AuthorityAllocation copy = (AuthorityAllocation) original.clone();
        copy.getAllocation().addDSPrivilege("HR");
        copy.getAllocation().removeDSPrivilege("FRDemo");
        // Collections.singleton equals any Set with that one element, so this passes only if
        // getDSPrivilege returns a Set holding just FRDemo, whatever its class.
        assertEquals(Collections.singleton("FRDemo"), original.getAllocation().getDSPrivilege());
        assertEquals(Collections.singleton("HR"), copy.getAllocation().getDSPrivilege());
    }

    /**
     * Logs alice in on /login, then sends the session cookie to /who, which prints the user of the
     * loader held in the session, logs out on /logout and expects /who to answer nobody.
     */
    @Test
    public void loggedInSessionCarriesItsLoaderUntilLogout() throws Exception {
        Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
        // SESSIONS installs a session handler, so getSession creates a session tracked by a cookie
        // that later requests can send back.
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
                if (req.getPathInfo().equals("/login")) {
                    PrivilegeInfoSessionMananger.login(new BasePrivilegeLoader("alice", new FArray()), req.getSession(), resp);
                    return;
                }
                // The loader is read from the session attribute; null means no one is logged in on
                // this session.
                PrivilegeLoader loader = (PrivilegeLoader) req.getSession().getAttribute(PrivilegeInfoSessionMananger.FR_CURRENT_PRIVILEGE_LOADER);
                // Logout runs only when a loader exists, so /logout without a login falls through
                // and prints nobody.
                if (req.getPathInfo().equals("/logout") && loader != null) {
                    loader.logout(req.getSession(), resp);
                    return;
                }
                resp.getWriter().print(loader == null ? "nobody" : loader.getUserName());
            }
        }), "/*");
        server.setHandler(context);
        server.start();
        try {
            String base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
            HttpURLConnection login = (HttpURLConnection) new URL(base + "/login").openConnection();
            assertEquals(200, login.getResponseCode());
            // Keeps only the name=value pair before the first semicolon, dropping attributes such
            // as Path, so it can be sent back in a Cookie header.
            String cookie = login.getHeaderField("Set-Cookie").split(";")[0];
            assertEquals("alice", get(base + "/who", cookie));
            get(base + "/logout", cookie);
            assertEquals("nobody", get(base + "/who", cookie));
        } finally {
            server.stop();
        }
    }

    /**
     * Expects getSessionMap to hand back a copy: logging in a second session while iterating the
     * returned map must not disturb the iteration nor appear in it, while a fresh call does show
     * it.
     */
    @Test
    public void sessionMapIsACopyThatLoginsDuringItsIterationLeaveAlone() {
        // nanoTime makes the ids unique, so these entries cannot collide with sessions other tests
        // put in the static session map.
        HttpSession first = session("first" + System.nanoTime());
        HttpSession second = session("second" + System.nanoTime());
        // No HTTP exchange exists here, so a null response is passed and the test expects login to
        // accept it.
        PrivilegeInfoSessionMananger.login(new BasePrivilegeLoader("alice", new FArray()), first, null);
        try {
            Map<String, HttpSession> sessions = PrivilegeInfoSessionMananger.getSessionMap();
            // The map holds at least first, so the body runs and logs second in while the iterator
            // is open; later passes only repeat that login.
            for (String id : sessions.keySet()) {
                PrivilegeInfoSessionMananger.login(new BasePrivilegeLoader("bob", new FArray()), second, null);
            }
            assertFalse("the returned map shows a later login", sessions.containsKey(second.getId()));
            assertTrue(PrivilegeInfoSessionMananger.getSessionMap().containsKey(second.getId()));
        } finally {
            // Both sessions are logged out so the static map keeps neither for later tests.
            PrivilegeInfoSessionMananger.logout(first);
            PrivilegeInfoSessionMananger.logout(second);
        }
    }

    /**
     * The proxy answers getId with the given id and returns null for every other method, so
     * getAttribute yields null, and a method with a primitive return type would throw
     * NullPointerException.
     */
    private static HttpSession session(final String id) {
        return (HttpSession) Proxy.newProxyInstance(PrivilegeTest.class.getClassLoader(), new Class[]{HttpSession.class},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        return "getId".equals(method.getName()) ? id : null;
                    }
                });
    }

    /**
     * Fetches url with the cookie and returns the whole body, or an empty string when there is
     * none, since next() throws NoSuchElementException when no token exists.
     */
    private static String get(String url, String cookie) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestProperty("Cookie", cookie);
        java.util.Scanner body = new java.util.Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A");
        String text = body.hasNext() ? body.next() : "";
        conn.disconnect();
        return text;
    }

    /**
     * A user row with a null name and a role row with a null role must be passed over: alice still
     * logs in and gets only manager; no validator is set and the stored password is the clear
     * text, which the test expects to match.
     */
    @Test
    public void userTableProviderSkipsEmptyCells() throws Exception {
        TableDataConfig tables = TableDataConfig.getInstance();
        tables.addTableData("users", new ArrayTableData(new String[]{"name", "pwd"}, new Object[][]{{null, "x"}, {"alice", "s3cret"}}));
        tables.addTableData("roles", new ArrayTableData(new String[]{"name", "role"}, new Object[][]{{"alice", null}, {"alice", "manager"}}));
        DaoAuthenticationProvider provider = new DaoAuthenticationProvider();
        provider.setUserConfig(new DaoAuthenticationProvider.UserConfig("users", "name", "pwd"));
        provider.setRoleConfig(new DaoAuthenticationProvider.RoleConfig("roles", "name", "role"));

        Authentication good = new UsernamePasswordAuthentication("alice", "s3cret");
        assertTrue(provider.authenticate(good));
        assertArrayEquals(new Object[]{new Authority("manager")}, good.getAuthorities());
        tables.removeTableData("users");
        tables.removeTableData("roles");
    }

    /**
     * Runs an in-memory LDAP directory holding alice with two memberOf groups, stores an LDAP
     * provider in PrivilegeConfig and authenticates through the instance read back, then switches
     * the configuration to NoAuthenticationProvider.
     */
    @Test
    public void ldapProviderReadBackFromConfigLogsInWithGroupsAndSwitchesBack() throws Exception {
        InMemoryDirectoryServerConfig dirConfig = new InMemoryDirectoryServerConfig("dc=example,dc=com");
        // A null schema turns off schema checking, so the entries may use object classes and
        // attributes such as user and memberOf that a standard schema would reject.
        dirConfig.setSchema(null);
        // Port 0 picks a free loopback port, which getListenPort reports after startListening.
        dirConfig.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
        InMemoryDirectoryServer directory = new InMemoryDirectoryServer(dirConfig);
        directory.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
        // userPassword is the value a simple bind checks, and the two memberOf values carry the
        // sales and west names the test expects as authorities.
        directory.add("dn: uid=alice,dc=example,dc=com", "objectClass: user", "uid: alice", "userPassword: s3cret",
                "userPrincipalName: uid=alice,dc=example,dc=com",
                "memberOf: cn=sales,dc=example,dc=com", "memberOf: cn=west,dc=example,dc=com");
        directory.startListening();
        try {
            LDAPAuthenticationProvider ldap = new LDAPAuthenticationProvider();
            ldap.setUrl("ldap://127.0.0.1:" + directory.getListenPort());
            ldap.setSearchBase("dc=example,dc=com");
            // The principal uid=alice followed by this suffix spells uid=alice,dc=example,dc=com,
            // the entry's DN and the same value as its userPrincipalName.
            ldap.setPrincipalSuffix(",dc=example,dc=com");
            PrivilegeConfig.getInstance().setAuthenticationProvider(ldap);
            // Authenticating through the instance read back tests what the configuration keeps,
            // not the object that was set.
            AuthenticationProvider stored = PrivilegeConfig.getInstance().getAuthenticationProvider();

            Authentication good = new UsernamePasswordAuthentication("uid=alice", "s3cret");
            assertTrue(stored.authenticate(good));
            // assertArrayEquals compares in order: sales before west, the order of the memberOf
            // values.
            assertArrayEquals(new Object[]{new Authority("sales"), new Authority("west")}, good.getAuthorities());
            try {
                stored.authenticate(new UsernamePasswordAuthentication("uid=alice", "wrong"));
                // fail throws AssertionError, which is not an Exception, so an accepted wrong
                // password is not swallowed by the catch.
                fail("accepted a wrong password");
            } catch (Exception expected) {
                // refused
            }

            // the no-auth provider writes no element at all
            PrivilegeConfig.getInstance().setAuthenticationProvider(new NoAuthenticationProvider());
            assertTrue(PrivilegeConfig.getInstance().getAuthenticationProvider() instanceof NoAuthenticationProvider);
        } finally {
            // shutDown(true) closes the listener and any open client connections.
            directory.shutDown(true);
        }
    }

    /**
     * Expects authenticate to throw; fail's AssertionError escapes the catch, and the catch
     * further requires the authentication to stay unmarked with an empty authority array.
     */
    private static void assertRefused(DaoAuthenticationProvider provider, Authentication authentication) {
        try {
            provider.authenticate(authentication);
            fail("accepted " + authentication.getPrincipal() + "/" + authentication.getCredentials());
        } catch (Exception expected) {
            assertFalse(authentication.isAuthenticated());
            assertEquals(0, authentication.getAuthorities().length);
        }
    }
}
