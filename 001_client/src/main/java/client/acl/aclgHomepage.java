/*
 * Builds a panel that shows one local HTML start page in a read-only scrolling editor and opens
 * clicked links in that same editor. The page file name is built from the homepage folder plus the
 * getLanguage and getCountry values of aclLanguage, and main shows the panel in this Frame at 800
 * by 600.
 */
package client.acl;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * <p>Überschrift: Homepage</p>
 * <p>Beschreibung: Erstellt die Ansicht für die Homepage</p>
 */

public class aclgHomepage extends Frame {
	private JPanel pHomepage_Main = new JPanel();
	private BorderLayout LpHomepage_Main = new BorderLayout();
	private JEditorPane epMain = new JEditorPane();
    public static final String VERSION = "2.0";
	private ResourceBundle messages;
	private aclLanguage Language = new aclLanguage();
	private String path;
    /**
     * Verarbeitet einen Hyperlink Event
     */

    class MyHyperlinkListener implements HyperlinkListener{
      /**
       * Acts only on clicks: the link target is loaded into the editor that fired the event, and a
       * failed load keeps the current page.
       */
      public void hyperlinkUpdate(HyperlinkEvent evt) {
          if (evt.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
              JEditorPane pane = (JEditorPane)evt.getSource();
              try{
				pane.setPage(evt.getURL());
			  }catch (IOException e){}
            }
      }
    }
    /**
      * Gibt das JPanel zurück
      * @return JPanel Anzeige Homepage
      */
	public JPanel getHomepageGUI(){
		return pHomepage_Main;
	}

	/**
	 * Erstellt eine Instanz des Hompages
	 */

	public aclgHomepage(){
		// A failure in jbInit is only printed, so the panel may be left without its content.
		try{
			jbInit();
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
    /**
      * Startet das Programm im Hauptfenster
      * @param aSoutId Nicht benutze Parameter
      */

	//  Startet den Homepage Dialog
	public static void main(String[] aSoutId){
		aclgHomepage homepage = new aclgHomepage();
		homepage.add(homepage.getHomepageGUI());
		homepage.setSize(800, 600);
		homepage.show();
	}
	// Initialisiert die Seite
	private void jbInit() throws Exception{
		this.messages = this.Language.setLanguage();
		this.path = "resource/Admin/Homepage";
		JScrollPane editorScrollPane;
		// Placeholder: if setPage throws, this empty pane ends up in the centre without the
		// editor.
		editorScrollPane = new JScrollPane();
		try{
			this.epMain.setContentType("text/html");
			// For example, language de and country DE give
			// file:resource/Admin/Homepage/UCE_1_de_DE.html, resolved against the working
			// directory.
			this.epMain.setPage(new URL( "file:" + this.path + "/UCE_1_" + this.Language.getLanguage() + "_" + this.Language.getCountry() + ".html"));
			this.epMain.setEditable(false);
			this.epMain.addHyperlinkListener(new MyHyperlinkListener());
			editorScrollPane = new JScrollPane(epMain);
			editorScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
			editorScrollPane.setPreferredSize(new Dimension(250, 145));
		}catch (IOException e) {}
		this.pHomepage_Main.setLayout(LpHomepage_Main);
		this.pHomepage_Main.add(editorScrollPane, BorderLayout.CENTER);
	}
}
