package client.student.gui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.KeyEvent;

import org.junit.jupiter.api.Test;

/** The layout of a page and the routing of clicks and keys. */
class DPageTest {

    @Test
    void itemsStackAndClicksAndKeysGoWhereTheyBelong() {
        Frame frame = new Frame();
        frame.addNotify();
        DirectAWT toolkit = new DirectAWT(frame, "dialog", Color.black, 14, 2, "client.student.WILDStudent", "pc");
        DItem_CBox a = new DItem_CBox("a", false), b = new DItem_CBox("b", false);
        DItem[] items = {new DItem_VSpc(10), a, new DItem_VSpc(300), b};
        DPage page = new DPage(toolkit, 400, frame, items);

        int margin = toolkit.getDInt("param_pagemargin");
        assertEquals(margin + 1, page.itemY[0]);
        assertEquals(margin + 11, page.itemY[1]);
        assertEquals(page.itemY[1] + a.getHeight() + 300, page.itemY[3]);
        assertEquals(page.itemY[3] + b.getHeight() - margin - 1, page.img.getHeight(null) - margin * 2 - 2 - toolkit.getDInt("param_pageshadow"));

        PageProbe.click(b, 0);
        assertEquals(DItem.TRUE, b.value);
        assertEquals(DItem.FALSE, a.value);
        page.mouseaction(5, page.itemY[2] + 100); // empty space
        assertEquals(DItem.TRUE, b.value);
        // the item with the keyboard hears of a click that another item took
        page.activeKBZone = a;
        PageProbe.click(b, 0);
        assertEquals(DItem.FALSE, b.value);
        assertEquals(DItem.TRUE, a.value);

        // without such an item, keys scroll the page
        page.activeKBZone = null;
        page.keyaction(new KeyEvent(frame, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_END, KeyEvent.CHAR_UNDEFINED), 100);
        assertEquals(page.img.getHeight(null) - 100, page.scroll);
        page.click(5, 10, 500, 100);
        assertEquals(page.img.getHeight(null) - 100, page.scroll, "a click on the page goes to the items");
        page.click(499, 0, 500, 100); // on the page slider
        assertEquals(0, page.scroll);
        frame.dispose();
    }
}
