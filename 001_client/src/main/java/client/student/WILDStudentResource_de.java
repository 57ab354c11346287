/*
 * German-language counterpart of the English text bundle, as a ListResourceBundle that maps each
 * string key to a String or a String array. It holds the same text keys as WILDStudentResource but
 * no param_ color entries. Under ResourceBundle's naming rules the _de suffix marks it as the
 * German-locale variant of that base name, so when it is loaded through getBundle, a key not found
 * here, such as a color, resolves from the English parent bundle.
 */
package client.student;

import java.util.ListResourceBundle;

/** 
 *    Text resources for the WILDStudent (German).<br>
 *    see English file for details.
 **/

public class WILDStudentResource_de extends ListResourceBundle {
    /** version of this class */
    public static final String VERSION = "2.0.0001";

    /**
     * ListResourceBundle builds its key lookup from this array on first use; a null key or value
     * in any row would make that step throw a NullPointerException.
     */
    public Object[][] getContents() {
        return content;
    }
    
    /**
     * Each row pairs a key with its value. Rows such as main_info or quiz_res1 hold String arrays
     * rather than Strings, so they must be read with getStringArray or a cast, since getString on
     * them throws a ClassCastException. Keys must match the English bundle's spelling exactly, or
     * the German lookup silently falls back to the English text.
     */
    static final Object[][] content = {
       
        {"but_ok", "OK"},
        {"but_cancel", "Abbr."},
        {"but_send", "Senden"},
        {"but_close", "Beenden"},
        {"page_build", "Bitte warten..."},

        {"menu_helpmain", "Hilfe"},
        {"menu_info", "Information"},
        {"menu_help", "Benutzungshinweise"},
        {"menu_about", "Über WILD@Mannheim"},
        {"menu_file", "Datei"},
        {"menu_close", "Beenden"},
        {"menu_services", "Dienste"},
        
        {"main_title", "<b>WILD @ Mannheim<!b>"},
        {"main_info", new String[] {
            "<b>Studentclient (Deutsch)<!b>",
            "",
            "Sie sind momentan unter dem Namen ",
            "",
            "eingeloggt. Folgende Dienste wurden geladen: ",
            "",
            "Sie können die Dienste über das 'Dienste' Menü in der Menüleise auswählen."
        }},
        {"main_help", "Noch nicht verfügbar"},
        {"main_about", new String[] {        
            "<b><i>Copyright 2000-2003<!b><!i>",
            "<cff0000>Alex Sample, Jamie Doe, Robin Roe, Casey Moe, Taylor Poe<c>",
            "(Example University, Example Department)",
            " ",
            "<b>Lizenz:<!b>",
            " ",
            "<i>'WILD @ Mannheim'<!i> is free software; you can redistribute it and/or modify it under the terms of the GNU General Public License as published by the Free Software Foundation; either version 2 of the License, or (at your option) any later version.",
            "<i>'WILD @ Mannheim'<!i> is distributed in the hope that it will be useful, but WITHOUT ANY WARRANTY; without even the implied warranty of MERCHANTABILITY or FITNESS FOR A PARTICULAR PURPOSE.  See the GNU General Public License for more details.",
            "You should have received a copy of the GNU General Public License along with this program; if not, write to the Free Software Foundation, Inc., 59 Temple Place, Suite 330, Boston, MA  02111-1307  USA"
        }},

        {"quiz_nay", "noch nicht beantwortet"},
        {"quiz_givansw", "Die folgenden Antworten wurden gegeben:"},
        {"quiz_miss", "<cff0000>Es fehlen einige Antworten.<c> Trotzdem absenden?"}, 
        {"quiz_succsend", "Folgende Antworten wurden übermittelt:"},
        {"quiz_noquiz", "Zur Zeit sind keine Wissenstests online."},
        {"quiz_indres", "<s2>Ihre Ergebnisse:<s0><br>Die richtigen Antworten werden grün dargestellt, Ihre Antworten sind durch eckige Klammern markiert.<s>"}, 
        {"quiz_unscsend", "Es gab Probleme beim Senden, bitte erneut versuchen!"},
        {"quiz_timeleft", "Verbleibende Zeit: "},
        {"quiz_hurry", "Bitte beeilen!!!"}, 
        {"quiz_infonew", "Ein neues Quiz wurde gestartet!"},
        {"quiz_tip", "<b>Hinweis:<!b>"},
        
        {"fb_nofeedback", "Momentan sind keine Feedback-Kategorien vorhanden."},

        {"sys_welcome", "<b><s2>Willkommen im WILD Studentclient.<s><!b><br>Bitte einen Moment warten, bis die Anmeldung am Server erfolgt ist."},
        {"sys_f_invcall", "<b>Ein schwerer Fehler trat auf:<!b><br>Der Server konnte nicht gefunden werden. Bitte starten sie den Client neu und überprüfen Sie Ihre Eingaben."},
        {"sys_f_login", "<b>Ein schwerer Fehler trat auf:<!b><br>Einloggen war unmöglich. Prüfen Sie bitte Ihre Benutzerdaten (Benutzername und Passwort)."},
        {"sys_disconn", "<b><cff0000>Die Netzwerkverbindung wurde getrennt.<c><!b><br>Bitte warten; in 20 Sekunden wird eine erneute Anmeldung erfolgen."},
        {"quiz_dmgdquiz", "<cff0000>Quiz kann nicht angezeigt werden, empfangene Daten waren unbrauchbar!<c>"},
        
        {"quiz_res1", new String[] {
            "Ihr Ergebnis in dieser Quizrunde: ",
            "",
            "% der Antworten sind richtig, ",
            "",
            "% sind falsch."
        }},
        {"quiz_res2a", "Alle Studenten haben ein gleichgutes Ergebnis."},
        {"quiz_res2b", new String[] {
            "Kein anderer Student hat ein besseres Ergebnis als Sie, ",
            "",
            "% der Studenten haben eine niedrigere Punktzahl."
        }},
        {"quiz_res2c", new String[] {
            "",
            "% der Studenten haben eine höhere Punktzahl als Sie, kein anderer Student eine niedrigere."
        }},
        {"quiz_res2d", new String[] {
            "",
            "% der Studenten haben ein besseres Ergebnis als Sie, ",
            "",
            "% der Studenten ein schlechteres."
        }},
        {"quiz_res3", "Gemessen am Schwierigkeitsgrad dieser Aufgaben haben Sie sich in dieser Quizrunde im Vergleich zum letzten Quiz "},
        {"quiz_res4a", "<c00a000>deutlich verbessert"},
        {"quiz_res4b", "<c007000>geringfügig verbessert"},
        {"quiz_res4c", "<cff0000>geringfügig verschlechtert"},
        {"quiz_res4d", "<c800000>deutlich verschlechtert"},
        {"quiz_res4e", "weder verbessert noch verschlechtert"},
        {"quiz_res5", "<c>."},

        {"quiz_stdcorr", "<c008000>Richtige Antwort!<c>"},
        {"quiz_stdwrng", "<cff0000>Falsche Antwort!<c>"},
    };
};
