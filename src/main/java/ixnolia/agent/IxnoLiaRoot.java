/*
 * Runs an agent as a thread that calls active() once, live() repeatedly and end() when stopped. It
 * also acts as a local hub for a fixed array of manager threads. Messages reach it through
 * inQueue, which an optional TCP server thread fills, and leave through outQueue or through a
 * one-shot TCP client thread. An optional handler thread polls every manager's outQueue and routes
 * each message to manager inQueues by its header, or to this root's outQueue. Every slot of the
 * agents array must hold a manager before the broadcast, start, count and routing code runs, since
 * each of them indexes every slot up to agentCount.
 */
package ixnolia.agent;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import ixnolia.IxnoLiaAgentStatusMonitor;
import ixnolia.IxnoLiaEnviorment;
import ixnolia.Settings;
import ixnolia.message.IxnoLiaMessage;

/**
 * Subclasses supply active(), live() and end(). The helper threads are inner classes, so they read
 * and write this root's queues and agents array directly.
 */
public abstract class IxnoLiaRoot extends Thread{
    protected IxnoLiaAbstractAgent agent;
    protected int waitingTime;
    /**
     * Volatile so that setLive(false) or setAgentStatus(false) from another thread is seen by the
     * run loop, which then stops after the current live() call and runs end().
     */
    protected volatile boolean live;
    /**
     * Number of slots the loops over agents visit; the constructors and setNumberofClients keep it
     * equal to agents.length.
     */
    protected int agentCount;    
    /**
     * Slots start as null and must each be given a manager before any loop over them runs.
     */
    protected IxnoLiaManager[] agents;
    /**
     * Concurrent queues, because the TCP server and the message handler add to them from their own
     * threads while this thread polls.
     */
    public Queue<IxnoLiaMessage> inQueue = new ConcurrentLinkedQueue<IxnoLiaMessage>();
    /**
     * Receives the messages that the handler cannot route by header, and those passed to
     * addMessage.
     */
    public Queue<IxnoLiaMessage> outQueue = new ConcurrentLinkedQueue<IxnoLiaMessage>();
    public IxnoLiaMessageHandler meshandelr;
    public MaSMTTCPServer tcps;
    public MaSMTTCPClient tcpc;
    public IxnoLiaEnviorment env;
    public IxnoLiaAgentStatusMonitor monitor;
    protected boolean envAction;
    public boolean statusMonitor;
    
    public IxnoLiaRoot()
    {
        agent = new IxnoLiaAbstractAgent();
        waitingTime = Settings.delay;
        live = true;      
        // The no-argument form has room for exactly one manager.
        agents = new IxnoLiaManager[1];
        agentCount = 1;
        envAction = false;
        statusMonitor = false;

    }
    
    /**
     * Builds this root's own agent from abagent and sizes the agents array to clients, leaving
     * every slot null.
     */
    public IxnoLiaRoot(IxnoLiaAbstractAgent abagent,int waitingTime,int clients)
    {
        agent = new IxnoLiaAbstractAgent(abagent);
        live = true;
        this.waitingTime = waitingTime;
        agents = new IxnoLiaManager[clients];
        agentCount = clients;
        envAction = false;
        statusMonitor = false;

    }
    
    public IxnoLiaRoot(IxnoLiaAbstractAgent abagent,int clients)
    {
        agent = new IxnoLiaAbstractAgent(abagent);
        live = true;
        waitingTime = Settings.delay;
        agents = new IxnoLiaManager[clients];
        agentCount = clients;
        envAction = false;
        statusMonitor = false;

    }
    
    public IxnoLiaRoot(String gp,String role,int id,int clients)
    {
        agent = new IxnoLiaAbstractAgent(gp, role, id);
        live = true;
        waitingTime = Settings.delay;
        agents = new IxnoLiaManager[clients];
        agentCount = clients;
        envAction = false;
        statusMonitor = false;

    }
    public void setAgentGroup(String group)
    {
        this.agent.group = group;
    }
    
    public void setAgentRole(String role)
    {
        this.agent.role = role;
    }
    
    public void setWaitingTime(int waitingTime){
        
        this.waitingTime = waitingTime;
        
    }
    public void setId(int Id)
    {
        this.agent.id = Id;
    }

    public abstract void active();
    
    public abstract void live();
    
    public abstract void end();
    
    public void setLive(boolean live)
    {
        this.live = live;
    }
   
    /**
     * Replaces the array with a fresh one of null slots, so managers stored earlier are no longer
     * reachable from this root and must be set again.
     */
    public void setNumberofClients(int clients){
        agentCount = clients;
        agents = new IxnoLiaManager[agentCount];
    }
    
    /**
     * Non-blocking: returns the head of inQueue, or null when it is empty.
     */
    public IxnoLiaMessage getMessage()
    {
        
        
       IxnoLiaMessage mm = null;
       if(!inQueue.isEmpty())
        {
          mm = inQueue.poll();           
        }
        
        return mm;    
    }

    /**
     * Blocks the calling thread until inQueue has a message, checking once every Settings.MaxDelay
     * milliseconds through the sleeping wait(int) below rather than a monitor wait.
     */
    public IxnoLiaMessage waitForMessage()
    {
        
       IxnoLiaMessage m = null;
        boolean exit = false;
        while(!exit)
       {
        if(!inQueue.isEmpty())
        {
          m = inQueue.poll();  
          exit = true;
        }
        else
        {
          wait(Settings.MaxDelay);
        }   
       }
        return m;    
    }
    
    
    public void addMessage(IxnoLiaMessage mes)
    {
       this.outQueue.add(mes);    
    }

   

    /**
     * Returns the head of inQueue without removing it, or null when it is empty.
     */
    public IxnoLiaMessage peekMessage()
    {
       return inQueue.peek();      
    }
    
    public void setRole(String role)
    {
       this.agent.role = role;
    }
    
    public void setAgentStatus(boolean st)
    {
        this.live = st;
    }
    
    /**
     * Overloads the name wait with a plain sleep, so callers need not hold a lock; an interrupt is
     * printed and the method returns early.
     */
    public void wait(int ms){
    
      try{
                    Thread.sleep(ms);
                  } 
                  catch (InterruptedException ex)
                  {
                      System.out.println("ERROR:" + agent + ": " + ex);
                  }

    
    }

    /**
     * Loops until getWorkingAgentCount returns 0, sleeping Settings.MaxDelay between checks; it
     * does not return while any manager's mode stays non-zero.
     */
    public void waitUntilTaskComplete()
    {
       boolean exit = false;
        while(!exit)
       {
      int n = this.getWorkingAgentCount();
      if(n==0)
      {
          exit = true;
      }
      else
      {
      wait(Settings.MaxDelay);
      }
       }
    }    
    
    /**
     * Thread body: active() once, then live() followed by a Settings.MinDelay sleep for as long as
     * live is true, then end(). An interrupt during the sleep is printed and the loop goes on, so
     * an interrupt does not end it; clearing live does.
     */
    public void run()     
      {
          active();
          while(live)
          {
            try                 
            {
             live();
             Thread.sleep(Settings.MinDelay);
            } 
            catch (InterruptedException ex)
            {
              System.out.println("ERROR:" + agent + ": " + ex);
            }

          }
           end();
      }
  
     public String toString()
    {
        return "[" + agent + "]";
    }

     
     /**
      * Loads the environment from a file named after this root's agent string plus "_env.xml".
      * Call activeAgentStatusMonitor first if the activation line should appear in the monitor,
      * since the line is written only when statusMonitor is already set.
      */
     public void activeEnviormentActions()
     {
         this.env = new IxnoLiaEnviorment(""+ agent + "_env.xml");
         envAction = true;
         if(statusMonitor)
         {
             monitor.appendToTextArea("Enviorment Action........ [Active]");
         }
     }
     
     /**
      * Opens the status window labelled with the agent and sets statusMonitor, which
      * activeEnviormentActions checks before writing to monitor.
      */
     public void activeAgentStatusMonitor()
     {
         monitor = new IxnoLiaAgentStatusMonitor();
         monitor.addtoLable(""+ agent);
         monitor.setVisible(true);
         statusMonitor = true;
     }
   
     
     /**
      * Starts the routing thread; stopMessageParsing ends it, so that call is only valid after
      * this one.
      */
     public void activeMessageParsing()
     {
        this.meshandelr = new IxnoLiaMessageHandler();
        meshandelr.setMes_parser_live(true);
        meshandelr.start();
     }
     
     public void activeTCPServer(int p)
     {
        this.tcps = new MaSMTTCPServer(p);
        tcps.start();
     }
     public void activeTCPServer()
     {
        this.tcps = new MaSMTTCPServer();
        tcps.start();
     }    
     /**
      * Each call starts a new one-shot client thread that sends m to Settings.host on port p and
      * replaces the tcpc reference; earlier sends keep running on their own threads.
      */
     public void sendToTCPServer(IxnoLiaMessage m,int p)
     {
        this.tcpc = new MaSMTTCPClient(m,p);
        tcpc.start();
         
     }    
     public void sendToTCPServer(IxnoLiaMessage m)
     {
        this.tcpc = new MaSMTTCPClient(m);
        tcpc.start();
         
     } 
     
     public void activeTCPClient()
     {
        this.tcpc = new MaSMTTCPClient();
        tcpc.start();
     }    
      
     /**
      * Clears the flag the handler checks between passes, so routing stops after the pass in
      * progress and its sleep.
      */
     public void stopMessageParsing()
     {
       this.meshandelr.setMes_parser_live(false);
     }  
  
     /**
      * Adds the same message object to every manager's inQueue.
      */
     public void broadCastToClients(IxnoLiaMessage mes)
     {
        for(int i = 0; i < this.agentCount ; i++ )
        {
            this.agents[i].inQueue.add(mes);            
        }         
     }    
     
    public void activeAllClients() 
    {
     for(int i = 0; i < this.agentCount ; i++ )
        {
            this.agents[i].start();            
        }
    }
    
     /**
      * Sums each manager's mode field; waitUntilTaskComplete treats a total of 0 as every manager
      * idle. Example: modes 1, 0, 1 give 2.
      */
     public int getWorkingAgentCount()
     {
          
         int a = 0;
         
        for(int i = 0; i < this.agentCount ; i++ )
        {
            a += this.agents[i].mode;
         
        }
        
        return a;
         
     }
  
    /**
     * Delivers to every manager whose agent id equals the receiver's id, ignoring role and group.
     * With duplicate ids each match gets the same object; with no match the message goes nowhere.
     */
    public void sendToClient(IxnoLiaMessage mes)
    {
      for(int i = 0; i < this.agentCount ; i++ )
        { if(this.agents[i].agent.id == mes.receiver.getId())
            this.agents[i].inQueue.add(mes);            
        } 
    
    }


    class IxnoLiaMessageHandler extends Thread {

    public int waitingTime = Settings.delay;
    /**
     * Volatile because stopMessageParsing writes it from another thread.
     */
    public volatile boolean mes_parser_live;

    public void setMes_parser_live(boolean mes_parser_live) {
        this.mes_parser_live = mes_parser_live;
    }
    
    public IxnoLiaMessageHandler() {
    }

    /**
     * Each pass takes at most one message from each manager's outQueue, in index order, routes it
     * by header and then sleeps Settings.MinDelay. Role and group strings are compared with equals
     * and ids with ==, and the same message object is added to every matching inQueue.
     */
    @Override
    public void run() {
     
      System.out.println("[" + agent + "]\t\t\t[MP-OK]");
      while(this.mes_parser_live)
      {
          for(int i = 0; i < agentCount ; i++)
          {
              IxnoLiaMessage mes = agents[i].outQueue.poll();
              
              if(mes != null)
              {
                  // Example: manager 2 with role r, group g and id 5 sends a message whose sender
                  // is r/g/5. Every other manager gets it, including one that shares role r and
                  // group g but has another id.
                  if(mes.getHeader().equals("broadcasttomanagers"))
                    {
                          // deliver to every manager except the sender itself
                          for(int j = 0; j < agentCount ; j++)
                                  {          
                                     if((mes.sender.getRole().equals(agents[j].agent.role) &&
                                            mes.sender.getGroup().equals(agents[j].agent.group)) && 
                                            mes.sender.getId() == agents[j].agent.id)
                                            {
                           
                                            }
                                    else
                                      {
                                       agents[j].inQueue.add(mes);    
                                      }   
       
                                  } 
      
                      }                          
             else if(mes.getHeader().equals("localmanager"))
             {
                          // Requires both role and group to match the receiver's; id is not
                          // checked, so every manager in that role and group receives the message.
                          for(int j = 0; j < agentCount ; j++)
                                  {          
                                     if((mes.receiver.getRole().equals(agents[j].agent.role) &&
                                            mes.receiver.getGroup().equals(agents[j].agent.group)))
                                                 {
                                                 agents[j].inQueue.add(mes);   
                                                 }    
       
                                  } 
              }
             else if(mes.getHeader().equals("localmanagergroup"))
             {
                          // Group alone decides delivery.
                          for(int j = 0; j < agentCount ; j++)
                                  {          
                                     if(mes.receiver.getGroup().equals(agents[j].agent.group))
                                                 {
                                                 agents[j].inQueue.add(mes);   
                                                 }    
       
                                  }   
              }
       
             else if(mes.getHeader().equals("localmanagerrule"))
             {
                          // Role alone decides delivery.
                          for(int j = 0; j < agentCount ; j++)
                                  {          
                                     if(mes.receiver.getRole().equals(agents[j].agent.role))
                                                 {
                                                 agents[j].inQueue.add(mes);   
                                                 }    
                                  }                             
                                  
              }
              else if(mes.getHeader().equals("localmanagerruleorgroup"))
             { 
                  // Either match is enough. A manager matching both still gets the message once,
                  // since each index is visited once.
                  for(int j = 0; j < agentCount ; j++)
                        {          
                           if((mes.receiver.getRole().equals(agents[j].agent.role)) ||
                              mes.receiver.getGroup().equals(agents[j].agent.group))
                                    agents[j].inQueue.add(mes); 
                        }                             
                                  
             
             }
              else
             {
                  // Any other header, including "default", goes to this root's outQueue instead of
                  // to a manager.
                  outQueue.add(mes);
              }
          }
         
          }
            try                  
            {

             Thread.sleep(Settings.MinDelay);
            } 
            catch (InterruptedException ex)
            {
              System.out.println("ERROR:" + agent + ": " + ex);
            }

      }
    }
  
  }
  
  /**
   * Sends one message per thread: connects, writes the message as a single line of toIxnoLiaString
   * text, and closes the socket when run returns.
   */
  class MaSMTTCPClient extends Thread {

    public IxnoLiaMessage mes;
    public String host;
    public int port;

    public MaSMTTCPClient() {

        mes = new IxnoLiaMessage();
        port = Settings.port;
        host = Settings.host;
    }

    public MaSMTTCPClient(IxnoLiaMessage mes, String host, int port) {
        this.mes = mes;
        this.host = host;
        this.port = port;
    }

    
    public MaSMTTCPClient(IxnoLiaMessage mes, int port) 
    {

        this.mes = mes;
        this.host = Settings.host;
        this.port = port;
    }
    
    public MaSMTTCPClient(IxnoLiaMessage mes) 
    {

        this.mes = mes;
        this.host = Settings.host;
        this.port = Settings.port;
    }

    @Override
    public void run() 
    {
        try {

            System.out.println("[" + agent + "]\t\t\t[TCPC OK]" + host + ":" + port);
            try (Socket clientSocket = new Socket(host, port)) {
                DataOutputStream outToServer = new DataOutputStream(clientSocket.getOutputStream());
                String strmes = mes.toIxnoLiaString();
                // writeBytes emits one byte per char; the trailing newline lets the server's
                // readLine end the message.
                outToServer.writeBytes(strmes + '\n');
            }
        } catch (IOException ex) {
            // Connection or write failures are logged and the thread ends; the message is not
            // retried.
            Logger.getLogger(IxnoLiaRoot.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

  }
  
  /**
   * Listens on one port for as long as the thread runs; each connection carries one line, which
   * becomes one message on the root's inQueue.
   */
  class MaSMTTCPServer extends Thread {

    public int port;

    public MaSMTTCPServer(int port) {
        this.port = port;
    }

    public MaSMTTCPServer() {
        this.port = Settings.port;
    }

    @Override
    public void run() {
        try {
            // If binding fails, the outer catch prints the error and the thread ends without
            // serving.
            ServerSocket welcomeSocket = new ServerSocket(port);            
            System.out.println(agent +"\t\t[TCPS Active]");
            while (true) {
                // Connections are served one after another on this thread, and each is closed
                // after its first line is handled.
                Socket connectionSocket = welcomeSocket.accept();
                try (connectionSocket) {
                    BufferedReader inFromClient = new BufferedReader(
                            new InputStreamReader(connectionSocket.getInputStream()));
                    // Only the first line is read; anything after it on the same connection is
                    // ignored.
                    String clientSentence = inFromClient.readLine();
                    System.out.println(agent + "TCP Server (Received): " + clientSentence);
                    
                    if (clientSentence != null) {
                        IxnoLiaMessage m = new IxnoLiaMessage();
                        // toIxnoLiaMessage builds a fresh message, so the blank one only serves as
                        // the object the call is made on.
                        m = m.toIxnoLiaMessage(clientSentence);
                        inQueue.add(m);   
                        System.out.println("ADD to inQueue"+ m);
                    }
                } catch (IOException | RuntimeException ex) {
                    System.out.println("NET SEVER ERROR" + ex);
                }
                
           }
        } catch (IOException ex) {
            System.out.println("NET SEVER ERROR" + ex);
        }

    }
  
  }
   
}
