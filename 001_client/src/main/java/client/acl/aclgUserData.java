/*
 * Presents a user-administration form: a list of user names on the left and, beside it, editable
 * contact fields and read-only login statistics for the chosen user. A user's record is handled as
 * a nine-string array in newValues (user name, real name, institution, email, phone, last login
 * time in milliseconds, current session seconds, login count, total seconds) and is read and
 * written through acltUserData. Incoming messages go through updateUserData, which either rebuilds
 * the list and stamps a login time for each name received, or closes a listed user's session by
 * adding its elapsed seconds to the total. The buttons save, reload or delete the record for the
 * typed name, and finalDurations adds the open session time of each listed user to the stored
 * totals.
 */
package client.acl;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.ResourceBundle;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class aclgUserData extends Frame {
  private JPanel pUserData_Main = new JPanel();
  private BorderLayout LpUserData_Main = new BorderLayout();

  private JPanel pUserData_West = new JPanel();
  private BorderLayout LpUserData_West = new BorderLayout();

  private JPanel pUserData_South = new JPanel();

  private JPanel pUserData_Center = new JPanel();
  private BorderLayout LpUserData_Center = new BorderLayout();

  private JPanel pUserData_Center_North = new JPanel();
  private GridLayout LpUserData_Center_North = new GridLayout();

  private JLabel lUserName = new JLabel();
  private JTextField tUserName = new JTextField();

  private JPanel pUserData_Center_Center = new JPanel();

  private JLabel lRealName = new JLabel();
  private JTextField tRealName = new JTextField();

  private JLabel lName = new JLabel();

  private JLabel lInstitution = new JLabel();
  private JTextField tInstitution = new JTextField();

  private JLabel lEmail = new JLabel();
  private JTextField tEmail = new JTextField();

  private JLabel lPhone = new JLabel();
  private JTextField tPhone = new JTextField();

  private JButton bAcceptChanges = new JButton();
  private JButton bCancelChanges = new JButton();
  private JButton bDeleteUser = new JButton();

  private JPanel pUserData_Center_South = new JPanel();
  private BorderLayout LpUserData_Center_South = new BorderLayout();

  private JPanel pUserData_Center_South_Center = new JPanel();

  private JLabel lLastLogin = new JLabel();
  private JTextField tLastLogin = new JTextField();

  private JLabel lDuration = new JLabel();
  private JTextField tDuration = new JTextField();

  private JLabel lOverallLogins = new JLabel();
  private JTextField tOverallLogins = new JTextField();

  private JLabel lOverallDuration = new JLabel();
  private JTextField tOverallDuration = new JTextField();

  private JPanel pUserData_Center_South_South = new JPanel();
  private BorderLayout LpUserData_Center_South_South = new BorderLayout();

  private JPanel pSendCancel = new JPanel();

  public static final String VERSION = "2.0";

  /** Language settings, used to get all string messages. */
  private aclLanguage Language = new aclLanguage();
  /** all strings */
  private ResourceBundle messages;

  private JList userList= new JList();

  /**
   * Model behind userList; updateUserDataLis swaps in a new model and keeps this field pointing at
   * it, because updateUserDataUpd, bDeleteUser and finalDurations test membership through this
   * field.
   */
  private DefaultListModel userListModel;

  /** string field titles */
  static String [] fields = {"Realname", "Institute", "Email", "Phone"};
  /** current user's data map */
  static HashMap thisUser = new HashMap();

  /** access to the stored user data */
  private acltUserData txtUserData = new acltUserData();

  /** currently selected user's info as array of strings */
  private String [] newValues = new String[9]; // newValues[8] stores the overall duration

  static {
    // Gives every field key an empty string, so UserData(String) finds a value for each key until
    // other code replaces it.
    for (int i = 0; i < fields.length; i++) {
      thisUser.put(fields[i], "");
    }
  }

  /** returns the main panel of this form */
  public JPanel getUserDataGUI() {
    // Lets callers place the form's content in another container; the panel is filled by jbInit
    // during construction.
    return pUserData_Main;
  }

  /** constructor */
  public aclgUserData()
  {
    try  {
      // If initialization throws, the exception is only printed, and the frame may be left partly
      // built with messages unset.
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }


  /** start program */
  public static void main(String[] args) {
    aclgUserData userData = new aclgUserData();
    userData.setSize(800, 600);
    userData.show();
  }

  /**
   * initialization
   */
  private void jbInit() throws Exception
  {
    // The store is initialised before anything reads it; the list, button and session handlers all
    // depend on it.
    txtUserData.init();

    /** get all language strings */
    messages = Language.setLanguage();

    // The four statistics fields are display-only; setData, userList_valueChanged and the session
    // handlers fill them.
    tLastLogin.setEnabled(false);
    tDuration.setEnabled(false);
    tOverallLogins.setEnabled(false);
    tOverallDuration.setEnabled(false);

    // messages must already be loaded, since every label text comes from the bundle; a missing key
    // makes getString throw MissingResourceException.
    lUserName.setText("   "+messages.getString("username"));

    // These bounds are absolute pixel positions; they take effect because the panels holding these
    // components get a null layout below.
    lRealName.setText(messages.getString("name"));
    lRealName.setBounds(new Rectangle(10, 15, 100, 25));
    tRealName.setBounds(new Rectangle(115, 15, 215, 25));
    lInstitution.setText(messages.getString("institution"));
    lInstitution.setBounds(new Rectangle(10, 45, 100, 25));
    tInstitution.setBounds(new Rectangle(115, 45, 215, 25));
    lEmail.setText(messages.getString("email"));
    lEmail.setBounds(new Rectangle(10, 75, 100, 25));
    tEmail.setBounds(new Rectangle(115, 75, 215, 25));
    lPhone.setText(messages.getString("phone"));
    lPhone.setBounds(new Rectangle(10, 105, 100, 25));
    tPhone.setBounds(new Rectangle(115, 105, 215, 25));
    bAcceptChanges.setText(messages.getString("acceptChanges"));
    bAcceptChanges.setBounds(new Rectangle(10, 140, 180, 25));
    bCancelChanges.setText(messages.getString("cancelChanges"));
    bCancelChanges.setBounds(new Rectangle(200, 140, 180, 25));
    bDeleteUser.setText(messages.getString("deleteUser"));
    bDeleteUser.setBounds(new Rectangle(10, 175,  180, 25));

    lLastLogin.setText(messages.getString("lastLogin"));
    lLastLogin.setBounds(new Rectangle(10, 15, 100, 25));
    tLastLogin.setBounds(new Rectangle(117, 15, 200, 25));

    lDuration.setText(messages.getString("duration"));
    lDuration.setBounds(new Rectangle(347, 18, 50, 25));
    tDuration.setBounds(new Rectangle(405, 15, 150, 25));

    lOverallLogins.setText(messages.getString("overallLogins"));
    lOverallLogins.setBounds(new Rectangle(10, 45, 100, 25));
    tOverallLogins.setBounds(new Rectangle(117, 45, 150, 25));
    lOverallDuration.setText(messages.getString("overallDuration"));
    lOverallDuration.setBounds(new Rectangle(304, 45, 100, 25));
    tOverallDuration.setBounds(new Rectangle(405, 45, 150, 25));

    /* Set LayOut for main panel */
    pUserData_Main.setLayout(LpUserData_Main);
    pUserData_West.setLayout(LpUserData_West);
    pUserData_Center.setLayout(LpUserData_Center);
    pUserData_Center_North.setLayout(LpUserData_Center_North);
    LpUserData_Center_North.setColumns(3);
    // With a null layout the children keep the bounds set above and do not move when the window is
    // resized.
    pUserData_Center_Center.setLayout(null);
    pUserData_Center_South.setLayout(LpUserData_Center_South);
    pUserData_Center_South_Center.setLayout(null);
    pUserData_Center_South_South.setLayout(LpUserData_Center_South_South);

    pUserData_Center_Center.setPreferredSize(new Dimension(600, 200));
    pUserData_Center_South_Center.setPreferredSize(new Dimension(660, 75));
    userList.setPreferredSize(new Dimension(105, 600));
    pUserData_South.setMinimumSize(new Dimension(200, 10));
    pUserData_South.setPreferredSize(new Dimension(200, 10));

    // Button clicks are routed to the *_actionPerformed methods further down.
    bAcceptChanges.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        bAcceptChanges_actionPerformed(e);
      }
    });
    bCancelChanges.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        bCancelChanges_actionPerformed(e);
      }
    });
    bDeleteUser.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        bDeleteUser_actionPerformed(e);
      }
    });

    pUserData_Center_South_South.add(pSendCancel, BorderLayout.EAST); //EAST

    pUserData_Center_South_Center.add(lLastLogin, null);
    pUserData_Center_South_Center.add(tLastLogin, null);
    pUserData_Center_South_Center.add(lDuration, null);
    pUserData_Center_South_Center.add(tDuration, null);

    pUserData_Center_South_Center.add(lOverallLogins, null);
    pUserData_Center_South_Center.add(lOverallDuration, null);
    pUserData_Center_South_Center.add(tOverallLogins, null);
    pUserData_Center_South_Center.add(tOverallDuration, null);
    pUserData_Center_South.add(pUserData_Center_South_South, BorderLayout.SOUTH); //SOUTH
    pUserData_Center_South.add(pUserData_Center_South_Center, BorderLayout.CENTER); //CENTER

    pUserData_Center_Center.add(lRealName, null);
    pUserData_Center_Center.add(tRealName, null);
    pUserData_Center_Center.add(lName, null);
    pUserData_Center_Center.add(tInstitution, null);
    pUserData_Center_Center.add(lInstitution, null);
    pUserData_Center_Center.add(lEmail, null);
    pUserData_Center_Center.add(tEmail, null);
    pUserData_Center_Center.add(lPhone, null);
    pUserData_Center_Center.add(tPhone, null);
    pUserData_Center_Center.add(bAcceptChanges, null);
    pUserData_Center_Center.add(bCancelChanges, null);
    pUserData_Center_Center.add(bDeleteUser, null);

    pUserData_Center_North.add(lUserName, null);
    pUserData_Center_North.add(tUserName, null);
    pUserData_Center.add(pUserData_Center_South, BorderLayout.SOUTH); //SOUTH
    pUserData_Center.add(pUserData_Center_Center, BorderLayout.CENTER); //CENTER
    pUserData_Center.add(pUserData_Center_North, BorderLayout.NORTH); // NORTH

    // A new list bound to the model replaces the instance created with the field, and the
    // selection listener is attached to this new instance.
    userListModel = new DefaultListModel();
    userList = new JList(userListModel);
    // Single selection keeps getSelectedValue pointing at exactly one user for the handlers.
    userList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    userList.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        userList_valueChanged(e);
      }
    });
    pUserData_West.add(userList, BorderLayout.CENTER);
    pUserData_West.add(pUserData_South, BorderLayout.SOUTH);

    pUserData_Main.add(pUserData_Center, BorderLayout.CENTER);
    pUserData_Main.add(pUserData_West, BorderLayout.WEST);

    this.add(pUserData_Main, BorderLayout.CENTER);

    // This text is overwritten right away by clear(), which puts placeholder text into every
    // field.
    tUserName.setText(messages.getString("UserData_tUserName"));
    tLastLogin.setEnabled(false);
    tDuration.setEnabled(false);
    tOverallLogins.setEnabled(false);
    tOverallDuration.setEnabled(false);
    clear();
  }

  /**
   * clears the GUI tfields of this form.
   */
  public void clear() {
    // Each field gets a localized placeholder from the bundle rather than an empty string, so each
    // of these keys must exist in the loaded bundle.
    tUserName.setText(messages.getString("UserData_tCenter_Name"));
    tRealName.setText(messages.getString("UserData_tUserName"));
    tInstitution.setText(messages.getString("UserData_tInstitution"));
    tEmail.setText(messages.getString("UserData_tEmail"));
    tPhone.setText(messages.getString("UserData_tPhone"));
    tLastLogin.setText(messages.getString("UserData_tLastLogin"));
    tDuration.setText(messages.getString("UserData_tDuration"));
    tOverallLogins.setText(messages.getString("UserData_tOverallLogins"));
    tOverallDuration.setText(messages.getString("UserData_tOverallDuration"));
  }

  /**
   * set GUI tfields with User Info data kept in newValues[] var.
   */
  private void setData()
  {
    // Expects newValues to hold a full record with integer text at index 7 and numeric text at
    // index 8; otherwise parsing throws NumberFormatException.
    tRealName.setText(newValues[1]);
    tUserName.setText(newValues[0]);
    tInstitution.setText(newValues[2]);
    tEmail.setText(newValues[3]);
    tPhone.setText(newValues[4]);
    // The current time becomes the last login stamp, so calling setData marks the user as logged
    // in now.
    Date date = new Date();
    long d = date.getTime();
    tLastLogin.setText(date.toString());
    // Parsing and printing again normalises the count, e.g. a stored "007" shows as "7"; that
    // normalised text is written back to index 7 below.
    tOverallLogins.setText(String.valueOf(Integer.parseInt(newValues[7])));

    newValues[5] = String.valueOf(d);
    newValues[7] = tOverallLogins.getText();
    // Index 5 was just set to now, so elapsed is only the few milliseconds since then, truncated
    // to whole seconds, and is normally 0.
    long elapsed = elapsedSeconds(newValues[5]);
    tDuration.setText(hms(elapsed));
    newValues[6] = String.valueOf(elapsed);
    tOverallLogins.setText(newValues[7]);

    // The overall time is the stored total plus this session's seconds, split into hours, minutes
    // and seconds: s = 7384 gives t = 2, u = (7384 - 7200) / 60 = 3, v = 7384 - 7200 - 180 = 4.
    long s = Long.parseLong(newValues[8]) + Long.parseLong(newValues[6]);
    long t = s/3600;
    long u = (s-(t*3600))/60;
    long v = (s- (t*3600) - (u*60));
    tOverallDuration.setText(String.valueOf(t)+" "+messages.getString("hrs")+" "+
                             String.valueOf(u)+" "+messages.getString("min")+" "+
                             String.valueOf(v)+" "+messages.getString("sec"));
    // The stamped record is written back, so the new last login time is stored.
    txtUserData.setUserData(newValues);
  }

  /**
   * calles when cancel button is pressed, this reloads the stored values into
   * newValues and shows them in the editable GUI TFields; the record is not
   * stamped or saved.
   */
  public void bCancelChanges_actionPerformed(ActionEvent e)
  {
    // With nothing selected, the typed user name chooses the record to reload; otherwise the
    // selection is used even if the name field was edited.
    if(userList.isSelectionEmpty()) {
      newValues = txtUserData.getUserData(tUserName.getText());
    } else {
      newValues = txtUserData.getUserData(userList.getSelectedValue().toString());
    }
    // Only the five editable fields are refreshed; the statistics fields keep their current text.
    tUserName.setText(newValues[0]);
    tRealName.setText(newValues[1]);
    tInstitution.setText(newValues[2]);
    tEmail.setText(newValues[3]);
    tPhone.setText(newValues[4]);
  }

  /**
   * process the user list message
   * sets the GUI tfield with the new user data
   * @param sID - session id
   * @param code - token command
   * @param data - streamed data.
   */
  public synchronized void updateUserDataLis(int sID, String code, DataInputStream data) throws IOException
  {
    // The stream holds the count first, followed by that many UTF-encoded names.
    int len = data.readInt();
    // For any session id other than 3, the list is rebuilt from scratch.
    if (sID != 3) {
      DefaultListModel model = new DefaultListModel();
      for (int i = 0; i < len; i++) {
        String user = data.readUTF();
        model.addElement(user);
        // setData loads, stamps and saves each named user's record, so the form ends up showing
        // the last name in the stream.
        newValues = txtUserData.getUserData(user);
        setData();
      }
      // Installing the new model clears any selection; userListModel is updated to match because
      // other handlers test membership through it.
      userList.setModel(model);
      userListModel = model;
      userList.validate();
      userList.repaint();
    }
  }

  /**
   * process user register / remove / unregister messages
   * @param sID - session id
   * @param code - token command
   * @param data - streamed data.
   */
  public synchronized void updateUserDataUpd(int sID, String code, DataInputStream data) throws IOException
  {
    if (sID != 3) {
      DefaultListModel model = userListModel;
      // Exactly one UTF user name is read per message.
      String user = data.readUTF();
      boolean listed = model.contains(user);
      // A listed user already has a stamped login, so their session is closed first whatever the
      // code is.
      if(listed) {
        model.removeElement(user);
        newValues = new String[9];
        newValues = txtUserData.getUserData(user);
        // Seconds since the stored login are added to the total at index 8 and the session field
        // at index 6 is reset, e.g. a login 90000 ms ago adds 90 seconds.
        long elapsed = elapsedSeconds(newValues[5]);
        tDuration.setText(hms(elapsed));
        newValues[8] = String.valueOf(Long.parseLong(newValues[8]) + elapsed);
        newValues[6] = "0";
        txtUserData.setUserData(newValues);
      }
      // Registering adds the user back and stamps a new login through setData; an unlisted user's
      // record is loaded first, while a listed user's record just saved is reused. Remove and
      // unregister stop after closing the session.
      if(code.equals("CS-REGUSR")) {
        if(!listed) newValues = txtUserData.getUserData(user);
        model.addElement(user);
        setData();
      }
      // The same model object is set again, then the list is revalidated and repainted.
      userList.setModel(model);
      userListModel = model;
      userList.validate();
      userList.repaint();
    }
  }

  /**
   * dispatch user list and user update messages
   * @param sID - session id
   * @param code - token command
   * @param data - streamed data.
   */
  public synchronized void updateUserData(int sID, String code, DataInputStream data) throws IOException
  {
    // Prints the code to standard output, then routes by code; any other code is ignored and the
    // stream is left unread.
    System.out.println(code.toString());
    if (code.equals("CS-USLFOL")) {
      updateUserDataLis(sID,code,data);
    }
    if (code.equals("CS-REGUSR")||code.equals("CS-REMUSR")||code.equals("CS-UNRUSR")) {
      updateUserDataUpd(sID,code,data);
    }
  }

  /**
   * sets the tUserName, tInstitution, tEmail and tPhone fields with values from thisUser
   */
  public void UserData(String name) {
    // name is not used; values come from the shared static map, fields[0] goes into the user name
    // field, and tRealName is not touched.
    String text = (String)thisUser.get(fields[0]);
    tUserName.setText((text==null? "": text));
    text = (String)thisUser.get(fields[1]);
    tInstitution.setText((text==null? "": text));
    text = (String)thisUser.get(fields[2]);
    tEmail.setText((text==null? "": text));
    text = (String)thisUser.get(fields[3]);
    tPhone.setText((text==null? "" : text));
  }

  /**
   * sets the tUserName, tInstitution, tEmail and tPhone fields with values from userdata
   */
  public void UserData(String name, HashMap userdata) {
    // Same mapping as the one-argument form but reads the given map; a missing key or null value
    // shows as an empty field.
    String text = (String)userdata.get(fields[0]);
    tUserName.setText((text==null? "": text));
    text = (String)userdata.get(fields[1]);
    tInstitution.setText((text==null? "": text));
    text = (String)userdata.get(fields[2]);
    tEmail.setText((text==null? "": text));
    text = (String)userdata.get(fields[3]);
    tPhone.setText((text==null? "": text));
  }

  /**
   * This is called from the JList component when the selection of userList
   * changes.
   * <br>It loads the selected user's data into newValues and shows it, including durations.
   */
  public void userList_valueChanged(ListSelectionEvent e)
  {
    // Returns early when the selection is cleared, which happens when a handler installs a new
    // model.
    if(userList.isSelectionEmpty()) return;
    newValues = txtUserData.getUserData(userList.getSelectedValue().toString());
    tUserName.setText(newValues[0]);
    tRealName.setText(newValues[1]);
    tInstitution.setText(newValues[2]);
    tEmail.setText(newValues[3]);
    tPhone.setText(newValues[4]);
    // Index 5 holds milliseconds since the epoch, so it converts directly to a Date for display.
    Date date = new Date(Long.parseLong(newValues[5]));
    tLastLogin.setText(String.valueOf(date));
    long elapsed = elapsedSeconds(newValues[5]);
    tDuration.setText(hms(elapsed));
    // The session length changes only this in-memory copy; this handler saves nothing.
    newValues[6] = String.valueOf(elapsed);
    tOverallLogins.setText(newValues[7]);

    // The overall figure is the stored total plus the current session, split the same way as in
    // setData.
    long s = Long.parseLong(newValues[8]) + Long.parseLong(newValues[6]);
    long t = s/3600;
    long u = (s-(t*3600))/60;
    long v = (s- (t*3600) - (u*60));
    tOverallDuration.setText(t+" "+messages.getString("hrs")+" "+u+" "+messages.getString("min")+" "+v+" "+messages.getString("sec"));
  }

  /** save the edited user data boxes */
  public void bAcceptChanges_actionPerformed(ActionEvent e)
  {
    // The stored record is loaded first so its statistics at indices 5 to 8 carry over; loading
    // makes one for a name that has none.
    boolean stored = txtUserData.findUser(tUserName.getText()) != -1;
    newValues = txtUserData.getUserData(tUserName.getText());
    newValues[0] = tUserName.getText();
    newValues[1] = tRealName.getText();
    newValues[2] = tInstitution.getText();
    newValues[3] = tEmail.getText();
    newValues[4] = tPhone.getText();
    // A name that had no record starts with all statistics at "0".
    if(!stored)
      for(int i = 5; i<=8;i++)
        newValues[i]= "0";
    // Deleting and then inserting replaces the record under the typed name; the list model is not
    // changed here.
    txtUserData.deleteUserData(tUserName.getText());
    txtUserData.insertUserData(newValues);
  }

  /** delete user*/
  public void bDeleteUser_actionPerformed(ActionEvent e)
  {
    // The stored record is removed first; the list entry is removed only if the typed name is in
    // the current model, and the form then returns to placeholders.
    txtUserData.deleteUserData(tUserName.getText());
    int index = userListModel.indexOf(tUserName.getText());
    if (index >= 0)
      userListModel.remove(index);
    clear();
  }

  /** seconds since a time given in milliseconds */
  private static long elapsedSeconds(String since) {
    // Integer division truncates: a stamp 2500 ms in the past gives 2. Non-numeric text throws
    // NumberFormatException.
    return (new Date().getTime() - Long.parseLong(since)) / 1000;
  }

  /** a number of seconds as hours, minutes and seconds, e.g. 3725 gives 1 hrs 2 min 5 sec */
  private String hms(long s) {
    return s/3600+" "+messages.getString("hrs")+" "+(s%3600)/60+" "+messages.getString("min")+" "+s%60+" "+messages.getString("sec");
  }

  /**add time to Overall Duration when class ends*/
  public void finalDurations() {

    // The array holds its entry count as text in element 0, with the names in elements 1 through
    // that count.
    String users[]= txtUserData.getUserList();
    for(int i=1; i<=Integer.parseInt(users[0]);i++)
    {
      // Only users still in the list get time added; the others keep their stored statistics.
      if(userListModel.contains(users[i])) {
      	System.out.println(users[i]);
      	// This prints index 8 of the record held before this user's record is loaded.
      	System.out.println(newValues[8]);
        newValues = txtUserData.getUserData(users[i]);
        long elapsed = elapsedSeconds(newValues[5]);
        tDuration.setText(hms(elapsed));
        newValues[6] = String.valueOf(elapsed);
        // Elapsed seconds are added to the total and the login count goes up by one, e.g. a total
        // of "600" with 120 elapsed becomes "720" and a count of "4" becomes "5"; the record is
        // then saved.
        newValues[8] = String.valueOf(Long.parseLong(newValues[8]) + Long.parseLong(newValues[6]));
        newValues[7] = String.valueOf(Integer.parseInt(newValues[7]) + 1);
        System.out.println(newValues[8]);
        txtUserData.setUserData(newValues);
      }
    }
  }
}
