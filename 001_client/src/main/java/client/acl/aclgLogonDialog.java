/*
 * Shows a small logon window for user name, password, server address and port. On send it checks
 * the entries, saves them and starts the administrator client with them. When saveLogOnData is
 * set, the constructor builds and shows the window and prefills the fields from a four-line
 * logon.cfg. sendData writes that file back with an empty password line, so on a later start the
 * password field stays blank.
 */
package client.acl;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

/* aclgLogonDialog - This registers the user of a server
	Version:  2.0
 */


public class aclgLogonDialog extends JFrame
{
    /**
     * Shared by every instance, this flag governs both reading logon.cfg in the constructor and
     * writing it in sendData.
     */
    public static boolean saveLogOnData = true;
	public static final String VERSION = "2.0";
    private JPanel panel = new JPanel();
    private JLabel lName = new JLabel();
	private JTextField tName = new JTextField();
    private JLabel lPass = new JLabel();
	private JPasswordField pfPass = new JPasswordField();
    private JLabel lAddr = new JLabel();
	private JTextField tAddr = new JTextField();
    private JLabel lPort = new JLabel();
	private JTextField tPort = new JTextField();
	private ResourceBundle messages;
	// aclLanguage
	private aclLanguage Language = new aclLanguage();
	
    aclgLogonDialog() {
		this.messages = this.Language.setLanguage();
        setTitle("WAM - TeacherClient (LogOn)");
        // The components are created again here, replacing the field initializers, and placed with
        // absolute bounds on a panel with no layout.
        panel = new JPanel();
        panel.setLayout(null);
		lName = new JLabel(this.messages.getString("username")+": ", SwingConstants.RIGHT);
        lName.setBounds(5, 5, 100, 30);
        panel.add(lName);
        tName = new JTextField("");
        tName.setBounds(115, 5, 200, 30);
        panel.add(tName);
		lPass = new JLabel(this.messages.getString("password")+": ", SwingConstants.RIGHT);
        lPass.setBounds(5, 40, 100, 30);
        panel.add(lPass);
        pfPass = new JPasswordField("");
        pfPass.setBounds(115, 40, 200, 30);
        panel.add(pfPass);
        lAddr = new JLabel("Server Addr: ", SwingConstants.RIGHT);
        lAddr.setBounds(5, 75, 100, 30);
        panel.add(lAddr);
        // These defaults remain only if logon.cfg cannot be read.
        tAddr = new JTextField("127.0.0.1");
        tAddr.setBounds(115, 75, 200, 30);
        panel.add(tAddr);
        lPort = new JLabel("Server Port: ", SwingConstants.RIGHT);
        lPort.setBounds(5, 110, 100, 30);
        panel.add(lPort);
        tPort = new JTextField("2904");
        tPort.setBounds(115, 110, 200, 30);
        panel.add(tPort);
        if(this.saveLogOnData){
        	try{
        	    // Lines are read in the fixed order name, password, address, port, which matches
        	    // the order sendData writes them; any exception keeps the defaults and prints a
        	    // message.
        	    BufferedReader br = new BufferedReader(new FileReader("resource/Admin/logon.cfg"));
        	    this.tName.setText(br.readLine());
        	    this.pfPass.setText(br.readLine());
        	    this.tAddr.setText(br.readLine());
            	this.tPort.setText(br.readLine());
        	}catch(Exception e){System.out.println(this.messages.getString("couldNotReadFile"));}
        }
        this.getContentPane().add(panel);
        JButton sendBut = new JButton(this.messages.getString("send"));
        sendBut.setBounds(215, 150, 100, 25);
        sendBut.addActionListener(
            new ActionListener() {
              public void actionPerformed(ActionEvent e) {sendData();}
            }
        );
        panel.add(sendBut);
        // The window is shown as soon as it is constructed, so the caller only needs to create it.
        this.setVisible(true);
    }

	// sendData
    private void sendData(){
        // Checks run in the order name, password, address, port; the first failure shows a message
        // and returns with the window still open.
        String user = null;
        if((user = this.tName.getText())==null || user.equals("")){
			JOptionPane.showMessageDialog(this, this.messages.getString("specifyUsername"), this.messages.getString("message"), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        String pass = null;
        if((pass = new String(this.pfPass.getPassword()))==null || pass.equals("")){
			JOptionPane.showMessageDialog(this, this.messages.getString("specifyPassword"), this.messages.getString("message"), JOptionPane.INFORMATION_MESSAGE);
			pass = null;
            return;
        }
        String addr = null;
        if((addr = this.tAddr.getText())==null || addr.equals("")){
			JOptionPane.showMessageDialog(this, this.messages.getString("specifyAddr"), this.messages.getString("message"), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        int port;
        try{
            // The port must be a plain integer: 2904 passes, while an empty field or "2904 " with
            // a trailing space throws and shows the port message.
            port = Integer.parseInt(this.tPort.getText());
        }catch(Exception e){
			JOptionPane.showMessageDialog(this, this.messages.getString("enterPort"), this.messages.getString("message"), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        this.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        // The window is closed before the file is written and the client is started.
        this.dispose();
        if(this.saveLogOnData){
		 	try{
		 		// Overwrites the file with four lines in the order the constructor reads them; a
		 		// write failure is only printed, and startup still runs.
		 		BufferedWriter bw = new BufferedWriter(new FileWriter("resource/Admin/logon.cfg"));
		 		bw.write(this.tName.getText() + '\n');
		 		// the password is not kept on disk: its line stays empty
		 		bw.write('\n');
                bw.write(this.tAddr.getText() + '\n');
                bw.write(this.tPort.getText() + '\n');
		 		bw.close();
		 	}catch(Exception e2){
                System.out.println(this.messages.getString("couldNotReadFile"));
            }
        }
        // Receives the typed password even though it was not saved, and the last argument is
        // always an empty string.
        AdministratorClient.startup(addr, port, user, pass, "");
    }
}
