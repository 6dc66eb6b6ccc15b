package ixnolia;

/**
 * Settings shared by every agent; a user may change them before the agents start.
 */
public class Settings {

    // default waiting time of an agent, in ms
    public static int delay = 100;
    // pause between two live() calls and between two rounds of the message router, in ms
    public static int MinDelay = 10;
    // polling pause of waitForMessage() and waitUntilTaskComplete(), in ms
    public static int MaxDelay = 20;

    // default TCP port and host
    public static int port = 6789;
    /**
     * Like the fields above, static and mutable: a change made before the agents start reaches all
     * of them.
     */
    public static String host = "localhost";
}
