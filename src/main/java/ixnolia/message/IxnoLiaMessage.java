/*
 * Holds one agent message: sender, receiver and reply-to addresses plus string fields, each preset
 * to a fixed default by every constructor that does not take it. toIxnoLiaString writes the
 * message as '#'-ended key:value fields with two-letter keys, and toIxnoLiaMessage reads that form
 * back into a new message; together they carry messages across the TCP link. Constructors build
 * new address agents from the ones passed in, while the setters store the given reference.
 */
package ixnolia.message;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import ixnolia.agent.IxnoLiaAbstractAgent;

/**
 * A message exchanged between agents.
 */
public class IxnoLiaMessage{
    
    /**
     * Sender, receiver and reply-to addresses; the wire form carries each one's role, group and
     * id.
     */
    public IxnoLiaAbstractAgent sender;
    public IxnoLiaAbstractAgent receiver;
    public IxnoLiaAbstractAgent replyTo;
    public String content;
    public String message;
    /**
     * Header text that the root's message handler compares to pick a delivery rule; "default", set
     * by the no-argument constructor, matches none of them.
     */
    public String header;
    public String type;
    public String ontology;  
    
    public String conversationId;  
    public String data; 
    public String language;  
   
  
    /**
     * Sets only header and message; every other field takes the same defaults as the no-argument
     * constructor, with blank addresses.
     */
    public IxnoLiaMessage(String newheader,String newMessage)
    {
       sender = new IxnoLiaAbstractAgent();
       receiver = new IxnoLiaAbstractAgent();
       replyTo = new IxnoLiaAbstractAgent();
       message = newMessage;
       content = "empty";
       header =  newheader;
       type = "text";
       ontology = "none";
       conversationId = "0001";
       data = "none";
       language = "EN-16";  
    }
    
    public IxnoLiaMessage()
    {
       sender = new IxnoLiaAbstractAgent();
       receiver = new IxnoLiaAbstractAgent();
       replyTo = new IxnoLiaAbstractAgent();
       message = "empty";
       content = "empty";
       type = "text";
       header = "default";
       ontology = "none";
       conversationId = "0001";
       data = "none";
       language = "EN-16";            
    }
    
    /**
     * Builds new address agents from those of mes, while the string fields take the values of mes
     * directly.
     */
    public IxnoLiaMessage(IxnoLiaMessage mes)
    {
       sender = new IxnoLiaAbstractAgent(mes.sender);
       receiver = new IxnoLiaAbstractAgent(mes.receiver);
       replyTo = new IxnoLiaAbstractAgent(mes.replyTo);
       content = mes.content ;
       type = mes.type;
       header = mes.header;
       message = mes.message; 
       ontology = mes.ontology;
       conversationId = mes.conversationId;
       data = mes.data;
       language = mes.language;       
    }
    
    public IxnoLiaMessage(IxnoLiaAbstractAgent NewSender,IxnoLiaAbstractAgent NewReserver,
              IxnoLiaAbstractAgent NewReplyTo,String NewMessage,String cont,String type,String header)
    {
       sender = new IxnoLiaAbstractAgent(NewSender);
       receiver = new IxnoLiaAbstractAgent(NewReserver);
       replyTo = new IxnoLiaAbstractAgent(NewReplyTo);
       content = cont ;
       this.type = type;
       this.header = header;
       message = NewMessage; 
       ontology = "none";
       conversationId = "0001";
       data = "none";
       language = "EN-16";
    }
    
    public IxnoLiaMessage(IxnoLiaAbstractAgent NewReserver,String NewMessage,String NewContent,String type,String header)
    {
       sender = new IxnoLiaAbstractAgent();
       replyTo = new IxnoLiaAbstractAgent();
       receiver = new IxnoLiaAbstractAgent(NewReserver);
       message = NewMessage;
       content = NewContent;
       this.type = type;
       this.header = header;
       ontology = "none";
       conversationId = "0001";
       data = "none";
       language = "EN-16";
    }
    
    /**
     * Content is set to the literal "strmes" and type to "text"; sender and reply-to are blank
     * agents.
     */
    public IxnoLiaMessage(IxnoLiaAbstractAgent NewReserver,String NewMessage,String header)
    {
       sender = new IxnoLiaAbstractAgent();
       replyTo = new IxnoLiaAbstractAgent();
       receiver = new IxnoLiaAbstractAgent(NewReserver);
       message = NewMessage;
       content = "strmes";
       type = "text";
       this.header = header;
       ontology = "none";
       conversationId = "0001";
       data = "none";
       language = "EN-16";
    }
    
    public IxnoLiaMessage(IxnoLiaAbstractAgent NewSender,IxnoLiaAbstractAgent NewReserver,
              IxnoLiaAbstractAgent NewReplyTo,String NewMessage,String cont,String onto,String type,String header)
    {
       sender = new IxnoLiaAbstractAgent(NewSender);
       receiver = new IxnoLiaAbstractAgent(NewReserver);
       replyTo = new IxnoLiaAbstractAgent(NewReplyTo);
       content = cont ;
       this.type = type;
       this.header = header;
       message = NewMessage; 
       ontology = onto;
       conversationId = "0001";
       data = "none";
       language = "EN-16";
    }
    
    /**
     * The only constructor that sets every field from its arguments.
     */
    public IxnoLiaMessage(IxnoLiaAbstractAgent NewSender,IxnoLiaAbstractAgent NewReserver,
              IxnoLiaAbstractAgent NewReplyTo,String NewMessage,String cont,String onto,String type,String header,
              String conid,String data,String lan)
    {
       sender = new IxnoLiaAbstractAgent(NewSender);
       receiver = new IxnoLiaAbstractAgent(NewReserver);
       replyTo = new IxnoLiaAbstractAgent(NewReplyTo);
       content = cont ;
       this.type = type;
       this.header = header;
       message = NewMessage; 
       ontology = onto;
       conversationId = conid;
       this.data = data;
       language = lan;
    }
    
    public IxnoLiaAbstractAgent getReciver()
    {
       return this.receiver; 
    }
    
    public IxnoLiaAbstractAgent getReplyTo()
    {
        return this.replyTo;   
    }
    
    public IxnoLiaAbstractAgent getSender()
    {
        return this.sender;
    }
    
    public void setContent(String content)
    {
      this.content = content;
    }
    
    public void setMessage(String message)
    {
       this.message = message;
    }
    
    /**
     * setReciver and setReceiver both store the given agent itself, so later changes to that agent
     * show in this message.
     */
    public void setReciver(IxnoLiaAbstractAgent receiver)
    {
       this.receiver = receiver;
    }

    public void setReplyTo(IxnoLiaAbstractAgent replyTo)
    {
       this.replyTo = replyTo;
    }
    
    public void setSender(IxnoLiaAbstractAgent sender)
    {
       this.sender = sender;
    }
    
    public void setOntology(String ontology)
    {
        this.ontology = ontology;
    }
    
    public String getOntology()
    {
       return this.ontology;
    }
    
    public String getContent(){
     return content;   
    }

    public String getType() {
        return this.type;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }
    
   
    public void setType(String type) {
        this.type = type;
    }

    public String getConversationId() {
        return conversationId;
    }

    public String getData() {
        return data;
    }

    public String getLanguage() {
        return language;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    
    
    public void setReceiver(IxnoLiaAbstractAgent receiver) {
        this.receiver = receiver;
    }
    
    public String getMessage()
    {
        return message;
    }
    
    /**
     * Fields are written in a fixed order, each as key, colon, value and a closing '#'. Example: a
     * header of localmanager appears as "hd:localmanager#". A value containing '#' would be split
     * when read back, and a null value is written as the text null.
     */
    public String toIxnoLiaString()
    {
        
        String mstr = "sr:" + this.sender.getRole() +"#";
               mstr += "sg:" + this.sender.getGroup() +"#";
               mstr += "si:" + this.sender.getId() +"#";
               mstr += "rr:" + this.receiver.getRole() + "#";
               mstr += "rg:" + this.receiver.getGroup() +"#";
               mstr += "ri:" + this.receiver.getId() +"#";
               mstr += "tr:" + this.replyTo.getRole() + "#";
               mstr += "tg:" + this.replyTo.getGroup() + "#";
               mstr += "ti:" + this.replyTo.getId() + "#";
               mstr += "me:" + this.getMessage() + "#";
               mstr += "cn:" + this.getContent() + "#";
               mstr += "hd:" + this.getHeader() + "#";
               mstr += "tp:" + this.getType() + "#";
               mstr += "on:" + this.getOntology() + "#";
               mstr += "id:" + this.getConversationId() + "#";
               mstr += "dt:" + this.getData() + "#";
               mstr += "ln:" + this.getLanguage() + "#";         
    
        return mstr;
    
    }
    
    
    /**
     * Ignores this object's fields and returns a new message built from mstr. Fields absent from
     * mstr keep the no-argument defaults, and unknown keys are skipped. Example:
     * "hd:localmanager#me:a:b#" gives header localmanager and message a:b.
     */
    public IxnoLiaMessage toIxnoLiaMessage(String mstr)
    {
              
       IxnoLiaMessage m = new IxnoLiaMessage();
       // StringTokenizer drops empty tokens, so "##" yields no fields.
       StringTokenizer st = new StringTokenizer(mstr,"#");
       String key = "empty";
       String value;
      
       while(st.hasMoreTokens())
       {
           String tstr = st.nextToken();
           // The inner tokenizer finds the key and checks that something follows it; a field with
           // no colon, such as "hd", throws, and its value becomes "empty".
           StringTokenizer st2 = new StringTokenizer(tstr,":");
           try{
               key = st2.nextToken();
               value = st2.nextToken();
               // the token above only checks that a value is there; the value is all that follows the key's colon
               value = tstr.substring(tstr.indexOf(':') + 1);
              }
           catch(NoSuchElementException ex)
               {
                   System.out.println("[NO ELEMET]" + ex );
                  
                   value = "empty";
               }
           // Key matching is exact and case-sensitive.
           switch(key){
            case "sr": 
                         m.sender.setRole(value);
                         break;
            case "sg":
                         m.sender.setGroup(value);
                         break;
            case "si":
                         // Integer.parseInt throws NumberFormatException for a non-numeric id,
                         // including the "empty" fallback, and that exception leaves this method;
                         // the same holds for ri and ti.
                         m.sender.setId(Integer.parseInt(value));
                         break;
            case "rr": 
                         m.receiver.setRole(value);
                         break;
            case "rg":
                         m.receiver.setGroup(value);
                         break;
            case "ri":
                         m.receiver.setId(Integer.parseInt(value));
                         break;
            case "tr": 
                         m.replyTo.setRole(value);
                         break;
            case "tg":
                         m.replyTo.setGroup(value);
                         break;
            case "ti":
                         m.replyTo.setId(Integer.parseInt(value));
                         break;
            case "me":
                         m.setMessage(value);
                         break;
            case "cn":
                         m.setContent(value);
                         break;
            case "hd":
                         m.setHeader(value);
                         break;
            case "tp":
                         m.setType(value);
                         break;            
            case "on":
                         m.setOntology(value);
                         break;
            case "id":
                         m.setConversationId(value);
                         break;
            case "dt":
                         m.setData(value);
                         break;
            case "ln":
                         m.setLanguage(value);
                         break;               
            }
           
       }
       
        return m;
    }

    /**
     * Short form for logs, [sender] --- message --> [receiver], using each agent's toString.
     */
    public String print()
    {
        StringBuilder sb = new StringBuilder();
         sb.append("[").append(this.sender);
         sb.append("] --- ").append(this.message);
         sb.append(" --> [").append(this.receiver);
         sb.append("]");
         
        return sb.toString();
    }
    
    /**
     * Longer form listing every field except type; the empty parentheses after Message are part of
     * the literal.
     */
    @Override
    public String toString() {
        StringBuilder mBuilder = new StringBuilder();
        mBuilder.append("[Message(").append(") from ").append(this.sender).append( " - ");
        mBuilder.append("to ").append(this.receiver).append( " - ");
        mBuilder.append("message - ").append(this.message).append( " - ");
        mBuilder.append("replyTo ").append(this.replyTo).append( " - ");
        mBuilder.append("Ontology ").append(this.ontology).append( " - ");
        mBuilder.append("content ").append(this.content).append(" - ");
        mBuilder.append("header ").append(this.header).append(" - ");
        mBuilder.append("conid ").append(this.conversationId).append(" - ");
        mBuilder.append("data ").append(this.data).append(" - ");
        mBuilder.append("ln ").append(this.language).append("].");
        return mBuilder.toString();
    }
    
    
    
}
