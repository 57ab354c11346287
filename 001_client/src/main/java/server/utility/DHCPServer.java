/*
 * Answers DHCP discover and request broadcasts for a fixed list of hardware addresses, each bound
 * to one address in 10.1.1.x. The constructor loads the MAC table from a file. run then loops on
 * UDP port 67, parses each datagram with DHCPPacket, rewrites it in place through a responder and
 * broadcasts the result to port 68. Both responders read the shared table and are synchronized on
 * the server.
 */
package server.utility;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.HashMap;

public class DHCPServer extends Thread {

  public static final String VERSION="2.0.0001";

  private static byte[] BCADDR=new byte[] {-1,-1,-1,-1};
  
  /**
   * Two lowercase hex digits per byte, so {10,-1} gives "0aff"; this is also the key format of the
   * MAC table.
   */
  private String hexString(byte[] arr,int offset,int length) {
    if (arr==null) return "(NULL)";
    if (arr.length<offset+length) return "(INVALID)";
    String ret="";
    for(int i=0;i<length;i++) {
      int trl=arr[offset+i]; if (trl<0) trl=trl+256;
      if (trl<16) ret=ret+"0";
      ret=ret+Integer.toHexString(trl);
      }
    return ret;
    }
  
  /**
   * Key is the client's hardware address as 12 lowercase hex digits; value is the last octet of
   * its address.
   */
  HashMap tblMAC2IP=new HashMap();

  byte[] thisIP;
  
  private boolean isAddressOK(byte[] addrIP,byte[] addrMAC) {
    String strIP=hexString(addrIP,0,4);
    String strMAC=hexString(addrMAC,0,6);
    byte[] leased=getAssignedIP(addrMAC);
    if (leased==null) return false;
    String leasedIP=hexString(leased,0,4);
    // Compares requested and leased addresses through their hex strings; a MAC with no table entry
    // never passes.
    if (!strIP.equals(leasedIP)) return false;
    return true;
    }
  
  private byte[] getAssignedIP(byte[] addrMAC) {
    String strMAC=hexString(addrMAC,0,6);
    Integer lastNum=(Integer)tblMAC2IP.get(strMAC);
    if (lastNum==null) return null;
    byte[] ret=new byte[] {10,1,1,0};
    int iLN=lastNum.intValue();
    ret[3]=(byte)iLN;
    return ret;
    }
  
  public DHCPServer(byte[] thisIP) {
    this.thisIP=thisIP;
    try {
      // Each line is MAC hex, a tab, then a decimal octet; lines with no tab after the first
      // character are skipped, and an unreadable file or bad number ends the process.
      BufferedReader br=new BufferedReader(new FileReader("resource/DHCP-MAC.txt"));
      String s;
      while ((s=br.readLine())!=null) {
        int cut=s.indexOf("\t");
        if (cut>0)
          tblMAC2IP.put(s.substring(0,cut),new Integer(Integer.parseInt(s.substring(cut+1))));
        }
      br.close();
      } catch (Exception e) {System.out.println("couldn't start DHCP-Server (invalid info-file)!");e.printStackTrace();System.exit(1);}
    }
   
  private synchronized void respondToDiscover(DHCPPacket pack) {
    System.out.println("DHCP DISCOVER message from "+hexString(pack.chaddr,0,6));
    byte[] assIP=getAssignedIP(pack.chaddr);
    if (assIP==null) {
      System.out.println(" -> Not in list, rejecting...");
      return;
      } else System.out.println(" -> Assigning 10.1.1."+((Integer)tblMAC2IP.get(hexString(pack.chaddr,0,6))).intValue());
    pack.op=2;
    pack.hops=0;
    pack.secs=new byte[]{0,0};
    pack.ciaddr=new byte[]{0,0,0,0};
    pack.yiaddr=assIP;
    pack.siaddr=thisIP;
    pack.sname =new byte[64];
    pack.file  =new byte[128];
    pack.clearOptions();
    pack.setType(DHCPPacket.DHCPOFFER);

    pack.putOption(51,new byte[] {0,0,0,120});
    pack.putOption(54,thisIP);
    pack.putOption( 1,new byte[] {-1,-1,-1,0});
    pack.putOption( 3,new byte[] {10,1,1,1});
    pack.putOption( 6,new byte[] {10,1,1,1});
    pack.putOption(28,new byte[] {10,1,1,-1});
   
    }

  private synchronized void respondToRequest(DHCPPacket pack) {
    System.out.println("DHCP REQUEST message from "+hexString(pack.chaddr,0,6));
    // A renewing client names its address in ciaddr and sends no requested-address option.
    byte[] requested=(pack.getOption(50)!=null)?pack.getOption(50):pack.ciaddr;
    if (isAddressOK(requested,pack.chaddr)) {
      System.out.println(" -> requested IP OK, sending DHCP ACK");
      pack.op=2;
      pack.hops=0;
      pack.secs=new byte[]{0,0};
      pack.yiaddr=requested;
      pack.siaddr=thisIP;
      pack.sname =new byte[64];
      pack.file  =new byte[128];
      pack.clearOptions();
      pack.setType(DHCPPacket.DHCPACK);
      // The ack lease is 0x00020000, which is 131072 seconds.
      pack.putOption(51,new byte[] {0,2,0,0});
      pack.putOption(54,thisIP);
      pack.putOption( 1,new byte[] {-1,-1,-1,0});
      pack.putOption( 3,new byte[] {10,1,1,1});
      pack.putOption( 6,new byte[] {10,1,1,1});
      pack.putOption(28,new byte[] {10,1,1,-1});
      } else {
        System.out.println(" -> requested IP invalid, sending DHCP NACK");
        pack.op=2;
        pack.hops=0;
        pack.secs=new byte[]{0,0};
        pack.ciaddr=new byte[]{0,0,0,0};
        pack.yiaddr=new byte[]{0,0,0,0};
        pack.siaddr=new byte[]{0,0,0,0};
        pack.sname =new byte[64];
        pack.file  =new byte[128];
        pack.clearOptions();
        pack.setType(DHCPPacket.DHCPNACK);
        // The nack carries only the message type and the server identifier.
        pack.putOption(54,thisIP);
        }
    }
  
  
  public void run() {
    
    try {
      DatagramSocket dhcpRec=new DatagramSocket(67);
      dhcpRec.setBroadcast(true);
      
      byte[] buf=new byte[32000];
      DatagramPacket dhcpBlock=new DatagramPacket(buf,32000);
      // Per-datagram errors are printed and the loop keeps receiving; only a failure to open or
      // configure the socket ends run.
      while (true) { try {
        // receive shrinks the packet length to the size of the datagram, so the length is reset to
        // the full buffer before each call.
        dhcpBlock.setLength(buf.length);
        dhcpRec.receive(dhcpBlock);

        byte[] received=new byte[dhcpBlock.getLength()];
        System.arraycopy(buf,dhcpBlock.getOffset(),received,0,received.length);
        DHCPPacket dhcpPack=new DHCPPacket(received);
        // Packets that failed to parse get no reply.
        if (!dhcpPack.valid) continue;
        if (dhcpPack.getType()==DHCPPacket.DHCPDISCOVER) {
          respondToDiscover(dhcpPack);
          byte[] sendbuf=dhcpPack.getByteBlock();
          dhcpRec.send(new DatagramPacket(sendbuf,sendbuf.length,InetAddress.getByAddress(BCADDR),68));
          }
        // This check runs after any discover reply, which has rewritten the type to offer (2), so
        // one packet never gets both responses.
        if (dhcpPack.getType()==DHCPPacket.DHCPREQUEST) {
          respondToRequest(dhcpPack);
          byte[] sendbuf=dhcpPack.getByteBlock();
          dhcpRec.send(new DatagramPacket(sendbuf,sendbuf.length,InetAddress.getByAddress(BCADDR),68));
          }
        } catch (Exception e) {e.printStackTrace();}
        }
      } catch (IOException e) {e.printStackTrace();}
    
    }
  
  public static void main(String[] args) {
    new DHCPServer(new byte[] {10,1,1,1}).start();
    }
  
  }
