/*
 * Starts one cluster node and drives it from stdin: main checks in the workspace given as args[0],
 * parses and starts the module tree, prints a READY line, then reads one command per line and
 * prints one answer per line until "stop" or end of input, when it stops the tree and exits. Each
 * command is chosen by its first word and served by static program APIs. ClusterSettingActivator
 * reads the system properties sync.test.ports and sync.test.redis and writes the cluster and state
 * service settings into the program's configuration.
 */
package com.fr.io.sync;

import com.fr.cluster.ClusterBridge;
import com.fr.cluster.core.ClusterNode;
import com.fr.cluster.extension.ClusterExtensionLoader;
import com.fr.cluster.engine.base.FineClusterConfig;
import com.fr.cluster.engine.core.jchannel.JChannelFactory;
import com.fr.cluster.engine.core.jchannel.MachineMarker;
import com.fr.cluster.engine.core.jchannel.ProtocolStackType;
import com.fr.io.context.ResourceModuleContext;
import com.fr.io.utils.ResourceIOUtils;
import com.fr.module.Activator;
import com.fr.module.Module;
import com.fr.message.impl.BaseMessagePoolImpl;
import com.fr.module.engine.build.FineModuleParser;
import com.fr.stable.web.SessionProvider;
import com.fr.store.StateServerConfig;
import com.fr.store.impl.redis.RedisConfig;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.core.cluster.SessionClusterForward;
import com.fr.workspace.simple.SimpleWork;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * One cluster node in its own JVM, started the program's way from sync-node-startup.xml on the
 * workspace args[0]. It answers one line per command read from stdin and stops on "stop" or EOF.
 * Answers go to the real stdout prefixed with "@@", since logs share that stream.
 */
public class SyncNodeMain {

    public static void main(String[] args) throws Exception {
        // Captured before the module tree starts, so answers go to the stream this JVM began with,
        // whatever System.out is set to later.
        PrintStream out = System.out;
        // The workspace must be checked in before the module tree is parsed and started.
        SimpleWork.checkIn(args[0]);
        Module root = FineModuleParser.parse("/com/fr/io/sync/sync-node-startup.xml");
        root.start();
        // ClusterNodes.startNode waits up to 40 s for this line and requires it to begin with
        // "READY " once the "@@" is stripped.
        out.println("@@READY " + MachineMarker.currentID() + " " + ResourceModuleContext.getCurrentRepo().getRepoName());
        out.flush();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        // End of input stops the node just as "stop" does.
        while ((line = in.readLine()) != null && !"stop".equals(line)) {
            // The limit of 3 keeps spaces in the last field: "write a.cpt <r> x" gives "write",
            // "a.cpt" and "<r> x". A command missing its path throws, and the catch below turns
            // that into an ERR answer.
            String[] cmd = line.split(" ", 3);
            String answer;
            try {
                if ("write".equals(cmd[0])) {
                    ResourceIOUtils.write(cmd[1], cmd[2]);
                    answer = "OK";
                } else if ("read".equals(cmd[0])) {
                    // A file that does not exist answers "NONE" rather than an error.
                    byte[] data = ResourceIOUtils.exist(cmd[1]) ? ResourceIOUtils.readBytes(cmd[1]) : null;
                    answer = data == null ? "NONE" : new String(data, StandardCharsets.UTF_8);
                } else if ("delete".equals(cmd[0])) {
                    answer = String.valueOf(ResourceIOUtils.delete(cmd[1]));
                } else if ("view".equals(cmd[0])) {
                    // Two counts, cluster members and then FILE_SYNC channel members: with two
                    // nodes joined the answer is "2 2".
                    answer = ClusterBridge.getView().listMemberNodesIds().size() + " "
                            + JChannelFactory.getChannel(ProtocolStackType.FILE_SYNC).getView().size();
                    // Any second word, as in "view x", adds the CORE and MEMBER channel views and
                    // the node list for diagnosis.
                    if (cmd.length > 1) {
                        answer += " core=" + JChannelFactory.getChannel(ProtocolStackType.CORE).getView()
                                + " member=" + JChannelFactory.getChannel(ProtocolStackType.MEMBER).getView()
                                + " nodes=" + ClusterBridge.getView().listNodes();
                    }
                } else if ("master".equals(cmd[0])) {
                    ClusterNode master = ClusterExtensionLoader.getInstance().getMasterExtension().getMasterNode();
                    answer = master == null ? "NONE" : master.getID();
                } else if ("session".equals(cmd[0])) {
                    // a session made on this node, as the report engine makes one
                    final String id = cmd[1];
                    // Only getSessionID is answered, with the id from the command; every other
                    // method returns null.
                    SessionProvider session = (SessionProvider) Proxy.newProxyInstance(SyncNodeMain.class.getClassLoader(),
                            new Class[]{SessionProvider.class}, new InvocationHandler() {
                                @Override
                                public Object invoke(Object proxy, Method method, Object[] args) {
                                    return "getSessionID".equals(method.getName()) ? id : null;
                                }
                            });
                    answer = SessionPoolManager.addSessionID(session);
                } else if ("forward".equals(cmd[0])) {
                    answer = String.valueOf(SessionClusterForward.getInstance().getTargetNodeID(cmd[1]));
                } else if ("pool".equals(cmd[0])) {
                    // the messages the node's monitors have put into its message pool
                    StringBuilder messages = new StringBuilder();
                    // Drains the pool, joining each message's content with ';'; an empty pool
                    // answers the empty string.
                    while (BaseMessagePoolImpl.getInstance().size() > 0) {
                        messages.append(BaseMessagePoolImpl.getInstance().popMessage().getContent()).append(';');
                    }
                    answer = messages.toString();
                } else {
                    answer = "UNKNOWN";
                }
            } catch (Throwable e) {
                // Any failure becomes an answer, so the caller still gets exactly one line per
                // command and the loop goes on.
                answer = "ERR " + e;
            }
            out.println("@@" + answer);
            out.flush();
        }
        root.stop();
        // Ends the JVM even if threads are still running after the tree stops.
        System.exit(0);
    }

    /**
     * Sets cluster mode, the channel start ports (system property sync.test.ports,
     * "name=port,...") and the state service in FineDB, as an administrator does before the state
     * service and cluster modules start.
     */
    public static class ClusterSettingActivator extends Activator {

        @Override
        public void start() {
            Map<String, Integer> ports = new HashMap<String, Integer>();
            // The property must be set; "core=5000,member=5001" gives the map {core=5000,
            // member=5001}, and a pair without "=" throws.
            for (String pair : System.getProperty("sync.test.ports").split(",")) {
                String[] kv = pair.split("=");
                ports.put(kv[0], Integer.valueOf(kv[1]));
            }
            FineClusterConfig.getInstance().setStartPorts(ports);
            FineClusterConfig.getInstance().setCluster(true);
            // with sync.test.redis (a port), the state service on that redis-server on loopback
            String redis = System.getProperty("sync.test.redis");
            // Without sync.test.redis the state service settings are left as they are.
            if (redis != null) {
                RedisConfig.getInstance().setHost("127.0.0.1");
                RedisConfig.getInstance().setPort(Integer.parseInt(redis));
                StateServerConfig.getInstance().setType("redis");
                StateServerConfig.getInstance().setShareMode(true);
            }
        }

        @Override
        public void stop() {
        }
    }
}
