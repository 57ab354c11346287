/*
 * Connects to port 6674 on the host named by the first argument, or a fixed default, and echoes
 * each block it receives. A block is a number, a timestamp, a length and that many bytes, all
 * written back unchanged. A block number of zero or less ends the loop, and any IOException prints
 * its trace.
 */
package client.utility;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

public class NetworkTestClient {
  public static void main(String[] args) {
    try {
      // the first argument names the server
      Socket sock = new Socket(args.length > 0 ? args[0] : "10.1.1.1", 6674);
      System.out.println("connected");
      DataInputStream dis = new DataInputStream(sock.getInputStream());
      DataOutputStream dos = new DataOutputStream(sock.getOutputStream());
      int blockno;
      // echo every received block back to the sender
      while((blockno = dis.readInt()) > 0) {
        long time = dis.readLong();
        int length = dis.readInt();
        byte[] data = new byte[length];
        System.out.println("GOT: Block #" + blockno + " Time=" + time + " Length=" + length);
        // Blocks until all length bytes arrive.
        dis.readFully(data);
        dos.writeInt(blockno);
        dos.writeLong(time);
        dos.writeInt(length);
        dos.write(data);
        dos.flush();
      }
    } catch(IOException ioe) { ioe.printStackTrace(); }
  }
}
