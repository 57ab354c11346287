/*
 * Wraps a pair of data streams so that every primitive, string or byte-array read and write is
 * also echoed to an optional PrintWriter. It also supplies the hex dump used for that echo and by
 * Crypt's diagnostics. Writes are logged before they are sent. Reads are logged only after the
 * value has arrived, so a read that throws leaves no entry. The info argument labels the log
 * entry, and each overload without one passes "-".
 */
package utility;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

public class DataIOStream {
	
	public static final String VERSION="2.0.0001";

	DataInputStream in;
	DataOutputStream out;
	/**
	 * May be null, which turns logging off.
	 */
	PrintWriter logger;
	
	public DataIOStream (InputStream inRaw, OutputStream outRaw, PrintWriter logger){
			
		in=new DataInputStream(inRaw);
		out=new DataOutputStream(outRaw);
		this.logger=logger;
	}
	
	public void writeUTF(String data, String info) throws IOException{
		
		logger(false,"UTF",data,info);
		out.writeUTF(data);
	}
	
	public void writeUTF(String data) throws IOException{
		writeUTF(data,"-");
	}
	
	public void writeByte(byte data, String info) throws IOException{
		
		logger(false,"Byte",String.valueOf(data),info);
		out.writeByte(data);
	}
	
	public void writeByte(byte data) throws IOException{
		writeByte(data,"-");
	}
		
	public void writeInt(int data, String info) throws IOException{
		
		logger(false,"Integer",String.valueOf(data),info);
		out.writeInt(data);
	}
	
	public void writeInt(int data) throws IOException{
		writeInt(data,"-");
	}
	
	public void writeLong(long data, String info) throws IOException{
		
		logger(false,"Long",String.valueOf(data),info);
		out.writeLong(data);
	}
	
	public void writeLong(long data) throws IOException{
		writeLong(data,"-");
	}
	
	public void write(byte[] data, String info) throws IOException{
		// The log receives a 16-bytes-per-line dump of the whole array.
		logger(false,"Raw Data",formatBytemap(data,0,data.length),info);
		out.write(data);
	}
	
	public void write(byte[] data) throws IOException{
		write(data,"-");
	}
	
	public void write(byte[] data, int offset, int length, String info) throws IOException{
		logger(false,"Raw Data",formatBytemap(data,offset,length),info);
		out.write(data, offset, length);
	}
	
	public void write(byte[] data, int offset, int length) throws IOException{
		write(data,offset,length,"-");
	}
		
	public void flush() throws IOException{
		// The log is flushed as well when one is set.
		if (logger!=null){
			logger.flush();
		}
		out.flush();
	}
	
	public String readUTF(String info) throws IOException{
		String ret=in.readUTF();
		
		logger(true,"UTF",ret,info);
		return ret;
	}
	
	public String readUTF() throws IOException{
		return readUTF("-");
	}
	
	public byte readByte(String info) throws IOException{
		
		byte ret=in.readByte();
		logger(true,"Byte",String.valueOf(ret),info);
		return ret;
	}
	
	public byte readByte() throws IOException{
		return readByte("-");
	}
	
	public int readInt(String info) throws IOException{
		
		int ret=in.readInt();
		logger(true,"Integer",String.valueOf(ret),info);
		return ret;
	}
	
	public int readInt() throws IOException{
		return readInt("-");
	}
	
	public long readLong(String info) throws IOException{
		
		long ret=in.readLong();
		logger(true,"Long",String.valueOf(ret),info);
		return ret;
	}
	
	public long readLong() throws IOException{
		return readLong("-");
	}
	
	public void readFully(byte[] dest, String info) throws IOException{
		
		in.readFully(dest);
		logger(true,"Raw Data",formatBytemap(dest,0,dest.length),info);
	}

	public void readFully(byte[] dest) throws IOException{
		readFully(dest,"-");
	}
	
	public void readFully(byte[] dest, int offset, int length, String info) throws IOException{
		
		in.readFully(dest,offset,length);
		logger(true,"Raw Data",formatBytemap(dest,offset,length),info);
	}
	
	public void readFully(byte[] dest, int offset, int length) throws IOException{
		readFully(dest,offset,length,"-");
	}
	
	/**
	 * Writes a header line with the direction, the value kind and the info label, then the value
	 * itself. Without a logger it does nothing.
	 */
	private void logger(boolean inbound, String what, String content, String info){
		
		if (logger!=null){
			logger.println(""+(inbound?"Read":"Write")+" access @ "+"time"+" ["+what+", "+info+"]");
			logger.println(content);
		}
	}
	
	/** bpl = bytes per line */
	public static String formatBytemap(byte []map, int off, int len, int bpl){
		
		StringBuffer output=new StringBuffer();
			
		for (int line=0; line*bpl<len; line++){
			// ISO-8859-1 maps each byte to exactly one char, so character positions match byte
			// positions for the later setCharAt. The last line takes only the bytes that remain.
			StringBuffer ascT=new StringBuffer(new String(map,off+line*bpl,(line+1)*bpl>len?len-line*bpl:bpl,StandardCharsets.ISO_8859_1));
			StringBuffer hexT=new StringBuffer();
			int val=0;
			for (int pos=0; pos<bpl; pos++){
				
				if (line*bpl+pos<len){
					val=(int)map[off+line*bpl+pos];
					// Converts the signed byte to 0-255; for example, -1 becomes 255 and prints as
					// ff.
					if (val<0){
						val+=256;
					}
					// Control bytes and values above 128 are shown as a dot.
					if (val<32 || val>128){
						ascT.setCharAt(pos,'.');
					}
					if (val<16){
						hexT.append("0");
					}
					hexT.append(Integer.toHexString(val)).append(" ");
				}else{
					// Three spaces per missing byte keep the text column aligned on a short last
					// line. For example, len 20 at 16 bytes per line leaves 12 slots blank on the
					// second line.
					hexT.append("   ");  //$NON-NLS-1$
				}
			}
			
			// The offset is in hex, relative to off, and left-padded with zeros to at least four
			// digits, such as 0010 for the second line at 16 bytes per line.
			String lineNum=Integer.toHexString(line*bpl);
			for (int i=lineNum.length(); i<4; i++){
				output.append("0");
			}
			output.append(lineNum).append("  ").append(hexT).append("  ").append(ascT).append("\n");
		}
		return output.toString();
	}

	
	public static String formatBytemap(byte []map, int off, int len){
		return formatBytemap(map, off, len, 16);
	}
	
	public static void main(String[] args){
		
		byte []test=null;
		// Dumps arrays of 10 to 29 bytes, which crosses the 16-byte line boundary.
		for (int i=10; i<30; i++){
			test=new byte[i];
			for (int j=0; j<i; j++){
				test[j]=(byte)(j*5);
			}
			System.out.println(formatBytemap(test,0,test.length));
		}
		// The last array holds 29 bytes, so offset 5 with 20 bytes stays in range and exercises a
		// non-zero start.
		System.out.println(formatBytemap(test,5,20));
	}
}
