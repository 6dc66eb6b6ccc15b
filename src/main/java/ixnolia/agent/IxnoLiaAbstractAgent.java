/*
 * Holds an agent's identity as three public, mutable fields that can be read or set directly or
 * through getters and setters. toString joins them into one name, which the tests use as a
 * file-name prefix and as the status-monitor label.
 */
package ixnolia.agent;

/**
 * The identity of an agent: its group, its role and its id.
 */
public class IxnoLiaAbstractAgent {

    public String group;
    public String role;
    public int id;

    public IxnoLiaAbstractAgent()
    {
        group = "none";
        role = "none";
        id = 0;
    }

    public IxnoLiaAbstractAgent(String group, String role, int id)
    {
        this.group = group;
        this.role = role;
        this.id = id;
    }

    public IxnoLiaAbstractAgent(IxnoLiaAbstractAgent agent)
    {
        group = agent.group;
        role = agent.role;
        id = agent.id;
    }

    public String getGroup() {
        return group;
    }

    public String getRole() {
        return role;
    }

    public int getId() {
        return id;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Puts role first, then group, then id, so group "g", role "r" and id 1 give "r_g_1".
     */
    @Override
    public String toString()
    {
        return role + "_" + group + "_" + id;
    }
}
