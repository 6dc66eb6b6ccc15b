/*
 * Runs JUnit 4 tests on a root and its managers: lifecycle hooks, waiting for managers to end,
 * direct delivery to clients, routing by header, the TCP server, the text form of messages,
 * loading the environment and the status monitor. Manager and Root are test subclasses that count
 * how often each hook runs. The hooks run on other threads, so the tests poll with waitFor rather
 * than asserting at once. The routing test posts every message through m[0] and checks what each
 * manager's getMessage returns.
 */
package ixnolia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.junit.Test;

import ixnolia.agent.IxnoLiaAbstractAgent;
import ixnolia.agent.IxnoLiaManager;
import ixnolia.agent.IxnoLiaRoot;
import ixnolia.message.IxnoLiaMessage;

public class IxnoLiaTest {

    static class Manager extends IxnoLiaManager {
        /**
         * These are volatile so the test thread, which polls them, sees counts written on the
         * agent's own thread.
         */
        volatile int lives, ends;
        int endPause;

        Manager(String group, String role, int id) {
            super(group, role, id);
        }

        public void active() { }
        public void live() { lives++; }
        public void end() { wait(endPause); ends++; }
    }

    static class Root extends IxnoLiaRoot {
        volatile int actives, lives, ends;

        Root(Manager... managers) {
            super("roots", "root", 0, managers.length);
            // Fills agents in the given order, so the manager at index i is the i-th argument.
            System.arraycopy(managers, 0, agents, 0, managers.length);
        }

        public void active() { actives++; }
        public void live() { lives++; }
        public void end() { ends++; }
    }

    /**
     * Polls up to 250 times, 20 ms apart (about 5 s), then asserts, so a condition that never
     * holds fails the test instead of hanging it.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++)
            Thread.sleep(20);
        assertTrue(done.getAsBoolean());
    }

    /**
     * Compares messages by their text form plus their type, not by reference, as a received
     * message is a different object.
     */
    static void assertSameFields(IxnoLiaMessage expected, IxnoLiaMessage actual) {
        assertEquals(expected.toString() + expected.getType(), actual.toString() + actual.getType());
    }

    /**
     * Sets all fields to distinct values so that a field lost in a round trip shows up in the
     * comparison.
     */
    static IxnoLiaMessage fullMessage() {
        return new IxnoLiaMessage(new IxnoLiaAbstractAgent("sg", "sr", 1), new IxnoLiaAbstractAgent("rg", "rr", 2),
                new IxnoLiaAbstractAgent("tg", "tr", 3), "hello", "meet at 10:30", "weather", "kind", "head", "c42", "d", "SI");
    }

    @Test(timeout = 10000)
    public void rootRunsActiveLiveAndEnd() throws Exception {
        // This root has no managers, so only its own hooks run. After three live calls it is
        // stopped, and active and end must each have run exactly once.
        Root root = new Root();
        root.start();
        waitFor(() -> root.lives >= 3);
        root.setLive(false);
        root.join(5000);
        assertFalse(root.isAlive());
        assertEquals(1, root.actives);
        assertEquals(1, root.ends);
    }

    @Test(timeout = 10000)
    public void waitUntilTaskCompleteWaitsForEveryManagersEnd() throws Exception {
        Manager a = new Manager("g", "r", 1), b = new Manager("g", "r", 2);
        // Each end() is given 200 ms, so waitUntilTaskComplete must block until both ends have
        // finished, not just until live stops.
        a.endPause = b.endPause = 200;
        Root root = new Root(a, b);
        root.activeAllClients();
        waitFor(() -> a.lives > 0 && b.lives > 0);
        assertEquals(2, root.getWorkingAgentCount());
        a.setLive(false);
        waitFor(() -> root.getWorkingAgentCount() == 1);
        b.setLive(false);
        root.waitUntilTaskComplete();
        assertEquals(1, a.ends);
        assertEquals(1, b.ends);
    }

    @Test
    public void rootHandsMessagesToItsClients() {
        Manager a = new Manager("g", "r", 1), b = new Manager("g", "r", 2);
        Root root = new Root(a, b);
        // Only the manager with id 2 matches the receiver, so a gets nothing. A broadcast then
        // hands the same object to both, and peekMessage leaves it in place.
        root.sendToClient(new IxnoLiaMessage(new IxnoLiaAbstractAgent("g", "r", 2), "task", "task"));
        assertNull(a.getMessage());
        assertEquals("task", b.getMessage().getMessage());

        IxnoLiaMessage all = new IxnoLiaMessage("default", "stop");
        root.broadCastToClients(all);
        assertSame(all, a.peekMessage());
        assertSame(all, a.getMessage());
        assertSame(all, b.getMessage());
        assertNull(a.getMessage());
    }

    @Test(timeout = 20000)
    public void routerHandsMessagesOnByHeader() throws Exception {
        Manager[] m = { new Manager("g1", "r1", 1), new Manager("g1", "r1", 2),
                        new Manager("g1", "r2", 3), new Manager("g2", "r1", 4) };
        Root root = new Root(m);
        root.activeMessageParsing();
        try {
            // Expected routes: broadcasttomanagers goes to all but the sender; localmanager goes
            // to the same group and role, sender included; localmanagergroup matches group only;
            // localmanagerrule matches role only; localmanagerruleorgroup matches either one; an
            // unknown header reaches no manager and ends up in the root's outQueue.
            route(root, m, "broadcasttomanagers", "g1", "r1", false, true, true, true);
            route(root, m, "localmanager", "g1", "r1", true, true, false, false);
            route(root, m, "localmanagergroup", "g1", "r9", true, true, true, false);
            route(root, m, "localmanagerrule", "g9", "r1", true, true, false, true);
            route(root, m, "localmanagerruleorgroup", "g2", "r2", false, false, true, true);
            route(root, m, "other", "g1", "r1", false, false, false, false);
            assertEquals("other", root.outQueue.poll().getHeader());
        } finally {
            root.stopMessageParsing();
        }
        // Gives the router time to end before the late post. After the stop, that post must stay
        // in m[0]'s outQueue and reach no one.
        Thread.sleep(100);
        m[0].addMessage(new IxnoLiaMessage("localmanagergroup", "late"));
        Thread.sleep(200);
        assertEquals(1, m[0].outQueue.size());
        for (Manager x : m)
            assertNull(x.getMessage());
    }

    // m[0] posts a message to group and role; each flag says whether that manager must get it
    static void route(Root root, Manager[] m, String header, String group, String role, boolean... gets)
            throws InterruptedException {
        // The receiver carries the target group and role; id 9 belongs to no manager.
        IxnoLiaMessage mes = new IxnoLiaMessage(new IxnoLiaAbstractAgent("g1", "r1", 1),
                new IxnoLiaAbstractAgent(group, role, 9), new IxnoLiaAbstractAgent(), header, "c", "text", header);
        m[0].addMessage(mes);
        // Waits until the router has taken the post from m[0], then waits for each expected
        // recipient, so slow delivery is not read as a miss.
        waitFor(() -> m[0].outQueue.isEmpty());
        for (int i = 0; i < m.length; i++) {
            int j = i;
            if (gets[i])
                waitFor(() -> m[j].peekMessage() == mes);
        }
        // getMessage also removes the message, which leaves every queue empty for the next route
        // call.
        for (int i = 0; i < m.length; i++)
            assertSame(header + " to manager " + (i + 1), gets[i] ? mes : null, m[i].getMessage());
    }

    @Test(timeout = 20000)
    public void tcpServerReceivesMessagesAndOutlivesABadLine() throws Exception {
        int port;
        // Binding port 0 and closing the socket at once yields a port that is free at that moment.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Root root = new Root();
        root.activeTCPServer(port);
        Socket bad = null;
        // Retries the connection because the server starts listening on another thread.
        for (int i = 0; i < 250 && bad == null; i++) {
            try {
                bad = new Socket("localhost", port);
            } catch (java.net.ConnectException ex) {
                Thread.sleep(20);
            }
        }
        // The si field is not a number. The server is expected to close this connection (read
        // gives -1) and still accept the well-formed message that follows.
        bad.getOutputStream().write("si:notanumber#\n".getBytes());
        bad.setSoTimeout(5000);
        assertEquals(-1, bad.getInputStream().read());
        bad.close();

        IxnoLiaMessage sent = fullMessage();
        root.sendToTCPServer(sent, port);
        waitFor(() -> !root.inQueue.isEmpty());
        IxnoLiaMessage got = root.getMessage();
        assertSameFields(sent, got);
        assertEquals("weather", got.getOntology());
    }

    @Test
    public void textFormGivesBackEveryField() {
        IxnoLiaMessage sent = fullMessage();
        assertSameFields(sent, new IxnoLiaMessage().toIxnoLiaMessage(sent.toIxnoLiaString()));
        // An hd field with no value is expected to come back as header "empty".
        assertEquals("empty", new IxnoLiaMessage().toIxnoLiaMessage("hd:#").getHeader());
    }

    @Test
    public void environmentComesFromTheAgentsFile() throws Exception {
        // The file is named after the root's identity, "root_roots_0", plus "_env.xml".
        File file = new File(new IxnoLiaAbstractAgent("roots", "root", 0) + "_env.xml");
        Properties values = new Properties();
        values.setProperty("weather", "rain");
        try (OutputStream out = new FileOutputStream(file)) {
            values.storeToXML(out, null);
        }
        Root root = new Root();
        try {
            root.activeEnviormentActions();
        } finally {
            file.delete();
        }
        assertEquals(values, root.env);

        // Once the file is deleted, loading again must leave env empty rather than keep the old
        // values.
        root.activeEnviormentActions();
        assertTrue(root.env.isEmpty());
    }

    @Test
    public void statusMonitorShowsTheAgentAndItsEnvironmentAction() {
        Root root = new Root();
        // The monitor is expected to be visible, labelled with the agent's name, and to log a line
        // for the environment action.
        root.activeAgentStatusMonitor();
        try {
            root.activeEnviormentActions();
            assertTrue(root.monitor.isVisible());
            assertEquals(new IxnoLiaAbstractAgent("roots", "root", 0).toString(), root.monitor.label.getText());
            assertTrue(root.monitor.textArea.getText().contains("Enviorment Action........ [Active]\n"));
        } finally {
            root.monitor.dispose();
        }
    }
}
