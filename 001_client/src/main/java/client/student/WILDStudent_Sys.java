/*
 * Builds four fixed system pages at startup under the keys conn, f:invpar, f:login and disconn.
 * The last three carry a close bar, and any action on them exits the program. switchPanel shows
 * one by key, and toString contributes no status text.
 */
package client.student;

import client.student.gui.DItem;
import client.student.gui.DItem_Actionbar;
import client.student.gui.DItem_Text;
import client.student.gui.DItem_VSpc;
import client.utility.ClientEvent;

public class WILDStudent_Sys extends WILDStudentPlugin {
  public boolean recMessage(ClientEvent evt) { return false; }
  /**
   * Exits with status 1 on any action, whatever its type or source.
   */
  public void actionPerformed(int src, int type, DItem origin, String action) { System.exit(1); }
  public void initialize() {
		addLayout("conn", main.reqDPage(this, new DItem[] { new DItem_Text(toolkit.getLStr("sys_welcome"), true) }));
		addLayout("f:invpar", main.reqDPage(this, new DItem[] { new DItem_Text(toolkit.getLStr("sys_f_invcall"), true), new DItem_VSpc(10), new DItem_Actionbar(this, DItem_Actionbar.TYPE_CLOSE) }));
		addLayout("f:login", main.reqDPage(this, new DItem[] { new DItem_Text(toolkit.getLStr("sys_f_login"), true), new DItem_VSpc(10), new DItem_Actionbar(this, DItem_Actionbar.TYPE_CLOSE) }));
		addLayout("disconn", main.reqDPage(this, new DItem[] { new DItem_Text(toolkit.getLStr("sys_disconn"), true), new DItem_VSpc(10), new DItem_Actionbar(this, DItem_Actionbar.TYPE_CLOSE) }));
    main.mainWindow.repaint();
  }
  public void switchPanel(String to) { switchLayout(to); }
  public String toString() { return ""; }
}
