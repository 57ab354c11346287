/*
 * Shows an About manual in a frame. The constructor loads the language setting and reads the RTF
 * file for that language and country into an editor pane inside a panel. Callers must add that
 * panel to the frame themselves, as main does.
 */
package client.acl;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ResourceBundle;

import javax.swing.JEditorPane;
import javax.swing.JPanel;

/**
 * <p>Überschrift: Manual</p>
 * <p>Beschreibung: Öffnet einen neuen Frame zur Anzeige eines Manuals</p>
 * <p>Name: aclgAbout.java</p>
 * @version 2.0
 */

public class aclgAbout extends Frame
{

  private JPanel pAbout_Main = new JPanel();
  private BorderLayout LpAbout_Main = new BorderLayout();
  private JEditorPane epMain = new JEditorPane();
  public static final String VERSION="2.0";
  private ResourceBundle messages;
  public aclLanguage Language = new aclLanguage();

  // Liefert das Panel, in das das Manual geladen wird

  public JPanel getAboutGUI
                ( ) {
        return pAbout_Main;
    }

  // Definiert die darestellte Datei (abhängig von Sprachdatei)

  public aclgAbout
         ()
  //-------------------------------------------
  {
        try
        {
            jbInit();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

  public static void main
                     (String[] args)
  //--------------------------------------------------
  {
        aclgAbout about = new aclgAbout();
        about.add(about.getAboutGUI());
        about.setSize(800, 600);
        about.show();
    }

  // Die darzustellende Datei wird geladen

  private void jbInit
               () throws Exception
  //-----------------------------------------------------------------------
  {
    messages = Language.setLanguage();

    try
    {
      // The content type is set before the read so the pane parses the stream as RTF.
      epMain.setContentType("text/rtf");
      // The locale picks the file, so language de and country DE read About_de_DE.rtf. A missing
      // file is ignored and leaves the pane empty and editable, while the panel is still built.
      InputStream in=new FileInputStream("resource/Admin/Manual/About_"+Language.getLanguage()+"_"+Language.getCountry()+".rtf");
      epMain.read(in, null);
      epMain.setEditable(false);
    }
    catch (IOException ioe)
    {
    }
    pAbout_Main.setLayout(LpAbout_Main);
    pAbout_Main.add(epMain, BorderLayout.CENTER);
  }
}
