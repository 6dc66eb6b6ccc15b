package ixnolia.example;

import ixnolia.agent.IxnoLiaAbstractAgent;
import ixnolia.agent.IxnoLiaManager;
import ixnolia.agent.IxnoLiaRoot;
import ixnolia.message.IxnoLiaMessage;

/**
 * An example: a root with three managers, two of group "workers" and role "worker",
 * the third of group "watchers" and role "watcher".
 */
public class IxnoLiaExample extends IxnoLiaRoot {

    public IxnoLiaExample()
    {
        super("example", "root", 0, 3);
        agents[0] = new Worker("workers", "worker", 1);
        agents[1] = new Worker("workers", "worker", 2);
        agents[2] = new Worker("watchers", "watcher", 3);
    }

    public void active()
    {
        // Routing starts before the managers so their first posts are handed on; the task then
        // reaches worker 1 alone, matched by group, role and id.
        activeMessageParsing();
        activeAllClients();
        activeTCPServer();
        sendToClient(new IxnoLiaMessage(new IxnoLiaAbstractAgent("workers", "worker", 1), "task", "task"));
    }

    public void live()
    {
        // the first manager reports with a header of its own, which the router hands to this root
        IxnoLiaMessage report = outQueue.poll();
        // live() is called again after MinDelay, so with no report yet it simply returns.
        if (report == null)
            return;
        System.out.println(this + " got " + report.getHeader() + ": " + report.print());

        // This root's own TCP server puts the message into its inbox, where waitForMessage picks
        // it up.
        sendToTCPServer(new IxnoLiaMessage(agent, "hello over TCP", "tcp"));
        System.out.println(this + " got over TCP: " + waitForMessage().print());

        // The managers are stopped and all their ends awaited before the router and this root's
        // loop stop.
        broadCastToClients(new IxnoLiaMessage("default", "stop"));
        waitUntilTaskComplete();
        stopMessageParsing();
        setLive(false);
    }

    public void end()
    {
        System.out.println(this + " end");
    }

    public static void main(String[] args) throws InterruptedException
    {
        IxnoLiaExample root = new IxnoLiaExample();
        root.start();
        root.join();
        // the TCP server thread never ends by itself
        System.exit(0);
    }

    static class Worker extends IxnoLiaManager {

        Worker(String group, String role, int id)
        {
            super(group, role, id);
        }

        public void active()
        {
            System.out.println(this + " started");
        }

        public void live()
        {
            IxnoLiaMessage m = waitForMessage();
            // the router hands a localmanager post back to its sender too
            if (m.getSender().getId() == agent.id)
                return;
            System.out.println(this + " got " + m.getHeader() + ": " + m.print());
            if (m.getMessage().equals("task")) {
                // localmanager reaches the same group and role, sender included;
                // broadcasttomanagers reaches every other manager; report matches no rule and goes
                // to the root.
                addMessage(new IxnoLiaMessage(agent, agent, agent, "hello workers", "none", "text", "localmanager"));
                addMessage(new IxnoLiaMessage(agent, agent, agent, "hello managers", "none", "text", "broadcasttomanagers"));
                addMessage(new IxnoLiaMessage(agent, agent, agent, "task done", "none", "text", "report"));
            } else if (m.getMessage().equals("stop")) {
                setLive(false);
            }
        }

        public void end()
        {
            System.out.println(this + " end");
        }
    }
}
