/*
 * Echo-test server that measures round trips over TCP. main accepts connections on port 6674 and
 * starts one NetworkTest thread per socket, kept in the shared conns list; every 30 seconds a
 * Swing timer raises the shared serial number sernum and makes each connection send a packet of
 * serial, send time, length and its own random block. Each connection's run loop reads packets
 * coming back in the same layout and checks them against the block it sent. It counts skipped
 * serials as missing, mismatched blocks as faults, and keeps an average round-trip time, printing
 * a CSV line to stdout and a summary to stderr.
 */
package server.utility;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Random;

import javax.swing.Timer;

public class NetworkTest extends Thread implements ActionListener
{
    static LinkedList conns = new LinkedList();
    static int blocklenght = 32000;
    static int sernum = 1;
    static int cntactive = 0;
    static int cntinactive = 0;

    Socket conn;
    String client;
    DataOutputStream dos;
    DataInputStream dis;

    public static void main(String[] args)
    {
        Timer timer = new Timer(30000, new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                System.err.println("New round...");
                synchronized (conns)
                {
                    Iterator it = conns.iterator();
                    // Raised once per round, before any connection sends, so every connection
                    // sends the same serial in that round.
                    sernum++;
                    while (it.hasNext())
                    {
                        ((NetworkTest) it.next()).actionPerformed(e);
                    }
                }
            }

        });
        System.err.println("NETWORKTEST STARTED... Waiting for Connections on 6674");
        timer.start();
        try
        {
            Socket socket;
            ServerSocket ssock = new ServerSocket(6674);
            while ((socket = ssock.accept()) != null)
            {
                NetworkTest tester = new NetworkTest(socket);
                synchronized (conns)
                {
                    conns.add(tester);
                }
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    int cntsend = 0;
    int cntrec = 0;
    /**
     * Starts at minus the serial current when the connection opens; for example, with sernum at 3
     * the first packet carries 4, the gap check adds 4-0-1=3, and missing returns to 0.
     */
    int missing = -sernum;
    int fault = 0;
    int tottime = 0;
    int totpack = 0;
    int active = 0;

    byte[] sendblock;
    byte[] recblock;

    public NetworkTest(Socket conn)
    {
        this.conn = conn;
        this.client = conn.getInetAddress().toString();
        System.err.println("New connection from " + client);
        try
        {
            dos = new DataOutputStream(conn.getOutputStream());
            dis = new DataInputStream(conn.getInputStream());
            Random rnd = new Random(System.currentTimeMillis());
            // Each connection has its own random block, so replies can only be checked against the
            // block this connection sent.
            sendblock = new byte[blocklenght];
            rnd.nextBytes(sendblock);
            recblock = new byte[blocklenght];
            start();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public void run()
    {
        active = 1;
        cntactive++;
        try
        {
            int readInt;
            // Reading stops on a serial of zero or less, or when the stream fails; either way the
            // code after the try marks the connection inactive.
            while ((readInt = dis.readInt()) > 0)
            {
                // A jump in serials counts the skipped ones, e.g. cntrec 5 then 8 adds 2 to
                // missing.
                if (readInt > cntrec + 1)
                    missing += readInt - cntrec - 1;
                cntrec = readInt;
                long sendtime = dis.readLong();
                int blength = dis.readInt();
                // readFully always fills the whole recblock of blocklenght bytes, while the
                // comparison below covers only the first blength bytes.
                dis.readFully(recblock);
                long rttime = System.currentTimeMillis() - sendtime;
                tottime += rttime;
                totpack++;
                boolean ok = true;
                for (int i = 0; i < blength; i++)
                {
                    if (recblock[i] != sendblock[i])
                        ok = false;
                }
                if (!ok)
                    fault++;
                System.out.println(client+","+cntactive+","+cntinactive+","+cntsend+","+cntrec+","+missing+","+fault+","+rttime+","+tottime/totpack);
                System.err.println("<- CLIENT " + client + ": REC: " + cntrec + " MISS: " + missing + ", FAULT: " + fault + ", AVGTIME: " + (totpack == 0 ? 0 : (tottime / totpack)));
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        active = 0;
        cntactive--;
        cntinactive++;
    }

    public void actionPerformed(ActionEvent e)
    {
        System.err.print("-> CLIENT " + client + ": ");
        // Only connections whose reader thread is running are sent a packet; the others just
        // report inactive.
        if (active==0)
        {
            System.out.println("inactive");
            return;
        }
        System.err.println("SENT: " + (cntsend++));
        try
        {
            dos.writeInt(sernum);
            dos.writeLong(System.currentTimeMillis());
            dos.writeInt(blocklenght);
            dos.write(sendblock);
            dos.flush();
        }
        catch (IOException e1)
        {
            e1.printStackTrace();
        }
    }
}
