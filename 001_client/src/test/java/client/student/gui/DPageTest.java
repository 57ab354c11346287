/*
 * Builds pages directly on a DirectAWT toolkit over a frame that is never shown. The tests check
 * how items stack and size the page image, and how mouse clicks reach items, the active keyboard
 * zone or the page slider. They also check that keys go to an input field or a scrolling picture,
 * or else scroll the page.
 */
package client.student.gui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/** The layout of a page and the routing of clicks and keys. */
class DPageTest {

    @Test
    void itemsStackAndClicksAndKeysGoWhereTheyBelong() {
        Frame frame = new Frame();
        // addNotify gives the frame its native peer, which the toolkit needs, without making it
        // visible.
        frame.addNotify();
        DirectAWT toolkit = new DirectAWT(frame, "dialog", Color.black, 14, 2, "client.student.WILDStudent", "pc");
        DItem_CBox a = new DItem_CBox("a", false), b = new DItem_CBox("b", false);
        DItem[] items = {new DItem_VSpc(10), a, new DItem_VSpc(300), b};
        DPage page = new DPage(toolkit, 400, frame, items);

        int margin = toolkit.getDInt("param_pagemargin");
        // Items start one pixel below the page margin and stack without gaps, so the 10-pixel
        // spacer puts a at margin + 11.
        assertEquals(margin + 1, page.itemY[0]);
        assertEquals(margin + 11, page.itemY[1]);
        assertEquals(page.itemY[1] + a.getHeight() + 300, page.itemY[3]);
        // The image height is the content height plus margin + 1 on each side plus the page
        // shadow.
        assertEquals(page.itemY[3] + b.getHeight() - margin - 1, page.img.getHeight(null) - margin * 2 - 2 - toolkit.getDInt("param_pageshadow"));

        PageProbe.click(b, 0);
        // Clicking b checks it and leaves a unchecked.
        assertEquals(DItem.TRUE, b.value);
        assertEquals(DItem.FALSE, a.value);
        page.mouseaction(5, page.itemY[2] + 100); // empty space
        assertEquals(DItem.TRUE, b.value);
        // the item with the keyboard hears of a click that another item took
        page.activeKBZone = a;
        PageProbe.click(b, 0);
        // b toggles back to FALSE, while the keyboard item a turns TRUE.
        assertEquals(DItem.FALSE, b.value);
        assertEquals(DItem.TRUE, a.value);

        // without such an item, keys scroll the page
        page.activeKBZone = null;
        // End scrolls to the bottom, giving a scroll offset of the image height minus the visible
        // height of 100.
        page.keyaction(new KeyEvent(frame, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_END, KeyEvent.CHAR_UNDEFINED), 100);
        assertEquals(page.img.getHeight(null) - 100, page.scroll);
        page.click(5, 10, 500, 100);
        assertEquals(page.img.getHeight(null) - 100, page.scroll, "a click on the page goes to the items");
        // At x 499 of a 500-wide view, the click hits the slider at its top and scrolls back to 0.
        page.click(499, 0, 500, 100); // on the page slider
        assertEquals(0, page.scroll);
        frame.dispose();
    }

    static KeyEvent key(Frame frame, int code, char c) {
        return new KeyEvent(frame, KeyEvent.KEY_PRESSED, 0, 0, code, c);
    }

    @Test
    void anInputFieldAndAScrollingPictureTakeTheirKeysAndABlankTextIsEmpty() {
        Frame frame = new Frame();
        frame.addNotify();
        DirectAWT toolkit = new DirectAWT(frame, "dialog", Color.black, 14, 2, "client.student.WILDStudent", "pc");
        DItem_Input input = new DItem_Input("ab", DItem_Input.INPUTBOX_ALL);
        // The field holds "ab", is active and has its cursor at 2, after the b.
        input.setParameter("active", DItem.TRUE);
        input.setIntParameter("crsrpos", 2);
        input.setIntParameter("showto", 2);
        DItem_Text blank = new DItem_Text("  <b> ", false);
        DItem_ScrollPic pic = new DItem_ScrollPic(new BufferedImage(100, 80, BufferedImage.TYPE_INT_RGB),
            new BufferedImage(800, 640, BufferedImage.TYPE_INT_RGB));
        DPage page = new DPage(toolkit, 400, frame, new DItem[] {input, blank, pic});
        // A text of only spaces and a tag takes no height, and neither does an empty text layout.
        assertEquals(0, blank.getHeight());
        assertEquals(0, utility.TextLayout.layoutText("", toolkit.fonts, 0, 10, Color.black).doLineWrapping(100, 2, 1, 1).height);

        // an arrow key moves the cursor and types nothing
        page.activeKBZone = input;
        // LEFT moves the cursor from 2 to 1, so the 'c' typed next goes between a and b.
        page.keyaction(key(frame, KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED), 100);
        assertEquals("ab", input.value);
        assertEquals(1, input.getIntParameter("crsrpos"));
        page.keyaction(key(frame, KeyEvent.VK_C, 'c'), 100);
        assertEquals("acb", input.value);

        // a step to the right and one back to the left return to the start (the layouts give no
        // picstepwidth, so a step is -1 here)
        int start = pic.x;
        pic.keyboardaction(key(frame, KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED));
        assertNotEquals(start, pic.x);
        pic.keyboardaction(key(frame, KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED));
        assertEquals(start, pic.x);
        frame.dispose();
    }
}
