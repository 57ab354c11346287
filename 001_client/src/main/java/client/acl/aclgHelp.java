/*
 * Builds a help viewer panel that shows local HTML manual pages in a read-only editor, chosen
 * through two linked combo boxes. jbInit lays out the panel, loads the start page and fills the
 * subject box. Each subject choice refills the chapter box and loads that subject's page, and each
 * chapter choice loads an anchor inside that page. Both handlers match the selection against
 * translated labels from the shared messages bundle. Every page URL is built from the manual
 * folder plus the getLanguage and getCountry values of aclLanguage, and links clicked inside a
 * page are followed by the inner listener.
 */
package client.acl;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * <p>Überschrift: Hilfethema</p>
 * <p>Beschreibung: Steuert die Anzeige der ausgewählten Themen</p>
*/

public class aclgHelp extends Frame {
	/**
	 * Root panel with a BorderLayout, holding the chooser strip in the north and the scrolling
	 * page view in the centre; getHelpGUI returns it so a caller can place it in any container.
	 */
	private JPanel pHelp_Main = new JPanel();
	private BorderLayout LpHelp_Main = new BorderLayout();
	/**
	 * Read-only HTML view: every page load in this class goes through its setPage, and the inner
	 * hyperlink listener navigates it too.
	 */
	private JEditorPane epMain = new JEditorPane();
	/**
	 * Chooser strip with no layout manager, so each label and box is placed only by its setBounds
	 * rectangle inside this 800 by 40 area.
	 */
	private JPanel pHelp_North = new JPanel();
	private JLabel lSubject = new JLabel();
	/**
	 * The boxes form a chain: the subject handler refills cbChapter, and the chapter handler
	 * empties cbTopic on every chapter change.
	 */
	private JComboBox cbSubject = new JComboBox();
	private JLabel lChapter = new JLabel();
	private JComboBox cbChapter = new JComboBox();
	private JLabel lTopic = new JLabel();
	private JComboBox cbTopic = new JComboBox();
	public static final String VERSION = "2.0";
	/**
	 * Translated labels, set first in jbInit; the handlers compare combo selections against these
	 * strings, so the bundle must be in place before any listener can fire.
	 */
	private ResourceBundle messages;
	/**
	 * Relative folder: the file: URLs built from it resolve against the working directory of the
	 * running program.
	 */
	private String path;
	private aclLanguage Language = new aclLanguage();

    /**
     * Gibt das Panel der Hilfeansicht zurück
     * @return JPanel Hilfeansicht
     */
    public JPanel getHelpGUI(){
        return pHelp_Main;
    }

    /**
      * Erzeugt eine neue Instanz der Hilfeklasse
      */

	public aclgHelp(){
        // A failure in jbInit, such as a missing bundle key, is only printed, so the object is
        // still built and getHelpGUI returns whatever had been added up to that point.
        try{
            jbInit();
        }catch(Exception e){
            e.printStackTrace();
        }
	}

    /**
      * Startet die Hilfeseite
      * @param aSoutId Platz für übergebene Argumente
      */

    public static void main(String[] aSoutId){
        // Standalone launch: the panel is placed in this same Frame, which is sized to 800 by 600
        // and shown.
        aclgHelp help = new aclgHelp();
        help.add(help.getHelpGUI());
        help.setSize(800, 600);
        help.show();
    }

    // Initialisieren
	private void jbInit() throws Exception {
		// Must come first, because every getString call below and in the handlers reads this
		// bundle.
		this.messages = this.Language.setLanguage();
		this.path = "resource/Admin/Manual";

		this.pHelp_Main.setLayout(LpHelp_Main);
		// With a null layout the bounds below are absolute pixel positions, and the preferred
		// height of 40 keeps the strip's space in the north slot.
		this.pHelp_North.setLayout(null);
		this.pHelp_North.setPreferredSize(new Dimension(800,40));

		this.lSubject.setText(this.messages.getString("subject"));
		this.lSubject.setBounds(new Rectangle(10, 10, 50, 25));

		this.cbSubject.setBounds(new Rectangle(70, 10, 100, 25));
		// The listener is attached before the items are added at the end of jbInit, so adding the
		// first subject already runs cbSubject_actionPerformed.
		this.cbSubject.addActionListener(
		    new ActionListener() {
	          public void actionPerformed(ActionEvent e) {cbSubject_actionPerformed(e);}
	        }
	    );

		this.lChapter.setText(this.messages.getString("chapter"));
		this.lChapter.setBounds(new Rectangle(180, 10, 50, 25));

		this.cbChapter.setBounds(new Rectangle(240, 10, 200, 25));
		// Attached before any chapters exist, so the chapter handler also runs during start-up
		// while the subject handler fills this box.
		this.cbChapter.addActionListener(
		    new ActionListener() {
		        public void actionPerformed(ActionEvent e) {cbChapter_actionPerformed(e);}
		    }
		);

		this.lTopic.setText(this.messages.getString("topic"));
		this.lTopic.setBounds(new Rectangle(450, 10, 50, 25));

		this.cbTopic.setBounds(new Rectangle(510, 10, 100, 25));
		this.cbTopic.addActionListener(
		    new ActionListener() {
		        public void actionPerformed(ActionEvent e) {cbTopic_actionPerformed(e);}
		    }
		);

		// Empty fallback: if setPage below throws, this pane is still added to the centre, but
		// without the editor inside it.
		JScrollPane editorScrollPane = new JScrollPane();
		try{
			this.epMain.setContentType("text/html");
			// Start page. For example, language de and country DE give
			// file:resource/Admin/Manual/AdminClient_de_DE.html, which is also the page the
			// introduction subject loads.
			this.epMain.setPage(new URL("file:"+path+"/AdminClient_"+Language.getLanguage()+"_"+Language.getCountry()+".html"));
			this.epMain.setEditable(false);
			// Clicked links navigate this editor; setEditable(false) just above matters because an
			// editable JEditorPane does not fire hyperlink events.
			this.epMain.addHyperlinkListener(new MyHyperlinkListener());
			editorScrollPane = new JScrollPane(epMain);
			editorScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
			// The centre slot of BorderLayout stretches the pane, so this preferred size only
			// counts when the window is packed.
			editorScrollPane.setPreferredSize(new Dimension(250, 145));
		}catch (IOException e){}

		// Adding the first item to the empty box selects it and fires an action event, so the
		// introduction chapters are filled and its page is requested here; the other five items
		// only extend the list.
		this.cbSubject.addItem(this.messages.getString("introduction"));
		this.cbSubject.addItem(this.messages.getString("setup"));
		this.cbSubject.addItem(this.messages.getString("services"));
		this.cbSubject.addItem(this.messages.getString("options"));
		this.cbSubject.addItem(this.messages.getString("help"));
		this.cbSubject.addItem(this.messages.getString("contact"));

		// With no layout manager, the null constraints are ignored and the bounds set above decide
		// placement.
		this.pHelp_North.add(lSubject, null);
		this.pHelp_North.add(cbSubject, null);
		this.pHelp_North.add(lChapter, null);
		this.pHelp_North.add(cbChapter, null);
		this.pHelp_North.add(lTopic, null);
		this.pHelp_North.add(cbTopic, null);

		this.pHelp_Main.add(editorScrollPane, BorderLayout.CENTER);
		this.pHelp_Main.add(pHelp_North, BorderLayout.NORTH);
	}

    /**
      * ActionListener Thema
      */

    // Wird das Thema geändert/ausgewählt, dann werden die entsprechenden Unterthemen/Inhalte
    // in den Themen mit eingetragen
    public void cbSubject_actionPerformed(ActionEvent evt){
        // ----------------------------------------------------- 1-Thema -----------------------------
        if (this.cbSubject.getSelectedItem().equals(messages.getString("introduction"))){
				// Each branch is a separate if rather than an else-if. A branch clears cbChapter
				// and adds its chapters; the first one added becomes selected and runs the chapter
				// handler before this branch loads its own page.
				cbChapter.removeAllItems();
                // Introduction chapters are fixed, untranslated strings, and
                // cbChapter_actionPerformed matches them by the same literals.
                cbChapter.addItem("WAM-Project");
                cbChapter.addItem("WAM-Tools");
                cbChapter.addItem("Administrator-Client");
                try{
					// Requested after the chapter handler's anchored load for the first chapter.
					this.epMain.setPage(new URL( "file:"+path+"/AdminClient_"+Language.getLanguage()+"_"+Language.getCountry()+".html" )) ;
				}catch (IOException e){}
            }

        // ------------------------------------------------------ 2-Thema ----------------------------
        if (this.cbSubject.getSelectedItem().equals(messages.getString("setup"))){
			cbChapter.removeAllItems();
			cbChapter.addItem(this.messages.getString("requirements"));
			cbChapter.addItem(this.messages.getString("installation"));
			try{
				this.epMain.setPage(new URL( "file:"+path+"/aclSetup_"+Language.getLanguage()+"_"+Language.getCountry()+".html" )) ;
			}catch (IOException e){}

        }

        // ----------------------------------------------------- 3-Thema ------------------------------
        if (this.cbSubject.getSelectedItem().equals(messages.getString("services"))){
                cbChapter.removeAllItems();
                // Feedback is also a contact chapter, so the chapter handler checks the subject as
                // well before choosing a page for it.
                cbChapter.addItem(messages.getString("callIn"));
                cbChapter.addItem(messages.getString("quizMaster"));
                cbChapter.addItem(messages.getString("evaluation"));
                cbChapter.addItem(messages.getString("feedback"));
                cbChapter.addItem(messages.getString("sms"));
                cbChapter.addItem(messages.getString("userData"));
                try{
					this.epMain.setPage(new URL( "file:"+path+"/aclServices_"+Language.getLanguage()+"_"+Language.getCountry()+".html" )) ;
				}catch (IOException e){}

        }

        // ------------------------------------------------------ 4-Thema ----------------------------
        if (this.cbSubject.getSelectedItem().equals(messages.getString("options"))){
                cbChapter.removeAllItems();
                cbChapter.addItem(this.messages.getString("language"));
                cbChapter.addItem(this.messages.getString("paths"));
                try{
					this.epMain.setPage(new URL( "file:"+path+"/aclOptions_"+Language.getLanguage()+"_"+Language.getCountry()+".html" )) ;
				}catch (IOException e){}

        }

        // ------------------------------------------------------ 5-Kapitel --------------------------
         if (cbSubject.getSelectedItem().equals(this.messages.getString("help"))){
                cbChapter.removeAllItems();
                // The help label is both this subject and its first chapter; the chapter handler
                // matches it only against cbChapter, so the two uses do not clash.
                cbChapter.addItem(this.messages.getString("help"));
                cbChapter.addItem(this.messages.getString("homepage"));
                cbChapter.addItem(this.messages.getString("about"));
                try{
					this.epMain.setPage(new URL( "file:"+path+"/aclHelp_"+Language.getLanguage()+"_"+Language.getCountry()+".html" )) ;
				}catch (IOException e){}

         }
        // ------------------------------------------------------- 6-Kapitel ------------------------------
         if (this.cbSubject.getSelectedItem().equals(messages.getString("contact"))){
                 cbChapter.removeAllItems();
                 // Feedback and about already appear under services and help; the chapter handler
                 // tells them apart by also checking cbSubject.
                 cbChapter.addItem(messages.getString("feedback"));
                 cbChapter.addItem(messages.getString("authors"));
                 cbChapter.addItem(messages.getString("about"));
                 try{
					this.epMain.setPage(new URL( "file:"+path+"/aclContact_"+Language.getLanguage()+"_"+Language.getCountry()+".html" )) ;
				}catch (IOException e){}
         }
    }

	// cbChapter_actionPerformed
    public void cbChapter_actionPerformed(ActionEvent evt){
             // Leeren der Kapitelliste löst ein Ereignis ohne Auswahl aus
             if (this.cbChapter.getSelectedItem() == null){
                    // Without this return, every getSelectedItem().equals below would throw a
                    // NullPointerException while the subject handler refills the box.
                    return;
             }
         // ------------------------------------------------------Introduction(Unterthemen)-------------------
             if (this.cbChapter.getSelectedItem().equals("WAM-Project")){
                    // Each branch empties cbTopic and loads a page with a fragment; the editor
                    // scrolls to the anchor of that name, for example #project inside the
                    // introduction page.
                    this.cbTopic.removeAllItems();
                    try{
						this.epMain.setPage(new URL( "file:"+path+"/AdminClient_"+Language.getLanguage()+"_"+Language.getCountry()+".html#project" )) ;
					}catch (IOException e){}
             }
              if (this.cbChapter.getSelectedItem().equals("WAM-Tools")){
                    this.cbTopic.removeAllItems();
                    try{
							this.epMain.setPage(new URL( "file:"+path+"/AdminClient_"+Language.getLanguage()+"_"+Language.getCountry()+".html#tools" )) ;
					}catch (IOException e){}
             }
              if (cbChapter.getSelectedItem().equals("Administrator-Client")){
                    cbTopic.removeAllItems();
                    try{
						this.epMain.setPage(new URL( "file:"+path+"/AdminClient_"+Language.getLanguage()+"_"+Language.getCountry()+".html#client" )) ;
					}catch (IOException e){}
             }
             // -----------------------------------------------------2-Setup-Unterthemen-----------------------
             if (this.cbChapter.getSelectedItem().equals(this.messages.getString("requirements"))){
                 	// Unlike the literal introduction chapters above, setup chapters are compared
                 	// against translated labels.
                 	this.cbTopic.removeAllItems();
					try{
						this.epMain.setPage(new URL( "file:"+path+"/aclSetup_"+Language.getLanguage()+"_"+Language.getCountry()+".html#requirements" )) ;
					}catch (IOException e){}
             }
             if (this.cbChapter.getSelectedItem().equals(this.messages.getString("installation"))){
                 	this.cbTopic.removeAllItems();
					try{
						this.epMain.setPage(new URL( "file:"+path+"/aclSetup_"+Language.getLanguage()+"_"+Language.getCountry()+".html#installation" )) ;
					}catch (IOException e){}
             }
              // -----------------------------------------------------3-Services-Unterthemen-----------------------
             if (this.cbChapter.getSelectedItem().equals(this.messages.getString("callIn"))){
                 	this.cbTopic.removeAllItems();
					try{
						this.epMain.setPage(new URL( "file:"+path+"/aclServices_"+Language.getLanguage()+"_"+Language.getCountry()+".html#callIn" )) ;
					}catch (IOException e){}
             }
             if (this.cbChapter.getSelectedItem().equals(this.messages.getString("evaluation"))){
                 	this.cbTopic.removeAllItems();
					try{
						this.epMain.setPage(new URL( "file:"+path+"/aclServices_"+Language.getLanguage()+"_"+Language.getCountry()+".html#evaluation" )) ;
					}catch (IOException e){}
             }
             // Feedback is a chapter under both services and contact, so the subject is checked
             // too; without this check both feedback branches would run, and the contact page
             // would be the last one requested.
             if (this.cbSubject.getSelectedItem().equals(this.messages.getString("services"))&&this.cbChapter.getSelectedItem().equals(this.messages.getString("feedback"))){
                 	this.cbTopic.removeAllItems();
					try{
						this.epMain.setPage(new URL( "file:"+path+"/aclServices_"+Language.getLanguage()+"_"+Language.getCountry()+".html#feedback" )) ;
					}catch (IOException e){}
             }
             if (this.cbChapter.getSelectedItem().equals(this.messages.getString("quizMaster"))){
                 	this.cbTopic.removeAllItems();
					try{
						this.epMain.setPage(new URL( "file:"+path+"/aclServices_"+Language.getLanguage()+"_"+Language.getCountry()+".html#quizMaster" )) ;
					}catch (IOException e){}
             }
             if (this.cbChapter.getSelectedItem().equals(this.messages.getString("sms"))){
                 	this.cbTopic.removeAllItems();
					try{
						this.epMain.setPage(new URL( "file:"+path+"/aclServices_"+Language.getLanguage()+"_"+Language.getCountry()+".html#sms" )) ;
					}catch (IOException e){}
             }
             if (this.cbChapter.getSelectedItem().equals(this.messages.getString("userData"))){
                 	this.cbTopic.removeAllItems();
					try{
						this.epMain.setPage(new URL( "file:"+path+"/aclServices_"+Language.getLanguage()+"_"+Language.getCountry()+".html#userData" )) ;
					}catch (IOException e){}
             }

             // -----------------------------------------------------4-Option-Unterthemen-----------------------
             if (this.cbChapter.getSelectedItem().equals(this.messages.getString("language"))){
                 	cbTopic.removeAllItems();
					try{
						this.epMain.setPage(new URL( "file:"+path+"/aclOptions_"+Language.getLanguage()+"_"+Language.getCountry()+".html#languages" )) ;
					}catch (IOException e){}
            }
            if (this.cbChapter.getSelectedItem().equals(this.messages.getString("paths"))){
                 	cbTopic.removeAllItems();
					try{
						this.epMain.setPage(new URL( "file:"+path+"/aclOptions_"+Language.getLanguage()+"_"+Language.getCountry()+".html#paths" )) ;
					}catch (IOException e){}
            }

             // -----------------------------------------------------5-Help-Unterthemen-----------------------
            if (this.cbChapter.getSelectedItem().equals(this.messages.getString("help"))){
                 	// Needs no subject check, because only the help subject lists this chapter.
                 	cbTopic.removeAllItems();
					try{
						this.epMain.setPage(new URL( "file:"+path+"/aclHelp_"+Language.getLanguage()+"_"+Language.getCountry()+".html#help" )) ;
					}catch (IOException e){}
            }
            if (this.cbChapter.getSelectedItem().equals(this.messages.getString("homepage"))){
                 	cbTopic.removeAllItems();
					try{
						this.epMain.setPage(new URL( "file:"+path+"/aclHelp_"+Language.getLanguage()+"_"+Language.getCountry()+".html#homepage" )) ;
					}catch (IOException e){}
            }
            // About is listed under both help and contact, so the subject decides between the
            // aclHelp and aclContact pages.
            if (this.cbSubject.getSelectedItem().equals(this.messages.getString("help"))&&(cbChapter.getSelectedItem().equals(this.messages.getString("about")))){
						cbTopic.removeAllItems();
						try{
							this.epMain.setPage(new URL( "file:"+path+"/aclHelp_"+Language.getLanguage()+"_"+Language.getCountry()+".html#about" )) ;
						}catch (IOException e){}
            }
             // -----------------------------------------------------6-Contact-Unterthemen-----------------------
            if (this.cbSubject.getSelectedItem().equals(this.messages.getString("contact"))&&this.cbChapter.getSelectedItem().equals(this.messages.getString("feedback"))){
                 	cbTopic.removeAllItems();
					try{
						this.epMain.setPage(new URL( "file:"+path+"/aclContact_"+Language.getLanguage()+"_"+Language.getCountry()+".html#feedback" )) ;
					}catch (IOException e){}
            }
            // Authors appears only under contact, so no subject check is needed.
            if (this.cbChapter.getSelectedItem().equals(messages.getString("authors"))){
                 	this.cbTopic.removeAllItems();
					try{
						this.epMain.setPage(new URL( "file:"+path+"/aclContact_"+Language.getLanguage()+"_"+Language.getCountry()+".html#authors" )) ;
					}catch (IOException e){}
            }
            if (cbSubject.getSelectedItem().equals(messages.getString("contact"))&&cbChapter.getSelectedItem().equals(messages.getString("about"))){
                 	cbTopic.removeAllItems();
					try{
						this.epMain.setPage(new URL( "file:"+path+"/aclContact_"+Language.getLanguage()+"_"+Language.getCountry()+".html#about" )) ;
					}catch (IOException e){}
            }
    }
    // cbTopic_actionPerformed
    public void cbTopic_actionPerformed(ActionEvent e) {}

    /**
      * Verarbeitet einen Hyperlink Event
      */

    public class MyHyperlinkListener implements HyperlinkListener{
        /**
         * Only clicks (ACTIVATED) navigate; hover enter and exit events are ignored. The target
         * replaces the page in the editor that fired the event, a failed load leaves the current
         * page shown, and the combo boxes are not updated.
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
}
