package client.student;

import java.util.ListResourceBundle;

/** 
 *    Values for layouting the user interface for the WILDStudent.<br>
 *    this is the layouting for ordinary PC equipment.
 **/

public class WILDStudentLayout_pc extends ListResourceBundle {
    /** version of this class */
    public static final String VERSION = "2.0.0001";

    /**
     * Hands back the static table, not a copy. The bundle loads it once into a map at the first
     * lookup.
     */
    public Object[][] getContents() {
        return content;
    }
    
    /**
     * Keys mirror WILDStudentLayout, and most values here are double those: cboxsize is 20 against
     * 10, sliderheight 70 against 30. A null key or value makes the first lookup throw
     * NullPointerException.
     */
    static final Object[][] content = {
       
        {"param_actRegWide", new Integer(2)},

        {"param_cboxsize", new Integer(20)},
        {"param_cboxmarginy", new Integer(8)},
        {"param_cboxmarginx", new Integer(15)},
        {"param_titlevspc", new Integer(10)}, // vertical spacing in title contents (in pixels)
        {"param_titleinfosize", new Integer(24)},    // title info field size (in pixels)
        {"param_titlenotesize", new Integer(300)},    // title notepad size
        {"param_psliderwidth", new Integer(10)},        // width of a page slider
        {"param_pslidermargin", new Integer(4)},        // margin for a page slider
        {"param_pagemargin", new Integer(8)},        // margin around the page
        {"param_pageshadow", new Integer(6)},        // linewidth of shadow
        {"param_inputmargin", new Integer(6)},        // margin around an input field
        {"param_butmargin", new Integer(6)},        // margin around a button
        {"param_menuheight", new Integer(30)},        // height of a menu entry
        {"param_menuspc", new Integer(20)},        // spacing between menu elements
        {"param_menuwidth", new Integer(300)},        // width of a menu
        {"param_menubarheight", new Integer(40)},    // total height of menu bar
        {"param_distabstain", new Integer(20)},
        {"param_sliderborder", new Integer(5)},    // border of a slider
        {"param_sliderdist", new Integer(4)},
        {"param_sliderpad", new Integer(10)},
        {"param_sliderheight", new Integer(70)},
        {"param_picnavwidth", new Integer(20)},
    };
};
