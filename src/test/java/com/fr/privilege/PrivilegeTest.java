package com.fr.privilege;

import com.fr.privilege.authentication.UsernamePasswordAuthentication;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.privilege.filter.AuthorityControlFilter;
import com.fr.privilege.providers.dao.DaoAuthenticationProvider;
import com.fr.privilege.providers.dao.MessageDigestPasswordValidator;
import com.fr.stable.CommonCodeUtils;
import com.fr.config.InMemoryConfig;
import com.fr.data.impl.ArrayTableData;
import com.fr.file.TableDataConfig;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.Rule;
import org.junit.Test;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Privilege decisions: the template filter's vote answered on a real servlet response, and the
 * user-table provider checking digested passwords and granting roles.
 */
public class PrivilegeTest {

    @Rule
    public final InMemoryConfig config = new InMemoryConfig();

    @Test
    public void filterWithoutPluginVoteRefusesWith403() throws Exception {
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
            assertEquals(403, conn.getResponseCode());
            conn.disconnect();
        } finally {
            server.stop();
        }
    }

    @Test
    public void userTableProviderChecksDigestAndGrantsRoles() throws Exception {
        // the user and role tables as server data sets: alice's row holds the MD5 of her password
        TableDataConfig tables = TableDataConfig.getInstance();
        tables.addTableData("users", new ArrayTableData(new String[]{"name", "pwd"},
                new Object[][]{{"alice", CommonCodeUtils.md5Encode("s3cret", "", "MD5").toLowerCase()}}));
        tables.addTableData("roles", new ArrayTableData(new String[]{"name", "role"}, new Object[][]{{"alice", "manager"}}));
        DaoAuthenticationProvider provider = new DaoAuthenticationProvider();
        provider.setUserConfig(new DaoAuthenticationProvider.UserConfig("users", "name", "pwd"));
        provider.setRoleConfig(new DaoAuthenticationProvider.RoleConfig("roles", "name", "role"));
        provider.setPasswordValidator(MessageDigestPasswordValidator.MD5_PASSWORD_VALIDATOR);

        Authentication good = new UsernamePasswordAuthentication("alice", "s3cret");
        assertTrue(provider.authenticate(good));
        assertTrue(good.isAuthenticated());
        assertArrayEquals(new Object[]{new Authority("manager")}, good.getAuthorities());

        assertRefused(provider, new UsernamePasswordAuthentication("alice", "wrong"));
        assertRefused(provider, new UsernamePasswordAuthentication("bob", "s3cret"));
        tables.removeTableData("users");
        tables.removeTableData("roles");
    }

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
