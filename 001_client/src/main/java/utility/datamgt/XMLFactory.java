package utility.datamgt;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class XMLFactory {
	public static final String VERSION = "2.0.0001";

	/**
	 * Restore XMLElement from String
	 * @param data String
	 * @return XMLElement
	 */
	public static XMLElement restoreElement(String data) {
		try {
			Document doc = getDocument(data);
			Node elementNode = doc.getDocumentElement();
			return restoreElement(elementNode);
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Restore XMLElement from File
	 * @param locator File
	 * @return XMLElement
	 */
	public static XMLElement restoreElement(File locator) {
		try {
			Document doc = getDocument(locator);
			Node elementNode = doc.getDocumentElement();
			return restoreElement(elementNode);
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Restore XMLElement from DOM
	 * @param elementNode Node
	 * @return XMLElement
	 */
	public static XMLElement restoreElement(Node elementNode) {
		try {
			XMLElement element = (XMLElement)Class.forName("utility.datamgt."+elementNode.getNodeName()).newInstance();
			if (!element.restoreFromXML(elementNode)) return null;
			return element;
		} catch (Exception ex) {
			return null;
		}
	}
	
	/**
	 * Saves to a File
	 * @param elem XMLElement Element
	 * @param file File Zieldatei
	 * @return boolean -
	 */
	public static boolean saveElementToFile(XMLElement elem, File file) {
		try {
			TransformerFactory factory = TransformerFactory.newInstance();
			Transformer builder = factory.newTransformer();
			builder.setOutputProperty(OutputKeys.ENCODING,"ISO-8859-1");
			builder.transform(new DOMSource(saveElementToDOM(elem)),new StreamResult(file));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Saves to a String
	 * @param elem XMLElement -
	 * @return String -
	 */
	public static String saveElementToString(XMLElement elem) {
		try {
			TransformerFactory factory = TransformerFactory.newInstance();
			Transformer builder = factory.newTransformer();
			builder.setOutputProperty(OutputKeys.ENCODING,"ISO-8859-1");
			builder.setOutputProperty(OutputKeys.INDENT,"yes");
			ByteArrayOutputStream res = new ByteArrayOutputStream();
			builder.transform(new DOMSource(saveElementToDOM(elem)),new StreamResult(res));
			return res.toString("ISO-8859-1");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Saves to a DOMTree Structure
	 * @param elem XMLElement -
	 * @return Document -
	 */
	public static Document saveElementToDOM(XMLElement elem) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.newDocument();
			Element baseE = saveElementToElement(elem,doc);
			doc.appendChild(baseE);
			return doc;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Saves the element to a DOMElement structure
	 * @param elem XMLElement -
	 * @param doc Document -
	 * @return Element -
	 */
	public static Element saveElementToElement(XMLElement elem, Document doc) {
		try {
			Element baseE = doc.createElement(elem.getClass().getName().replaceFirst("^.*\\.",""));
			elem.saveToXML(doc,baseE);
			return baseE;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * constructs a bytes array.
	 * @param elem XMLElement -
	 * @param properties HashMap -
	 * @return byte[] -
	 */
	public static byte[] constructByteArray(XMLElement elem, HashMap properties) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			elem.saveToBytestream(dos,properties);
			dos.flush();
			return baos.toByteArray();
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * constructs a bytes array.
	 * @param elem XMLElement -
	 * @return byte[] -
	 */
	public static byte[] constructByteArray(XMLElement elem) {
		return constructByteArray(elem,null);
	}
	
	/**
	 * Read the inner content of an element
	 * @param data Element -
	 * @return String - Text in using an warp or not
	 */
	public static String retrieveText(Element data, boolean textonly) {
		try {
			NodeList cont = data.getChildNodes();
			String ret = "";
			for (int i=0;i<cont.getLength();i++) {
				if (cont.item(i) instanceof Text) {
					ret += cont.item(i).getNodeValue();
				}
				if (cont.item(i) instanceof Element) {
					ret += textonly?"":("<"+((Element)cont.item(i)).getTagName()+">");
					ret += retrieveText(cont.item(i),textonly);
					ret += textonly?"":("</"+((Element)cont.item(i)).getTagName()+">");
				}
			}
			return ret;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Read the inner content of an element
	 * @param data Element -
	 * @return String - Text in using an warp or not
	 */
	public static String retrieveText(Node data, boolean textonly) {
		try {
			return retrieveText((Element)data,textonly);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
	
	/**
	 * Retrieve Document from String
	 * @param file String - XMLElement
	 * @return Document -
	 */
	private static Document getDocument(String file) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// keine externen Entitaeten aufloesen
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			// XML lesen
			return builder.parse(new ByteArrayInputStream(file.getBytes("ISO-8859-1")));
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Retrieve Document from File
	 * @param file File - XMLElement
	 * @return Document -
	 */
	private static Document getDocument(File file) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// keine externen Entitaeten aufloesen
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			// XML lesen
			return builder.parse(file);
		} catch (Exception e) {
			return null;
		}
	}

}
