package client.student;

import client.student.gui.DItem;
import client.student.gui.DPage;
import client.student.gui.DirectAWT;
import client.utility.ClientCommand;
import client.utility.ClientEvent;
import client.utility.ClientInterface;
import client.utility.ClientListener;
import client.utility.WAM_Client;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The student client. LaunchClient loads it and calls update, which runs initialize and then
 * startup. The window shows a menu bar, the current page of the selected plugin and a status
 * line made of the plugins' toString()s.
 */
public class WILDStudent extends ClientInterface implements ClientListener {
  /** version of this class */
  public static final String VERSION = "2.0.0001";

  /** seconds before a lost connection is tried again, as sys_disconn tells */
  static final int RECONNECT_DELAY = 20;

  /** the connection to the server */
  public WAM_Client client;
  /** the window, drawn by paintScreen */
  public Frame mainWindow;
  /** the toolkit handed to the plugins */
  public DirectAWT toolkit;
  /** the user logged on */
  public String username;
  /** the names of the loaded services, for the info page */
  public String moduleNames = "";

  int type;
  String[] args;
  String basedir;

  WILDStudent_Sys sysPlugin;
  WILDStudent_Main mainPlugin;
  /** the plugins of the services, in the order they were loaded */
  Vector modPlugins = new Vector();
  /** the plugin whose page is shown */
  WILDStudentPlugin current;

  /** the plugins take the messages one at a time */
  final Object messageLock = new Object();
  String statusText = "";
  /** the menu that is open, or -1 */
  int openMenu = -1;
  int[] menuX = new int[3];

  public WILDStudent() {
  }

  /**
   * Opens the window: pages can only be built on a displayable window.
   */
  public void initialize(int type) {
    this.type = type;
    mainWindow = new Frame("WILD Studentclient") {
      public void update(Graphics g) { paint(g); }
      public void paint(Graphics g) { paintScreen(g); }
    };
    if (type == INIT_PC)
      mainWindow.setSize(480, 640);
    else
      mainWindow.setSize(240, 320);
    mainWindow.setVisible(true);
    toolkit = new DirectAWT(mainWindow, "dialog", Color.black, type == INIT_PC ? 14 : 10, 2,
      "client.student.WILDStudent", type == INIT_PC ? "pc" : "pda");

    mainWindow.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) { System.exit(0); }
    });
    mainWindow.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        Insets in = mainWindow.getInsets();
        click(e.getX()-in.left, e.getY()-in.top);
      }
    });
    mainWindow.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        DPage page = currentPage();
        if (page != null) page.keyaction(e, pageHeight());
      }
    });
    // the status line is refreshed once a second; Main counts its info line down on each call
    Thread status = new Thread() {
      public void run() {
        while (true) {
          StringBuffer text = new StringBuffer();
          Enumeration it = allPlugins().elements();
          while (it.hasMoreElements()) text.append(it.nextElement().toString()).append(' ');
          statusText = text.toString().trim();
          mainWindow.repaint();
          try { sleep(1000); } catch (InterruptedException e) { }
        }
      }
    };
    status.setDaemon(true);
    status.start();
  }

  /**
   * Shows the connecting page, then connects, logs on and loads the plugins.
   * @param args address, port, user and password
   */
  public void startup(String[] args, String basedir) {
    this.args = args;
    this.basedir = basedir;
    username = args[2];
    sysPlugin = (WILDStudent_Sys) WILDStudentPlugin.getPlugin("Sys", this, toolkit);
    sysPlugin.initialize();
    current = sysPlugin;
    connect(false);
  }

  /**
   * Connects and loads the plugins; if the server cannot be reached, a reconnection tries again
   * later, a first start shows the failure page.
   */
  synchronized void connect(boolean reconnect) {
    WAM_Client client = new WAM_Client(args[0], Integer.parseInt(args[1]), basedir);
    client.addClientListener(this);
    if (!client.start(args[2])) {
      if (reconnect) reconnectLater();
      else showSys("f:invpar");
      return;
    }
    this.client = client;
    if (!client.logon(args[3])) {
      showSys("f:login");
      return;
    }
    // the device preset lets the server size the quiz pictures
    client.sendCmd(0, 4, ClientCommand.begin().addByte(1).addInt(type), false, false);

    Vector plugins = new Vector();
    StringBuffer names = new StringBuffer();
    Enumeration services = client.moduleMap.keys();
    while (services.hasMoreElements()) {
      String name = (String) services.nextElement();
      WILDStudentPlugin plugin = WILDStudentPlugin.getPlugin(name, this, toolkit);
      if (plugin == null || !client.register(client.getServiceNumber(name))) continue;
      plugins.addElement(plugin);
      names.append(names.length() > 0 ? ", " : "").append(name);
    }
    moduleNames = names.toString();
    modPlugins = plugins;
    for (int i = 0; i < plugins.size(); i++)
      ((WILDStudentPlugin) plugins.elementAt(i)).initialize();

    WILDStudent_Main main = (WILDStudent_Main) WILDStudentPlugin.getPlugin("Main", this, toolkit);
    main.initialize();
    mainPlugin = main;
    current = main;
    mainWindow.repaint();
  }

  /**
   * Made with the client: a client loaded through the class server cannot load a class of its own
   * once that server has gone.
   */
  final Runnable reconnect = new Runnable() {
    public void run() {
      try { Thread.sleep(RECONNECT_DELAY*1000L); } catch (InterruptedException e) { }
      connect(true);
    }
  };

  void reconnectLater() {
    new Thread(reconnect).start();
  }

  void showSys(String page) {
    sysPlugin.switchPanel(page);
    current = sysPlugin;
    mainWindow.repaint();
  }

  /**
   * Hands a message to the plugins until one takes it; a lost connection shows the disconnected
   * page and reconnects later.
   */
  public void messageReceived(ClientEvent evt) {
    if (evt.getRetCode().equals("#FAIL") || evt.getRetCode().equals("#CLOSE")) {
      if (evt.getSource() instanceof client.utility.StreamParser
          && ((client.utility.StreamParser) evt.getSource()).client != client) return;
      modPlugins = new Vector();
      mainPlugin = null;
      showSys("disconn");
      reconnectLater();
      return;
    }
    // messages arrive in threads of their own
    synchronized (messageLock) {
      Enumeration it = allPlugins().elements();
      while (it.hasMoreElements())
        if (((WILDStudentPlugin) it.nextElement()).recMessage(evt)) return;
    }
  }

  Vector allPlugins() {
    Vector ret = new Vector();
    if (sysPlugin != null) ret.addElement(sysPlugin);
    if (mainPlugin != null) ret.addElement(mainPlugin);
    ret.addAll(modPlugins);
    return ret;
  }

  /** builds a page for a plugin, as wide as the window allows */
  public DPage reqDPage(WILDStudentPlugin plugin, DItem[] items) {
    Insets in = mainWindow.getInsets();
    return new DPage(toolkit, toolkit.getEffectiveWidth(mainWindow.getWidth()-in.left-in.right), mainWindow, items);
  }

  public DPage reqDPage(WILDStudentPlugin plugin, Vector items) {
    DItem[] layout = new DItem[items.size()];
    items.copyInto(layout);
    return reqDPage(plugin, layout);
  }

  /** shows a text in Main's part of the status line for about count seconds */
  public void setInfoline(String text, int count) {
    WILDStudent_Main main = mainPlugin;
    if (main == null) return;
    main.infoline = text;
    main.infocnt = count;
  }

  DPage currentPage() {
    return (current == null) ? null : current.getCurrentPage();
  }

  int menuBarHeight() {
    return toolkit.getDInt("param_menubarheight");
  }

  int statusHeight() {
    return menuFont().getHeight()+4;
  }

  /** height of the area that shows the page */
  int pageHeight() {
    Insets in = mainWindow.getInsets();
    return mainWindow.getHeight()-in.top-in.bottom-menuBarHeight()-statusHeight();
  }

  FontMetrics menuFont() {
    return mainWindow.getFontMetrics(new Font("SansSerif", Font.PLAIN, toolkit.getDInt("param_menuheight")*2/3));
  }

  String[] menuTitles() {
    return new String[] {toolkit.getLStr("menu_file"), toolkit.getLStr("menu_services"), toolkit.getLStr("menu_helpmain")};
  }

  /** the entries of a menu: file/close, one per service, help/info, usage, about */
  String[] menuEntries(int menu) {
    if (menu == 0) return new String[] {toolkit.getLStr("menu_close")};
    if (menu == 1) {
      Vector plugins = modPlugins;
      String[] ret = new String[plugins.size()];
      for (int i = 0; i < ret.length; i++) ret[i] = ((WILDStudentPlugin) plugins.elementAt(i)).getName();
      return ret;
    }
    return new String[] {toolkit.getLStr("menu_info"), toolkit.getLStr("menu_help"), toolkit.getLStr("menu_about")};
  }

  /** a click in window coordinates: menus first, then the page */
  void click(int x, int y) {
    int mb = menuBarHeight();
    if (openMenu >= 0) {
      int entry = (y-mb) / toolkit.getDInt("param_menuheight");
      int menu = openMenu;
      openMenu = -1;
      if (y >= mb && x >= menuX[menu] && x < menuX[menu]+toolkit.getDInt("param_menuwidth")
          && entry < menuEntries(menu).length)
        menuAction(menu, entry);
      mainWindow.repaint();
      return;
    }
    if (y < mb) {
      for (int i = menuX.length-1; i >= 0; i--)
        if (x >= menuX[i]) { openMenu = i; break; }
      mainWindow.repaint();
      return;
    }
    DPage page = currentPage();
    if (page != null && y < mb+pageHeight()) {
      Insets in = mainWindow.getInsets();
      page.click(x, y-mb, mainWindow.getWidth()-in.left-in.right, pageHeight());
    }
  }

  /** carries out a menu entry; menu clicks do not reach the plugins' actionPerformed */
  void menuAction(int menu, int entry) {
    if (menu == 0) System.exit(0);
    if (menu == 1) current = (WILDStudentPlugin) modPlugins.elementAt(entry);
    if (menu == 2 && mainPlugin != null) {
      mainPlugin.switchPanel(new String[] {"info", "help", "about"}[entry]);
      current = mainPlugin;
    }
  }

  /** draws menu bar, page and status line, then an open menu over them */
  void paintScreen(Graphics g) {
    if (toolkit == null) return;
    Insets in = mainWindow.getInsets();
    int w = mainWindow.getWidth()-in.left-in.right;
    int h = mainWindow.getHeight()-in.top-in.bottom;
    if (w <= 0 || h <= 0) return;
    Image buf = mainWindow.createImage(w, h);
    Graphics pad = buf.getGraphics();
    pad.setColor(Color.white);
    pad.fillRect(0, 0, w, h);
    int mb = menuBarHeight();
    DPage page = currentPage();
    if (page != null) page.paint(pad, 0, mb, w, pageHeight());

    FontMetrics fm = menuFont();
    Color back = toolkit.getLCol("param_menuBackClr");
    Color text = toolkit.getLCol("param_menuTextClr");
    Color border = toolkit.getLCol("param_menuBrdClr");
    pad.setFont(fm.getFont());
    int sh = statusHeight();
    pad.setColor(back);
    pad.fillRect(0, h-sh, w, sh);
    pad.setColor(border);
    pad.drawLine(0, h-sh, w, h-sh);
    pad.setColor(text);
    // the status font shrinks until the whole text fits the width
    String status = statusText;
    FontMetrics sfm = fm;
    while (sfm.getFont().getSize() > 1 && sfm.stringWidth(status) > w-8)
      sfm = mainWindow.getFontMetrics(new Font("SansSerif", Font.PLAIN, sfm.getFont().getSize()-1));
    pad.setFont(sfm.getFont());
    pad.drawString(status, 4, h-sh+2+fm.getAscent());
    pad.setFont(fm.getFont());

    pad.setColor(back);
    pad.fillRect(0, 0, w, mb);
    pad.setColor(border);
    pad.drawLine(0, mb-1, w, mb-1);
    String[] titles = menuTitles();
    int spc = toolkit.getDInt("param_menuspc");
    int x = spc/2;
    for (int i = 0; i < titles.length; i++) {
      menuX[i] = x;
      pad.setColor(text);
      pad.drawString(titles[i], x+spc/2, (mb+fm.getAscent()-fm.getDescent())/2);
      x += fm.stringWidth(titles[i])+spc;
    }
    if (openMenu >= 0) {
      String[] entries = menuEntries(openMenu);
      int mh = toolkit.getDInt("param_menuheight");
      int mw = toolkit.getDInt("param_menuwidth");
      for (int i = 0; i < entries.length; i++) {
        int y = mb+i*mh;
        pad.setColor(back);
        pad.fillRect(menuX[openMenu], y, mw, mh);
        pad.setColor(border);
        pad.drawRect(menuX[openMenu], y, mw-1, mh-1);
        pad.setColor(text);
        pad.drawString(entries[i], menuX[openMenu]+spc/2, y+(mh+fm.getAscent()-fm.getDescent())/2);
      }
    }
    pad.dispose();
    g.drawImage(buf, in.left, in.top, null);
  }
}
