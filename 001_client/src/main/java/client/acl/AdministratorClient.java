/*
 * Runs an administrator client for a WAM server. main shows a logon window, and startup builds the
 * main window around an aclgCommon panel and then calls openconn. openconn logs on, registers with
 * the Feedback and Quiz services and installs one listener that logs each incoming message and
 * passes it, by return code, to a parser here or to a panel update method. The outgoing actions
 * are static methods that each build a ClientCommand starting with a one-byte code and send it
 * over the shared connection. All state is static (connection, window, message bundle, user name,
 * access level), so openconn must have run before any send method.
 */
package client.acl;

import client.utility.ClientCommand;
import client.utility.ClientEvent;
import client.utility.ClientListener;
import client.utility.WAM_Client;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import utility.DataIOStream;

/**
 * <p>Titel: AdministratorClient</p>
 * <p>Beschreibung: Funktion: Enthält Funktionen des Administrator</p>
 * <p>Name: AdministratorClient.java</p>
 * @version 2.0
 */


public class AdministratorClient
{

  public static final String VERSION="2.0";

  /**
   * Created in startup; the message handlers that update the display call it, so startup must have
   * run first.
   */
  static aclgCommon gui;

  public static final boolean QUIZONLY=false;
  public static final int PDAWIDTH=220;
  public static final int PCWIDTH=300;
  /**
   * A 3x3 sharpening kernel in row order: the centre 5 and the four -1 neighbours sum to 1, so
   * flat areas keep their brightness.
   */
  public static final float[] SHARPEN3x3={0.0F, -1.0F, 0.0F, -1.0F, 5.0F, -1.0F, 0.0F, -1.0F, 0.0F};

  /**
   * Stays 3 until a CS-USRACS message with SID 1 replaces it through setAccessType.
   */
  static int access=3;
  /**
   * Set to the logon user in startup and passed to the panel by setUserData().
   */
  static String name="";

  public static void dispError(int error, String errorl)
  {
    // The title comes from the bundle that openconn loads, so this needs the connection to have
    // been opened.
    JOptionPane.showMessageDialog(gui, error+": "+errorl, messages.getString("message"), JOptionPane.INFORMATION_MESSAGE);
  }

  public static void sendVote(String service,int vote)
  {
    wamclient.sendCmd(wamclient.getServiceNumber("Feedback"), 3, ClientCommand.begin().addByte(7).addLine(service).addByte(vote), true, true);
  }

  public static void closeClient()
  {
    // Sends the one-byte command 0 to service 0 and then ends the process with status 0 whatever
    // the reply.
    wamclient.sendAndWaitForAnswer(0, 5, ClientCommand.begin().addByte(0), true, true);
    System.exit(0);
  }

  private static boolean reopening=false;
  public static synchronized void reopenConn()
  {
    // Only the first call after reopenConnTry closes the connection and hides the window; later
    // calls return at once, and synchronized keeps two threads from both passing this check.
    if(reopening) return;
    reopening=true;
    wamclient.close();
    guiF.setVisible(false);
  }

  public static void reopenConnTry()
  {
    // Clears the guard so the next reopenConn acts again and shows the window; it does not build a
    // new WAM_Client itself.
    reopening=false;
    guiF.setVisible(true);
  }


  public static void setUserData()
  {
    gui.UserData(name);
  }

  public static void setUserData(HashMap data)
  {
    // Sends one command per map entry, name then value; an empty map sends nothing, and a
    // non-String value fails the cast below after the earlier entries have already gone out.
    Iterator it=data.keySet().iterator();
    while(it.hasNext())
    {
      // This local shadows the static name field, which stays unchanged.
      String name=it.next().toString();
      String value=(String)data.get(name);
      wamclient.sendCmd(0, 6, ClientCommand.begin().addByte(0).addLine(name).addLine(value), true, true);
    }
  }

  public static void getUserData(String userid)
  {
    wamclient.sendCmd(0, 6, ClientCommand.begin().addByte(1).addLine(userid), true, true);
  }

  public static void showUserData(DataInputStream data)
  {
    try
    {
      HashMap info=new HashMap();
      int num=data.readInt();
      // The loop runs num+1 times, so a count of 2 reads three key/value pairs.
      for(int i=0; i<=num; ++i)
      {
        String key=data.readUTF();
        String val=data.readUTF();
        info.put(key, val);
      }
      // If any read fails, the catch below skips this update entirely.
      gui.UserData((String)info.get("username"), info);
    }
    catch(Exception ex){ex.printStackTrace();}
  }

  public static void addCat()
  {
  }


  public static void addCat(String service)
  {
    // Sends the same command byte 1 with a single line as sendFeedback does.
    wamclient.sendCmd(wamclient.getServiceNumber("Feedback"), 3, ClientCommand.begin().addByte(1).addLine(service), true, true);
  }

  public static void removeCat(int modind)
  {
    wamclient.sendCmd(wamclient.getServiceNumber("Feedback"), 3, ClientCommand.begin().addByte(2).addInt(modind), true, true);
  }

  public static void sendFeedback(String feedback)
  {
    wamclient.sendCmd(wamclient.getServiceNumber("Feedback"), 3, ClientCommand.begin().addByte(1).addLine(feedback), true, true);
  }

  public static void setAccessType(DataInputStream data)
  {
    try
    {
      // A failed read is swallowed and leaves the previous level in place.
      access=data.readByte();
    }
    catch(Exception e){}
  }

  static HashMap quizBuffer=new HashMap();

  // Reads a question message from the stream; the values are not used further
  public static void showQuestion(DataInputStream data)
  {
    try
    {
      //Reading command
      String qtype=data.readUTF();
      String questname=data.readUTF();

      //Reading questiondata
      byte[] picture=null;
      byte numanswers=data.readByte();
      byte correctans=data.readByte();
      String question=data.readUTF();

      // Fields must be read in the exact order the server writes them; the picture follows only
      // when this flag is true, as an int length plus that many bytes.
      boolean imgPresent=data.readBoolean();
      if(imgPresent)
      {
        picture=new byte[data.readInt()];
        data.readFully(picture);
      }
      int timeLimit=data.readInt();
      byte penalty=data.readByte();
      boolean restricted=data.readBoolean();

      //Reading answers
      String[] answers=null;
      // A count of zero or below reads no answer strings and leaves answers null.
      if(numanswers>0)
      {
        answers=new String[(int)numanswers];

        for(int i=0; i<numanswers; ++i) answers[i]=data.readUTF();
      }
    }
    catch(Exception e){e.printStackTrace();}
  }

  public static void sendQuizAnswer(String sessID, String questID, int answer)
  {
    wamclient.sendCmd(wamclient.getServiceNumber("Quiz"), 3, ClientCommand.begin().addByte(0).addLine(sessID).addLine(questID).addInt(answer), true, true);
  }

  public static void main( String[] args )
  {
    // main opens only the logon window; closing that window ends the process.
    JFrame logonFrame=new aclgLogonDialog();
    logonFrame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e)
      {
        ((JFrame)e.getSource()).dispose();
        System.exit(0);
      }
    });
    logonFrame.setSize(330,210);
    logonFrame.setResizable(false);
    logonFrame.setVisible(true);
  }

  /**
   * Each failed check (logon, service offered, registration) ends the process with status 1, so a
   * call that returns always gives true. The bundle is loaded first because every log line below
   * and startup's failure dialog read it.
   */
  public static boolean openconn(String caddr, int cport, String cuser, String cpass, String csess)
  //-------------------------------------------------------------------------
  {
     messages = Language.setLanguage();
     System.out.println(messages.getString("creatingClient"));
     wamclient = new WAM_Client(caddr, cport, "");
     System.out.println(messages.getString("initClient"));
     wamclient.start(cuser);
     System.out.println(messages.getString("loggingOn"));
     if(!wamclient.logon(cpass))
     {
        System.out.println(messages.getString("couldNotLogOn"));
        System.exit( 1 );
     }

     System.out.println(messages.getString("connectingTo")+" feedback");
     if(!wamclient.isServiceOffered("Feedback"))
     {
        System.out.println("Feedback "+messages.getString("notOffered"));
        System.exit( 1 );
     }
     // Feedback and Quiz are each checked and registered with the same arguments; the listener is
     // added only after both succeed.
     if(!wamclient.register(wamclient.getServiceNumber("Feedback"), 3, 0))
     {
        System.out.println(messages.getString("couldNotRegister"));
        System.exit( 1 );
     }

     System.out.println(messages.getString("connectingTo")+" quiz");
     if(!wamclient.isServiceOffered("Quiz"))
     {
        System.out.println("Quiz "+messages.getString("notOffered"));
        System.exit( 1 );
     }
     if(!wamclient.register(wamclient.getServiceNumber("Quiz"), 3, 0))
     {
        System.out.println(messages.getString("couldNotRegister"));
        System.exit( 1 );
     }

     wamclient.addClientListener(new ClientListener()
     {
      // Being synchronized, the listener handles messages one at a time, so the three fields below
      // are not overwritten while a handler still uses them.
      public synchronized void messageReceived(ClientEvent e)
       {
        data=e.getData();
        sID=e.getSID();
        e.getMID();
        code=e.getRetCode();
        System.out.println(messages.getString("received")+": SID="+e.getSID()+" MID="+e.getMID()+" Code="+e.getRetCode()+" "+messages.getString("crypted")+"="+(e.isCrypted()?"YES":"NO")+" "+messages.getString("signed")+"="+(e.isSigned()?"YES":"NO")+" "+messages.getString("sent")+"="+e.getTsSent()+" Rec="+e.getTsRec());
        if(e.getRawData()!=null) System.out.println(DataIOStream.formatBytemap(e.getRawData(),0,e.getRawData().length));
        else System.out.println(messages.getString("noData"));

        // The access level is taken only from CS-USRACS messages that come with SID 1.
        if(e.getRetCode().equals("CS-USRACS") && e.getSID()==1) setAccessType(e.getData());

        if(e.getRetCode().equals("CS-USDFOL")) showUserData(e.getData());

        if(e.getRetCode().equals("CS-USLFOL") || e.getRetCode().equals("CS-REGUSR")) try{gui.updateUserData(e.getSID(),e.getRetCode(), e.getData());}catch(IOException ex){ex.printStackTrace();}
        if(e.getRetCode().equals("CS-RESULT") || e.getRetCode().equals("CS-REMUSR") || e.getRetCode().equals("CS-UNRUSR")) try
        {
          gui.updateUserData(e.getSID(),e.getRetCode(), e.getData());
          // After one of these codes on SID 1, sends command byte 2 to service number 3 with 6 as
          // the second argument.
          if(e.getSID()==1) wamclient.sendCmd(3,6,ClientCommand.begin().addByte(2), true, true);
        }catch(IOException ex){ex.printStackTrace();}


        // Handed to the event thread, which paints the results panels and writes the same stores.
        if(e.getRetCode().equals("FB-UPDATE") || e.getRetCode().equals("FB-NEWCAT")) try{SwingUtilities.invokeAndWait(updVote);}catch(Exception ex){ex.printStackTrace();}
        // The result is an int length followed by that many bytes, one per character as the XML
        // declares (ISO-8859-1). For example, length 5 reads 5 bytes.
        if(e.getRetCode().equals("QZ-RESULT")){try{DataInputStream dis=e.getData();int reslength=dis.readInt();byte[] resbin=new byte[reslength];dis.readFully(resbin);String results=new String(resbin, "ISO-8859-1");gui.updateQuizResult(results);}catch(IOException ex){ex.printStackTrace();}}
        // #CLOSE ends the process at once, without the command that closeClient sends first.
        if(e.getRetCode().equals("#CLOSE")) System.exit(0);
       }

       // Hold the latest message's SID, return code and data for updVote on the event thread.
       // invokeAndWait keeps messageReceived from returning until run finishes, so the next
       // message cannot change them mid-run.
       byte sID; String code; DataInputStream data;

       Runnable updVote=new Runnable()
       {
         public void run()
         {try{gui.updateVoteData(sID,code, data);}catch(IOException e){}}
       };

       Runnable updUser=new Runnable()
       {
         public void run()
         {try{data.readUTF();gui.updateUserData(sID,code, data);}catch(IOException e){}}
       };
     });

     // These are sent only after the listener is in place, so the handlers above see whatever the
     // server returns.
     wamclient.sendCmd(wamclient.getServiceNumber("Feedback"), 5, ClientCommand.begin().addByte(1), true, true);
     wamclient.sendCmd(wamclient.getServiceNumber("Feedback"), 5, ClientCommand.begin().addByte(2), true, true);
     wamclient.sendCmd(wamclient.getServiceNumber("Feedback"), 6, ClientCommand.begin().addByte(2), true, true);

     wamclient.sendCmd(wamclient.getServiceNumber("SMS"), 6, ClientCommand.begin().addByte(2), true, true);

     return true;
  }


  //----------------------------------------------------------------------------------------
  //Administrator-specific

  public static void startup(String caddr, int cport, String cuser, String cpass, String csess)
  {
    // The connection details are kept in static fields, and name doubles as the user name shown in
    // the panel.
    addr=caddr;
    port=cport;
    user=cuser;
    pass=cpass;
    name=user;
    session=csess;
    JFrame mainFrame=new JFrame();
    // The panel is built before openconn because incoming messages go straight to gui.
    gui=new aclgCommon();
    mainFrame.getContentPane().add(gui.getGUI());
    mainFrame.setSize(800, 600);
    mainFrame.setResizable(false);
    mainFrame.setTitle("WAM - TeacherClient");

    if(!openconn(addr, port, user, pass, session))
    {
      JOptionPane.showMessageDialog(mainFrame, messages.getString("noConnection"), messages.getString("message"), JOptionPane.INFORMATION_MESSAGE);
      System.exit(1);
    }


    mainFrame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e)
      {
        ((JFrame)e.getSource()).dispose();
        System.exit(0);
      }
    });
    mainFrame.setVisible(true);
    // guiF is set only after the window is shown, so reopenConn and reopenConnTry need startup to
    // have completed.
    guiF=mainFrame;
  }


  public static void sendQuiz(String quiz)
  {
    System.out.println("sendquiz");
    // The int is quiz.length(), a count of chars, written before the text itself; a 120-character
    // quiz sends 120.
    wamclient.sendCmd(wamclient.getServiceNumber("Quiz"), 3, ClientCommand.begin().addByte(1).addInt(quiz.length()).addBinaryText(quiz), true, true);
  }

  public static void stopQuiz(String quiz)
  {
    wamclient.sendCmd(wamclient.getServiceNumber("Quiz"), 3, ClientCommand.begin().addByte(2), true, true);
  }

  /**
   * Set by openconn; every send method uses it.
   */
  static WAM_Client wamclient;
  private static String addr, user, pass;
  private static int port;
  static String session;
  static boolean logon=false;
  /**
   * Loaded by openconn through the Language settings reader below.
   */
  private static ResourceBundle messages;
  static JFrame guiF;
  public static aclLanguage Language = new aclLanguage();
}
