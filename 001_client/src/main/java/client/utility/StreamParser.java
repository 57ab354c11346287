package client.utility;

import java.util.Vector;

import utility.DataIOStream;

/**
 * Parses the stream received from the server, raises events and passes them
 * via a MessageQueue to the client's listeners.
 */
public class StreamParser extends Thread
{
   public static final String VERSION = "2.0.0001";

   private DataIOStream ioStr;
   public WAM_Client client;

   static class DeliveryBoy extends Thread {
      private StreamParser parser;
      ClientEvent message;

      DeliveryBoy(StreamParser parser, ClientEvent message) {
        this.parser = parser; this.parser = parser; this.message = message;
      }

      public void run() {
        parser.client.fireClientListeners(message);
      }
   }

   static class MessageQueue extends Thread {
     private StreamParser parser;
     private Vector messages;

     MessageQueue(StreamParser parser) {
       this.parser = parser; this.parser = parser;
       messages = new Vector();
       start();
     }

     public void run() {
       while(true) {
         new DeliveryBoy(parser,getMessage()).start();
       }
     }
     
     synchronized ClientEvent getMessage() {
       while(messages.size() < 1)
         try { wait(); } catch (InterruptedException ie) { }
       ClientEvent ret = (ClientEvent)messages.firstElement();
       messages.removeElement(ret);
       return ret;
     }

     synchronized void addMessage(ClientEvent evnt) {
       messages.addElement(evnt);
       notifyAll();
     }
   }

   private boolean debug = false;
   public boolean errorexit = false;


   /**
    * Constructs a new StreamParser object given the stream and the
    * corresponding client.
    *
    * @param ioStr Input stream
    * @param client Corresponding client
    */
   public StreamParser(DataIOStream ioStr, WAM_Client client)
   {
      this.ioStr = ioStr;
      this.client = client;
   }

   /**
    * Returns a ClientEvent object of the next command-block if readable,
    * otherwise null.
    *
    * @return ClientEvent or null
    */
   private ClientEvent getRetBlock()
   {
      try {
       while (true) {
        boolean crypt = false;
        boolean signed = false;
        byte sID = ioStr.readByte("sid");
        long tsRec = client.getTime();
        long tsSent = ioStr.readLong("sentts");
        if(sID == 104) return null;
        ClientEvent evnt = new ClientEvent(this);
        try {
          int mID = ioStr.readInt("mid");
          String retType = ioStr.readUTF("retcode");
          if(retType.equals("CS-CONCLS"))
            return null;
          int msgLen = ioStr.readInt("datalength");
          byte[] data = null;
          if(msgLen > 0) {
            data = new byte[msgLen];
            ioStr.readFully(data,"data");
            signed = ioStr.readByte("signed") == 1 ? true : false;
            crypt = ioStr.readByte("crypted") == 1 ? true : false;
            if(crypt) data = client.blk_decrypt(data);
            if(data == null) throw new Exception("decryption failed");
            if(signed)
              data = client.blk_verify(data);
            if(data == null) throw new Exception("verification failed");
          }
          evnt.setData(sID,mID,retType,data,tsSent,tsRec,signed,crypt);
        } catch(Exception e) {
          // blocks that cannot be read, decrypted or verified are dropped
          e.printStackTrace();
          continue;
        }
        return evnt;
       }
      } catch(Exception e) {
        errorexit = true;
        return null;
      }
   }

   /**
    * Main parsing method which retrieves events and queues them for the
    * client's listeners.
    */
   public void run()
   {
      MessageQueue mqueue = new MessageQueue(this);
      ClientEvent evnt;
      while ((evnt = getRetBlock()) != null)
         mqueue.addMessage(evnt);
      ClientEvent exevnt = new ClientEvent(this);
      exevnt.setData((byte)0,0,(errorexit ? "#FAIL" : "#CLOSE"),null,0,0,false,false);
      client.fireClientListeners(exevnt);
   }
}
