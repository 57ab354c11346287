package client.student.gui;

import java.util.Vector;

/** Reads the pages and items of the student client and clicks them as the mouse does. */
public class PageProbe {

    public static String current(DPanel panel) {
        return panel.current;
    }

    public static DPage page(DPanel panel, String name) {
        return (DPage) panel.layouts.get(name);
    }

    /** The items of a page of the given class. */
    public static Vector items(DPage page, Class type) {
        Vector ret = new Vector();
        for (int i = 0; i < page.items.length; i++)
            if (type.isInstance(page.items[i]))
                ret.addElement(page.items[i]);
        return ret;
    }

    /** Clicks the middle of a click region of an item, in page coordinates. */
    public static void click(DItem item, int region) {
        java.awt.Rectangle r = item.actReg[region];
        item.page.mouseaction(r.x + r.width / 2, r.y + r.height / 2);
    }

    /** Clicks a picture at a position given in percent of its size. */
    public static void clickPicture(DItem_Pic pic, int xPercent, int yPercent) {
        pic.page.mouseaction(pic.originx + (pic.width * xPercent + 99) / 100, pic.originy + (pic.height * yPercent + 99) / 100);
    }

    /** The texts of a page's text items, each as it was given. */
    public static String texts(DPage page) {
        StringBuffer ret = new StringBuffer();
        for (int i = 0; i < page.items.length; i++)
            if (page.items[i] instanceof DItem_Text)
                ret.append(((DItem_Text) page.items[i]).textbuf).append('\n');
        return ret.toString();
    }
}
