package client.student;

import java.util.ListResourceBundle;

/** 
 *    Values for layouting the user interface for the WILDStudent.<br>
 *    
 *    this is used to set internal variables for the gui toolkit.
 **/

public class WILDStudentLayout extends ListResourceBundle {
    /** version of this class */
    public static final String VERSION = "2.0.0001";

    /**
     * Returns the shared static table itself. ListResourceBundle reads it into its lookup map on
     * first use, so later edits to the array are not seen.
     */
    public Object[][] getContents() {
        return content;
    }
    
    /**
     * Same keys as WILDStudentLayout_pc, with most sizes halved; actRegWide and sliderborder are
     * equal. Values are Integer, so getString on these keys throws ClassCastException.
     */
    static final Object[][] content = {
       
        {"param_actRegWide", new Integer(2)},

        {"param_cboxsize", new Integer(10)},
        {"param_cboxmarginy", new Integer(4)},
        {"param_cboxmarginx", new Integer(7)},
        {"param_titlevspc", new Integer(5)}, // vertical spacing in title contents (in pixels)
        {"param_titleinfosize", new Integer(12)},    // title info field size (in pixels)
        {"param_titlenotesize", new Integer(150)},    // title notepad size
        {"param_psliderwidth", new Integer(5)},        // width of a page slider
        {"param_pslidermargin", new Integer(2)},        // margin for a page slider
        {"param_pagemargin", new Integer(4)},        // margin around the page
        {"param_pageshadow", new Integer(3)},        // linewidth of shadow
        {"param_inputmargin", new Integer(3)},        // margin around an input field
        {"param_butmargin", new Integer(3)},        // margin around a button
        {"param_menuheight", new Integer(15)},        // height of a menu entry
        {"param_menuspc", new Integer(10)},        // spacing between menu elements
        {"param_menuwidth", new Integer(150)},        // width of a menu
        {"param_menubarheight", new Integer(20)},    // total height of menu bar
        {"param_distabstain", new Integer(10)},
        {"param_sliderborder", new Integer(5)},    // border of a slider
        {"param_sliderdist", new Integer(2)},
        {"param_sliderpad", new Integer(5)},
        {"param_sliderheight", new Integer(30)},
        {"param_picnavwidth", new Integer(10)},
    };
};
