/*
 * Parses and rebuilds DHCP messages as byte arrays. The constructor decodes the fixed 236-byte
 * BOOTP header into fields, checks the four-byte magic cookie and reads the options into a map
 * keyed by option code. Any parse error is printed and leaves valid false. Callers then read or
 * rewrite the fields and options and call getByteBlock to serialize the packet again, with option
 * 53 holding the message type.
 */
package server.utility;

import java.util.HashMap;
import java.util.Iterator;

/**
 * <p>Description: basic interpreter-class for DHCP packets</p> 
 */
public class DHCPPacket {

  public static final String VERSION="2.0.0001";

  boolean valid=false;
  int op;
  int htype;
  int hlen;
  int hops;
  byte[] xid       =new byte[4];
  byte[] secs      =new byte[2];
  byte[] flags     =new byte[2];
  byte[] ciaddr    =new byte[4];
  byte[] yiaddr    =new byte[4];
  byte[] siaddr    =new byte[4];
  byte[] giaddr    =new byte[4];
  byte[] chaddr    =new byte[16];
  byte[] sname     =new byte[64];
  byte[] file      =new byte[128];
  /**
   * Option values keyed by Integer code; the HashMap's iteration order decides the order of
   * options in the serialized packet.
   */
  HashMap options  =new HashMap();
  
  public void clearOptions() {
    options=new HashMap();
    }

  public void putOption(int code, byte[] value) {
    options.put(new Integer(code),value);
    }
  
  public byte[] getOption(int code) {
    return (byte[])options.get(new Integer(code));
    }
  
  public static final int DHCPDISCOVER =1;
  public static final int DHCPOFFER    =2;
  public static final int DHCPREQUEST  =3;
  public static final int DHCPDECLINE  =4;
  public static final int DHCPACK      =5;
  public static final int DHCPNACK     =6;
  public static final int DHCPRELEASE  =7;
  
  /**
   * get the code for the DHCP-Type
   */
  public int getType() {
    // Reads the first byte of option 53 as unsigned; a packet without option 53 makes this throw
    // NullPointerException.
    return unsignedByte(getOption(53)[0]);
    }
  
  public void setType(int type) {
    putOption(53,new byte[] {(byte)type});
    }

/*
  1 = DHCP Discover
  2 = DHCP Offer
  3 = DHCP Request
  4 = DHCP Decline
  5 = DHCP Ack
  6 = DHCP Nack
  7 = DHCP Release
  
  */


  private void readPacket(byte[] buf) {
    op   =buf[0];
    htype=buf[1];
    hlen =buf[2];
    hops =buf[3];
    for(int i=4;i<8;i++)
      xid[i-4]=buf[i];
    for(int i=8;i<10;i++)
      secs[i-8]=buf[i];
    for(int i=10;i<12;i++)
      flags[i-10]=buf[i];
    for(int i=12;i<16;i++)
      ciaddr[i-12]=buf[i];
    for(int i=16;i<20;i++)
      yiaddr[i-16]=buf[i];
    for(int i=20;i<24;i++)
      siaddr[i-20]=buf[i];
    for(int i=24;i<28;i++)
      giaddr[i-24]=buf[i];
    for(int i=28;i<44;i++)
      chaddr[i-28]=buf[i];
    for(int i=44;i<108;i++)
      sname[i-44]=buf[i];
    for(int i=108;i<236;i++)
      file[i-108]=buf[i];
    // Bytes 236 to 239 must be the magic cookie 99, 130, 83, 99; a buffer shorter than 240 bytes
    // fails earlier with an index exception, which the constructor catches.
    if ( (buf[236]==99) && (buf[237]==(byte)130) && 
         (buf[238]==83) && (buf[239]==99) ) {
      int pos=240;
      while (true) {
        if (pos>=buf.length) throw new RuntimeException("Option block truncated");
        // Options are code, length and value triples ending at code 255, and the end marker is not
        // consumed.
        if (unsignedByte(buf[pos])==255) break;
        int code=unsignedByte(buf[pos++]);
        // Code 0 is a one-byte pad with no length field, already passed by the increment above.
        if (code==0) continue;
        if (pos>=buf.length) throw new RuntimeException("Option block truncated");
        int len=unsignedByte(buf[pos++]);
        // The length must fit in the bytes left, so a value running past the buffer is rejected
        // instead of read.
        if (len>buf.length-pos) throw new RuntimeException("Option block truncated");
        byte[] value=new byte[len];
        for(int i=0;i<len;i++)
          value[i]=buf[pos++]; 
        options.put(new Integer(code),value);
        }
      valid=true;
      return;
      } else throw new RuntimeException("Block not RFC 1497 conform");
    }
  
  public byte[] getByteBlock() {
    Iterator it=options.keySet().iterator();
    int optsize=0;
    while (it.hasNext()) {
      optsize+=((byte[])options.get(it.next())).length;
      optsize+=2;
      }
    // 240 bytes of header and cookie, plus a code byte, a length byte and the value for each
    // option, plus one end byte; with options 53 (one byte) and 54 (four bytes) optsize is 3+6=9,
    // the array is 250 long, and 255 lands at index 249.
    byte[] ret=new byte[241+optsize];
    
    ret[0]=(byte)op;
    ret[1]=(byte)htype;
    ret[2]=(byte)hlen;
    ret[3]=(byte)hops;
    
    for(int i=4;i<8;i++)
      ret[i]=xid[i-4];
    for(int i=8;i<10;i++)
      ret[i]=secs[i-8];
    for(int i=10;i<12;i++)
      ret[i]=flags[i-10];
    for(int i=12;i<16;i++)
      ret[i]=ciaddr[i-12];
    for(int i=16;i<20;i++)
      ret[i]=yiaddr[i-16];
    for(int i=20;i<24;i++)
      ret[i]=siaddr[i-20];
    for(int i=24;i<28;i++)
      ret[i]=giaddr[i-24];
    for(int i=28;i<44;i++)
      ret[i]=chaddr[i-28];
    for(int i=44;i<108;i++)
      ret[i]=sname[i-44];
    for(int i=108;i<236;i++)
      ret[i]=file[i-108];
    ret[236]=99;
    ret[237]=(byte)130;
    ret[238]=83;
    ret[239]=99;
    int pos=240;
    it=options.keySet().iterator();
    while (it.hasNext()) {
      Integer code=(Integer)it.next();
      ret[pos++]=code.byteValue();
      byte[] value=(byte[])options.get(code);
      ret[pos++]=(byte)value.length;
      for(int i=0;i<value.length;i++)
        ret[pos++]=value[i];
      }
    ret[pos]=(byte)255;
    return ret;
    }
  
  public DHCPPacket(byte[] buf) {
    try {
      readPacket(buf);
      } catch (Exception e) {
      System.out.println("Error occured: "+e+", packet not valid.");
      }
    }
    
    public int unsignedByte(byte in) {
      // Maps a signed byte to 0..255; for example -126 becomes 130.
      if (in>=0) return in;
      return 256+in;
      }
  
  }
