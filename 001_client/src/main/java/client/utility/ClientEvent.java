package client.utility;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.EventObject;

/**
 * An event object that is delivered by the MessageQueue.
 */
public class ClientEvent extends EventObject
{
   public static final String VERSION = "2.0.0001";

   byte sID;
   int mID;
   String retCode;
   byte[] data;
   boolean signed;
   boolean crypted;
   long tsSent;
   long tsRec;
   boolean init = false;

   public ClientEvent(Object source)
   {
      super(source);
   }

   public void setData(byte sID, int mID, String retCode, byte[] data, long tsSent, long tsRec, boolean signed, boolean crypted) {
     if (init) return;
     init = true;
     this.sID = sID;
     this.mID = mID;
     this.retCode = retCode;
     this.data = data;
     this.signed = signed;
     this.crypted = crypted;
     this.tsSent = tsSent;
     this.tsRec = tsRec;
   }

   /**
    * Returns the ClientEvent's data in form of a DataInputStream.
    * @return DataInputStream of the ClientEvent's data
    */
   public DataInputStream getData()
   {
      return new DataInputStream(new ByteArrayInputStream((data == null) ? new byte[0] : data));
   }

   /**
    * Returns the ClientEvent's data in form of a byte[].
    * @return the ClientEvent's data in form of a byte[]
    */
   public byte[] getRawData()
   {
      return data;
   }

   /**
    * Returns true is the event object is an error object (if the third
    * character of retCode is "!").
    *
    * @return true if error event
    */
   public boolean isError()
   {
      return retCode.substring(2, 3).equals("!");
   }
   
   /**
    * Returns the error message if the event object is an error object.
    *
    * @return error message or a placeholder text
    */
   public String getErrorMsg()
   {
      if (!isError())
         return "(this message is no error message!)";

      try {
         return getData().readUTF();
      } catch (Exception e) {
         return "(No error message)";
      }
   }

   /**
    * Returns true is the event object is a fatal error object (if retCode
    * starts with "!!!").
    *
    * @return true if fatal error event
    */
   public boolean isFatal()
   {
      return retCode.startsWith("!!!");
   }

   /**
     * True if the used command does not have data attached to it.
     * @return boolean
     */
   public boolean isEmpty() {
      return data == null || data.length == 0;
   }

   /**
    * Returns the originator service ID of this event object.
    */
   public byte getSID() {
     return sID;
   }

   /**
    * Returns the originator message ID of this event object.
    */
   public int getMID() {
     return mID;
   }

   /**
    * Returns the event's return code.
    *
    * @return event's return code
    */
   public String getRetCode()
   {
      return retCode;
   }

   /**
    * Whether the message was crypted.
    */
   public boolean isCrypted() {
     return crypted;
   }

   /**
    * Whether the message was signed.
    */
   public boolean isSigned() {
     return signed;
   }

   /**
    * The timestamp the message was sent.
    */
   public long getTsSent() {
     return tsSent;
   }

   /**
    * The timestamp the message was received.
    */
   public long getTsRec() {
     return tsRec;
   }


}
