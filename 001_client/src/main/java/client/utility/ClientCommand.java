package client.utility;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Builds a command block out of lines and primitive values.
 */
public class ClientCommand {
   public static final String VERSION = "2.0.0001";

   ByteArrayOutputStream byteBuf;
   DataOutputStream command;

   private ClientCommand()
   {
      this.byteBuf = new ByteArrayOutputStream();
      this.command = new DataOutputStream(byteBuf);
   }
   
   /**
    * Creates a new ClientCommand object.
    *
    * @return ClientCommand object
    */
   public static ClientCommand begin()
   {
      return new ClientCommand();
   }

   /**
    * Returns the command's byte[]
    * @return the byte[] of the command
    */
   public byte[] getData()
   {
      return byteBuf.toByteArray();
   }

   /**
    * Adds a line that will be sent to the server.
    *
    * @param line Line to be send
    * @return ClientCommand to add more lines
    */
   public ClientCommand addline(String line)
   {
      try {
         command.writeUTF(line);
      } catch (IOException ioe) {

      }

      return this;
   }

   /**
    * Adds lines that will be sent to the server.
    *
    * @param lines String array to be send
    * @return ClientCommand to add more lines
    */
   public ClientCommand addline(String[] lines)
   {
      for (int i = 0; i < lines.length; i++) {
         try {
           command.writeUTF(lines[i]);
         } catch (IOException ioe) {

         }
      }

      return this;
   }

   /**
    * Adds a line that will be sent to the server.
    *
    * @param line Line to be send
    * @return ClientCommand to add more lines
    */
   public ClientCommand addLine(String line)
   {
      return addline(line);
   }

   /**
    * Adds lines that will be sent to the server.
    *
    * @param lines String array to be send
    * @return ClientCommand to add more lines
    */
   public ClientCommand addLine(String[] lines)
   {
      return addline(lines);
   }

   /**
    * Adds a boolean to the command.
    * @param data boolean
    * @return ClientCommand 
    */
   public ClientCommand addBoolean(boolean data)
   {
      try {
         command.writeBoolean(data);
      } catch (IOException ioe) {

      }
      return this;
   }

   /**
    * Adds a byte to the command.
    * @param data byte
    * @return ClientCommand 
    */
   public ClientCommand addByte(byte data)
   {
      try {
         command.writeByte(data);
      } catch (IOException ioe) {

      }
      return this;
   }

   /**
    * Adds a char to the command.
    * @param data char
    * @return ClientCommand 
    */
   public ClientCommand addChar(char data)
   {
      try {
         command.writeChar(data);
      } catch (IOException ioe) {

      }
      return this;
   }

   /**
    * Adds a double to the command.
    * @param data double
    * @return ClientCommand 
    */
   public ClientCommand addDouble(double data)
   {
      try {
         command.writeDouble(data);
      } catch (IOException ioe) {

      }
      return this;
   }

   /**
    * Adds a float to the command.
    * @param data float
    * @return ClientCommand 
    */
   public ClientCommand addFloat(float data)
   {
      try {
         command.writeFloat(data);
      } catch (IOException ioe) {

      }
      return this;
   }

   /**
    * Adds an int to the command.
    * @param data int
    * @return ClientCommand 
    */
   public ClientCommand addInt(int data)
   {
      try {
         command.writeInt(data);
      } catch (IOException ioe) {

      }
      return this;
   }

   /**
    * Adds a long to the command.
    * @param data long
    * @return ClientCommand 
    */
   public ClientCommand addLong(long data)
   {
      try {
         command.writeLong(data);
      } catch (IOException ioe) {

      }
      return this;
   }

   /**
    * Adds a short to the command.
    * @param data short
    * @return ClientCommand 
    */
   public ClientCommand addShort(short data)
   {
      try {
         command.writeShort(data);
      } catch (IOException ioe) {

      }
      return this;
   }

   /**
    * Adds a byte to the command.
    * @param data byte
    * @return ClientCommand 
    */
   public ClientCommand addByte(int data)
   {
      try {
         command.writeByte((byte) data);
      } catch (IOException ioe) {

      }
      return this;
   }

   /**
    * Adds a short to the command.
    * @param data short
    * @return ClientCommand 
    */
   public ClientCommand addShort(int data)
   {
      try {
         command.writeShort((short) data);
      } catch (IOException ioe) {

      }
      return this;
   }

   /**
    * Adds a byte buffer to the command.
    * @param data byte[]
    * @return ClientCommand 
    */
   public ClientCommand addBinary(byte[] data)
   {
      try {
         command.write(data, 0, data.length);
      } catch (IOException ioe) {

      }
      return this;
   }

   /**
    * Adds a String as byte buffer to the command.
    * @param text String
    * @return ClientCommand
    */
   public ClientCommand addBinaryText(String text)
   {
      try {
         command.writeBytes(text);
      } catch (IOException ioe) {

      }
      return this;
   }

}
