/*
 * Holds an image as raw encoded bytes and moves it between three forms: Base64 text inside an XML
 * element, a binary stream record, and an AWT Image. XML restore either decodes Base64 or, when
 * the text starts with "load:", reads the named file, while saving to XML always writes Base64.
 * The binary record starts with identifier byte 2 and can be shrunk on the way out: maxX/maxY
 * parameters route the bytes through getImage, which decodes, scales and caches, before
 * re-encoding as PNG.
 */
package utility.datamgt;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

import org.bouncycastle.util.encoders.Base64;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class XMLPic extends XMLElement {
	public static final String VERSION = "2.0.0001";

	public byte[] pic;

	public XMLPic() {
	}
	
	public XMLPic(byte[] pic) {
		this.pic = pic;
	}
	
    /**
     * Reads the whole file into pic; on a read error pic becomes a one-byte array, so it is not
     * left null.
     */
    public XMLPic(File pic) {
    	try {
    		DataInputStream dis = new DataInputStream(new FileInputStream(pic));
    		this.pic = new byte[(int)pic.length()];
	    	dis.readFully(this.pic);
    	} catch (IOException e) {
    		this.pic = new byte[1];
    	}
	}
	
    @Override
	public boolean restoreFromXML(Node data) {
    	System.out.println("restore XMLPic");
		String text = XMLFactory.retrieveText(data,true);
		// A "load:" prefix means the rest of the text is a file path, e.g. "load:img/a.png" reads
		// img/a.png; any other text is decoded as Base64.
		if (text.startsWith("load:")) {
	    	try {
	    		File pic = new File(text.substring(5));
	    		DataInputStream dis = new DataInputStream(new FileInputStream(pic));
	    		this.pic = new byte[(int)pic.length()];
		    	dis.readFully(this.pic);
	    	} catch (IOException e) {
	    		this.pic = new byte[1];
	    	}
			System.out.println("loaded pic: "+this.pic.length);
		} else {	
	        this.pic = Base64.decode(XMLFactory.retrieveText(data,true));
		}
		return true;
	}

	@Override
	public boolean saveToXML(Document main, Element anchor) {
		try {
			Text picE = main.createTextNode(new String(Base64.encode(pic)));
			anchor.appendChild(picE);
			return true;
		} catch (DOMException e) {
			return false;
		}
	}

	@Override
	public boolean saveToBytestream(DataOutputStream dos,HashMap parameters) {
		try {
			dos.writeByte(2); // identifier
			byte[] cpic = null;
			int maxx=-1,maxy=-1;
			// Parameters may be null, as constructByteArray passes; a missing limit stays -1,
			// which getImage treats as no limit on that axis, so the stored bytes go out unchanged
			// only when both limits are absent or negative.
			if (parameters != null && parameters.containsKey("maxX")) maxx = (Integer)parameters.get("maxX");
			if (parameters != null && parameters.containsKey("maxY")) maxy = (Integer)parameters.get("maxY");
			if (maxx<0 && maxy<0) 
				cpic = pic;
			else
				cpic = getCompressedImage(maxx,maxy);
			dos.writeInt(cpic.length);
			dos.write(cpic);
			return true;
		} catch (IOException e) {
			return false;
		}
	}
	
	private byte[] getCompressedImage(int maxx, int maxy) {
		System.out.println("creating image of "+maxx+","+maxy+" maximum size...");
		// The JPanel only serves as the component MediaTracker requires; drawing into an ARGB
		// buffer gives ImageIO something it can encode as PNG, and if encoding fails the unscaled
		// bytes are returned.
		Image img = getImage(new JPanel(),maxx,maxy);
		BufferedImage bimg = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_ARGB);
        Graphics g = bimg.getGraphics();
        g.drawImage(img,0,0,null);
        g.finalize();
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ImageIO.write(bimg, "png", bos);
			bos.close();
			System.out.println("done.");
			return bos.toByteArray();
		} catch (IOException e) {
			System.out.println("failed.");
			return pic;
		}
	}

	// Cache of scaled images, keyed by their size
	HashMap imgStore = new HashMap();
	
	public Image getImage(Component comp,int maxx,int maxy) {
		try {
			Image img = Toolkit.getDefaultToolkit().createImage(pic); 
		    MediaTracker mt = new MediaTracker(comp);
		    mt.addImage(img, 0);
		    mt.waitForAll();
		    
		    // determine... scaling needed?
		    int scalex = img.getWidth(null);
		    int scaley = img.getHeight(null);
		    boolean scale = false;
		    // Width is fitted first, then height, keeping the aspect ratio: 800x600 with limits
		    // 400 and 100 becomes 400x300, then 133x100.
		    if (maxx!=-1 && scalex>maxx) {
		    	double fac = 1.0/scalex*maxx;
		    	scalex = maxx;
		    	scaley = (int)(scaley*fac);
		    	scale=true;
		    }
		    if (maxy!=-1 && scaley>maxy) {
		    	double fac = 1.0/scaley*maxy;
		    	scaley = maxy;
		    	scalex = (int)(scalex*fac);
		    	scale=true;
		    }
		    // no scaling... return unscaled image
		    if (!scale) return img;
		    // create help objects
		    Integer sclKey = new Integer(scalex*1000+scaley);
		    // check, if we had the image before
		    if (!imgStore.containsKey(sclKey)) { 
		       img = img.getScaledInstance(scalex,scaley,Image.SCALE_AREA_AVERAGING);
		       mt.addImage(img, 0);
		       mt.waitForAll();
		       imgStore.put(sclKey,img);
		       return img;
		    } else return (Image)imgStore.get(sclKey);
		} catch (InterruptedException e) {
			e.printStackTrace();
			return null;
		}
		
	}
	
	public Image getImage(Component comp) {
		return getImage(comp,-1,-1);
	}
	
}
