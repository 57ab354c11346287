package client.student;

import java.awt.Color;
import java.util.ListResourceBundle;

/** 
 *    Text resources and gui toolkit colors for the WILDStudent (English / default).
 */

public class WILDStudentResource extends ListResourceBundle {
    /** version of this class */
    public static final String VERSION = "2.0.0001";

    /**
     * Returns the static table without copying. ListResourceBundle builds its key map from it on
     * the first lookup. At that point a null key or value throws NullPointerException, and a
     * repeated key keeps the later row.
     */
    public Object[][] getContents() {
        return content;
    }
    
    /**
     * This is the default bundle. Through ResourceBundle.getBundle it is the parent of
     * WILDStudentResource_de, so a key left out of a locale bundle falls back to this one. Values
     * come in three kinds: String, String[] and Color. getString on an array or Color entry throws
     * ClassCastException; those entries need getObject or getStringArray. The German bundle
     * defines the same text keys but none of the param_* colours, so colours always come from
     * here. Its String arrays have the same lengths as here: main_info 7, main_about 9, quiz_res1
     * 5, quiz_res2b 3, quiz_res2c 2, quiz_res2d 4. quiz_res3, one of quiz_res4a to quiz_res4e, and
     * quiz_res5 read as one sentence in that order. Changing one of them in a language means
     * checking the other two. The Color values are shared java.awt.Color instances, which are
     * immutable.
     */
    static final Object[][] content = {
       
        {"but_ok", "OK"},
        {"but_cancel", "Cancel"},
        {"but_send", "Send"},
        {"but_close", "Close"},
        
        {"page_build", "Please wait..."},

        {"menu_helpmain", "help"},
        {"menu_info", "info"},
        {"menu_help", "usage"},
        {"menu_about", "about"},
        {"menu_file", "file"},
        {"menu_close", "close"},
        {"menu_services", "services"},
        
        {"main_title", "<b>WILD @ Mannheim"},
        {"main_info", new String[] {
            "<b>Studentclient (English)<!b>",
            " ",
            "You are currently logged in as",
            "",
            "The following services have been loaded: ",
            "",
            "You can switch between the services by using the 'service' menu in the menubar."
        }},
        {"main_help", "Not available yet"},
        {"main_about", new String[] {        
            "<b><i>Copyright 2000-2003<!b><!i>",
            "<cff0000>Alex Sample, Jamie Doe, Robin Roe, Casey Moe, Taylor Poe<c>",
            "(Example University, Example Department)",
            " ",
            "<b>License:<!b>",
            " ",
            "<i>'WILD @ Mannheim'<!i> is free software; you can redistribute it and/or modify it under the terms of the GNU General Public License as published by the Free Software Foundation; either version 2 of the License, or (at your option) any later version.",
            "<i>'WILD @ Mannheim'<!i> is distributed in the hope that it will be useful, but WITHOUT ANY WARRANTY; without even the implied warranty of MERCHANTABILITY or FITNESS FOR A PARTICULAR PURPOSE.  See the GNU General Public License for more details.",
            "You should have received a copy of the GNU General Public License along with this program; if not, write to the Free Software Foundation, Inc., 59 Temple Place, Suite 330, Boston, MA  02111-1307  USA"
        }},

        {"sys_welcome", "<b><s2>Welcome to the WILD Studentclient.<s><!b><br>Trying to connect to the server, please hold on."},
        {"sys_f_invcall", "<b>A fatal error occured:<!b><br>The server could not be found... Please restart and check your login information."},
        {"sys_f_login", "<b>A fatal error occured:<!b><br>Couldn't login. Please restart and check your login information."},
        {"sys_disconn", "<b><cff0000>The software has been disconnected.<c><!b><br>Please wait. In about 20 seconds the software will automatically try to reconnect."},
        
        {"quiz_nay", "not answered yet"}, // for displaying something not answered
        {"quiz_givansw", "The following answers were given:"},
        {"quiz_miss", "<cff0000>The answers for one or more questions are missing.<c> Do you want to send anyway?"},
        {"quiz_succsend", "The following answers were successfully send:"}, 
        {"quiz_unscsend", "There had been problems sending the following answers; try again!"},
        {"quiz_noquiz", "No quizzes are online at the moment. Please wait."},
        {"quiz_indres", "<s2>Here are the results.<s0>The correct answers are displayed in green, your answers have been enclosed in square brackets."},
        {"quiz_timeleft", "Remaining time: "},
        {"quiz_hurry", "Hurry!!!"},
        {"quiz_infonew", "New quiz has started!"},
        {"quiz_tip", "<b>Tip:<!b>"}, 
        
        {"fb_nofeedback", "<s2>No feedback categories available at the moment."},

        {"quiz_dmgdquiz", "<cff0000>invalid quiz data was received!<c>"},

        {"quiz_res1", new String[] {
            "Your results for this quiz: ",
            "",
            "% of the answers are correct, ",
            "",
            "% are wrong."}},
        {"quiz_res2a", "All students have equally good results."},
        {"quiz_res2b", new String[] {
            "No other student has better results than you, ",
            "",
            "% of the students have a lower score."
        }},
        {"quiz_res2c", new String[] {
            "",
            "% of the students have a higher score than you, no other student has less points."
        }},
        {"quiz_res2d", new String[] {
            "",
            "% of the students have a higher score than you, ",
            "",
            "% of the students have a lower score."
        }},
        {"quiz_res3", "Taking the difficulty of this quiz into account, your result is "},
        {"quiz_res4a", "<c00a000>significantly better"},
        {"quiz_res4b", "<c007000>somewhat better"},
        {"quiz_res4c", "<cff0000>somewhat worse"},
        {"quiz_res4d", "<c800000>significantly worse"},
        {"quiz_res4e", "neither better nor worse"},
        {"quiz_res5", "<c> than in the prior quiz round."}, // rest of the results text

        {"quiz_stdcorr", "<c008000>Correct answer<c>"},
        {"quiz_stdwrng", "<cff0000>Wrong answer<c>"},
        
        // Colors for the gui toolkit.
        {"param_cboxcolin", new Color(255, 255, 200)},            // color of checkboxes
        {"param_cboxcolbrd", Color.red},            // color of the borderlines around checkboxes
        {"param_cboxcolstrk", Color.blue},            // color of the marks that show choosen answers
        {"param_titlebgcol", new Color(255, 255, 200)},        // background color of the title
        {"param_titleulcol", Color.red},        // color of the underline under the title
        {"param_titletextcol", Color.blue},        // color of the text in the title
        {"param_titleinfobgcol", Color.blue},
        {"param_titleinfofgcol", Color.white},
        {"param_pslidercol", Color.black},        // color of the page slider
        {"param_pageshadcol", new Color(200, 200, 200)},    // color of the shadow of the page
        {"param_pagebordcol", Color.black},        // color of the page border
        {"param_pagecol", Color.white},        // background color of the page
        {"param_hlinecol", Color.blue},            // color of a regular horizontal line
        {"param_inputfontClr", Color.blue},        // font color of an input field
        {"param_inputbackClr", new Color(255, 255, 200)},        // background color of an input field
        {"param_inputactClr", Color.white},
        {"param_inputcrsClr", Color.red},        // text cursor color in an input field
        {"param_inputbrdClr", Color.red},            // input field border color
        {"param_inputabrdClr", Color.red},
        {"param_butClr", new Color(255, 255, 200)},            // a button color (background)
        {"param_butFontClr", Color.black},            // a buttons font color (label)
        {"param_butBrdClr", Color.black},            // border color of a button
        {"param_okClr", Color.green},            // the color of the marks indicating correct answers
        {"param_cnclClr", Color.red},            // the color of the marks indicating wrong answers
        {"param_menuBackClr", new Color(255, 255, 200)},        // background color of the menu
        {"param_menuTextClr", Color.black},        // the color of the menu text
        {"param_menuBrdClr", Color.blue},            // a menu entry border color
        
        {"param_sldClr", Color.white},        // color of the slider marker
        {"param_sldBrdr", Color.black},        // border color of the slider marker
        {"param_sldbackSimp", Color.gray},    // sliderbar color (regular background)
        {"param_sldbackBest", Color.green},        // sliderbar color (best area)
        {"param_sldbackWrst", Color.red},        // sliderbar color (worst area)
        {"param_sldbackMdl", Color.yellow},         // sliderbar color (middle area)
        {"param_sldbackBrdr", Color.black},        // sliderbar border color
        {"param_sldbackAbs", Color.gray},
    };
};
