package ixnolia.agent;

/**
 * A client agent of a root: users subclass it with their own active, live and end.
 * It posts with addMessage() and reads with getMessage() or waitForMessage().
 */
public abstract class IxnoLiaManager extends IxnoLiaRoot {

    // 1 until the run of this manager has ended, then 0
    public volatile int mode = 1;

    public IxnoLiaManager(String group, String role, int id)
    {
        super(group, role, id, 0);
    }

    @Override
    public void run()
    {
        super.run();
        // Set only after the inherited run, end() included, has returned, so 0 means this manager
        // is fully done.
        mode = 0;
    }
}
