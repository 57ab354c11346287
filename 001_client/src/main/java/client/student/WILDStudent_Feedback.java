package client.student;

import client.student.gui.DItem;
import client.student.gui.DItem_HLine;
import client.student.gui.DItem_Slider;
import client.student.gui.DItem_Text;
import client.student.gui.DItem_VSpc;
import client.utility.ClientCommand;
import client.utility.ClientEvent;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/** 
 *    Feedback plugin.<br> 
 *    The plugin is used to provide feedback related handling for this session.
 */

public class WILDStudent_Feedback extends WILDStudentPlugin {
    /** version of this class */
    public static final String VERSION = "2.0.0001";

    /**
     * Each category adds four items: a text, a spacer, its slider and another spacer. Every
     * category after the first is preceded by a horizontal line.
     */
    DItem [] curPage;
    /**
     * Maps a category sernum to the index where its block starts. For later categories that index
     * holds the separator line.
     */
    Hashtable elementPos = new Hashtable();
    /**
     * Maps a slider item to its category sernum, so a slider action can be routed back to its
     * category.
     */
    Hashtable sliderPos = new Hashtable();

    /** initializes this plugin, see the base class for further information about plugins */
    public void initialize() {
        addLayout("feedback", main.reqDPage(this,
            new DItem [] {
                new DItem_Text(toolkit.getLStr("fb_nofeedback"), true)
            }
        ));

        main.mainWindow.repaint();

        main.client.sendCmd(main.client.getServiceNumber(name), 5, ClientCommand.begin().addByte(1), false, false);
        main.client.sendCmd(main.client.getServiceNumber(name), 5, ClientCommand.begin().addByte(2),false, false);
    }

    public boolean recMessage(ClientEvent evt) {
        if (evt.getRetCode().equals("FB-NEWCAT")) return recMessageNEWCAT(evt); else
        if (evt.getRetCode().equals("FB-REMCAT")) return recMessageREMCAT(evt); else
        if (evt.getRetCode().equals("FB-UPDATE")) return recMessageUPDATE(evt); else
        if (evt.getRetCode().equals("FB-YOURVT")) return recMessageYOURVT(evt); else
            return false;
    }

    /** recMessage call for data: category */
    public boolean recMessageNEWCAT(ClientEvent evt) {
        try {
            DataInputStream dis = evt.getData();
            int sernum = dis.readInt();
            String title = dis.readUTF();
            String desc_left = dis.readUTF();
            String desc_middle = dis.readUTF();
            String desc_right = dis.readUTF();
            dis.readBoolean();  // visibility flag, not used
            int granularity = dis.readInt();
            int type = dis.readInt();
            String description = dis.readUTF();

            System.out.println("newcat: "+sernum+" "+title);

            // A repeated category leaves the page unchanged and returns false. Its record has
            // already been read in full.
            if (elementPos.containsKey(new Integer(sernum)))  // category already known
                return false;

            int pagepos = 0;
            if (curPage != null) pagepos = curPage.length;

            // Example: the first category gives 0+4 = 4 items; a second gives 4+4+1 = 9, the extra
            // slot being the separator.
            DItem [] newpage = new DItem [pagepos+4+(pagepos > 0 ? 1 : 0)];
            for (int i=0;i<pagepos;i++) {
                newpage[i] = curPage[i];
                curPage[i].refresh(true);
            }
            
            // Stored before the separator is placed. The slider therefore sits at +3 after a
            // separator and at +2 for the first category.
            elementPos.put(new Integer(sernum), new Integer(pagepos));

            if (pagepos > 0) {
                newpage[pagepos] = new DItem_HLine(1, 5, 10);
                pagepos++;
            }
            
            newpage[pagepos] = new DItem_Text(description, false);
            newpage[pagepos+1] = new DItem_VSpc(5);

            newpage[pagepos+2] = new DItem_Slider(type, granularity, 0, true, 100, 
                desc_left, desc_middle, desc_right, this);

            sliderPos.put(newpage[pagepos+2], new Integer(sernum));
                
            newpage[pagepos+3] = new DItem_VSpc(5);

            removeLayout("feedback");
            addLayout("feedback", main.reqDPage(this, newpage));

            curPage = newpage;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** recMessage call for data: category has been removed */
    public boolean recMessageREMCAT(ClientEvent evt) {
        try {
            DataInputStream dis = evt.getData();
            int sernum = dis.readInt();

            // An unknown sernum makes remove return null. The cast then throws, and the catch
            // returns false.
            int pagepos = ((Integer) elementPos.remove(new Integer(sernum))).intValue();
            // the slider follows the separator line, except for the first category
            sliderPos.remove(curPage[pagepos > 0 ? pagepos+3 : 2]);
            
            if (elementPos.isEmpty()) {  // empty list> remove the current page, show no feedback possible text
                removeLayout("feedback");
                addLayout("feedback", main.reqDPage(this,
                    new DItem [] {
                        new DItem_Text(toolkit.getLStr("fb_nofeedback"), true)
                    }
                ));

                main.mainWindow.repaint();                 
                curPage = null;
                return true;
            }

            // Every removal drops five items: one category block plus one separator line.
            DItem [] newpage = new DItem [curPage.length-5];

            // the categories after the removed one move up by these five items (a new first one to 0)
            for (Enumeration it = elementPos.keys(); it.hasMoreElements();) {
                Object key = it.nextElement();
                int pos = ((Integer) elementPos.get(key)).intValue();
                if (pos > pagepos) elementPos.put(key, new Integer(Math.max(0, pos-5)));
            }

            if (pagepos > 0) pagepos--;  // handling of the "splitter" (as we can't split something with nothing)
            int j=0;
            // Each item is written to newpage[j], but j only advances outside the removed range,
            // so a removed item is overwritten by the next kept one. Example: with 9 items and the
            // second category stored at 4, the range is 3 to 7, leaving items 0, 1, 2 and 8.
            for (int i=0;i<curPage.length;i++) {    // copy all items outside the removed range
                newpage[j] = curPage[i];
                curPage[i].refresh(true);
                if (!((i >= pagepos) && (i < (pagepos+curPage.length-newpage.length)))) j++;
            }

            removeLayout("feedback");
            addLayout("feedback", main.reqDPage(this, newpage));

            curPage = newpage;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    
    /** recMessage call for data: intermediate results for a category (not handled) */
    public boolean recMessageUPDATE(ClientEvent evt) {
        try {
            DataInputStream dis = evt.getData();
            int sernum = dis.readInt();

            ((Integer) elementPos.get(new Integer(sernum))).intValue();

            // Reached only for a known category. An unknown sernum makes the lookup throw, and
            // false is returned.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** recMessage call for data: user vote */
    public boolean recMessageYOURVT(ClientEvent evt) {
        try {
            DataInputStream dis = evt.getData();
            int sernum = dis.readInt();
            int newvote = dis.readInt();

            int pagepos = ((Integer) elementPos.get(new Integer(sernum))).intValue();
            // Same offsets as in recMessageNEWCAT: +3 past a separator, +2 for the first category.
            pagepos += (pagepos > 0) ? 3 : 2;

            ((DItem_Slider) curPage[pagepos]).value = new Integer(newvote);
            curPage[pagepos].update();

            renderImage();
            
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** called to send a vote for a category to the server */
    public void actionPerformed(int src, int type, DItem origin, String action) { 
        try {
            int sernum = ((Integer) sliderPos.get(origin)).intValue(); // get the sernum of the slider's category
            // A non-numeric action, or a slider missing from sliderPos, throws; the exception is
            // printed and nothing is sent.
            int newvote = Integer.parseInt(action);

            main.client.sendCmd(main.client.getServiceNumber(name), 3,
                ClientCommand.begin().addByte(7).addInt(sernum).addInt(newvote), true, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String toString() {
        return "[Feedback]";
    }
}
