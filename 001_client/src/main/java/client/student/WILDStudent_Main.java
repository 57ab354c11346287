/*
 * Builds three text pages on initialize from localized resources and registers them under the keys
 * info, about and help. The info page is a resource string array with slots 3 and 5 replaced by
 * the user name and module names, each wrapped in the markers used there. switchPanel shows a page
 * by key, and toString gives a "[Main] " status label whose info line is cleared by a countdown.
 */
package client.student;

import client.student.gui.DItem;
import client.student.gui.DItem_Text;
import client.student.gui.DItem_VSpc;
import client.utility.ClientEvent;

public class WILDStudent_Main extends WILDStudentPlugin {
  public boolean recMessage(ClientEvent evt) { return false; }
  public void actionPerformed(int src, int type, DItem origin, String action) { }
  public void initialize() {
    String[] info = mStringRes("main_info");
    // The resource array must have at least six entries, because slots 3 and 5 are overwritten in
    // place.
    info[3] = new StringBuffer("<i>").append(main.username).append("<!i>").toString();
    info[5] = new StringBuffer("<i>").append(main.moduleNames).append("<!i>").toString();
    addLayout("info", main.reqDPage(this, new DItem[] { new DItem_Text(toolkit.getLStr("main_title"), true), new DItem_VSpc(10), new DItem_Text(info, false) }));
    addLayout("about", main.reqDPage(this, new DItem[] { new DItem_Text(toolkit.getLStr("main_title"), true), new DItem_VSpc(10), new DItem_Text(toolkit.getLMStr("main_about"), false) }));
    addLayout("help", main.reqDPage(this, new DItem[] { new DItem_Text(toolkit.getLStr("main_help"), true) }));
    main.mainWindow.repaint();
  }
  public void switchPanel(String to) { switchLayout(to); }
  String infoline = "";
  int infocnt;
  /**
   * Each call lowers infocnt, and the line is cleared when it reaches exactly zero. With infocnt
   * at 2, the next call still shows infoline and the call after that shows it empty.
   */
  public String toString() { 
    if (--infocnt == 0) infoline = "";
    return new StringBuffer("[Main] ").append(infoline).toString();
  }
}
