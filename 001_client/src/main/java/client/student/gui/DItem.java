package client.student.gui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.Hashtable;

import utility.GraphHelper;
import utility.TextLayout;

/**
 * <p>(D)ocument(Item)</p> 
 * BAse for all Items contained in a Page-Document-GUI-System
 *
  */
public abstract class DItem {
	/** BASIS */
	
	public static final String VERSION= "2.0.0001";
    
    /** Konstante für wahr */
	public static final Boolean TRUE= new Boolean(true);
	/** Konstante für falsch */
	public static final Boolean FALSE= new Boolean(false);
	/** Konstante für NULL */
	protected static final Integer NULL= new Integer(0);
    
    
	/** Inhalt des Items;*/
    public Object content; 

    /** Wert des Items */
    public Object value; 

    /** merkt sich, ob das Item schon mal gerendert wurde.*/
    boolean firstrender= true; 

    /** zeigt an, ob eine Item schon vorher gemalt wurde.*/
    protected boolean rendered=false; 

    /** teilt einem Item mit, ob es aktiv ist.*/
    protected boolean active=false; 

    /** Höhe des Items.*/
    protected int height; 

    /** beinhaltet einige Parameter, auf die das Item zugreift.*/
    protected Hashtable parameters= new Hashtable(); 

    /** speichert die Bereiche, in denen sich das Item angeklickt werden kann.*/
    Rectangle actReg[];
    
    /** parameter für das Layout des Pages */
    int par_pagemargin;
    /** parameter für das Layout des Pages */
    int par_actRegWide;
    
    /** ein Verweis auf die richtige Page.*/
    DPage page; 
    
    
    /** ab hier die Zugriffsmethoden für Parameter*/
    
    /** setzt einen Parameter. */
    public void setParameter(String key, Object value) {
    	// Null is stored as the shared NULL marker because Hashtable rejects null values;
    	// getParameter turns it back into null.
    	parameters.put(key, value!=null ? value : NULL); 
    }
    
    /** setzt einen Integer.*/
    public void setIntParameter(String key, int value) {
    	
    	setParameter(key, new Integer(value));
    	
    }
    
    /** liest einen Parameter aus. */
    public Object getParameter(String key) {
    	// Identity check against the NULL instance, so an Integer 0 set via setIntParameter is a
    	// new object and still reads as 0. A missing key also yields null.
    	return parameters.get(key)==NULL?null:parameters.get(key); 
    }
    
    /** liest einen String aus.*/
    public String getStringParameter(String key) {
    	return (String)getParameter(key);
    }
    
    /** Liest einen Integer aus.*/
    public int getIntParameter(String key) {
    	// Throws NullPointerException if the key is missing or was set to null, and
    	// ClassCastException if the value is no Integer.
    	return ((Integer)getParameter(key)).intValue();
    }
    
    /** ab hier die eigentlichen Funktionen.*/
    
    /** gibt den aktuellen Wert des Items zurück. 
     * Weiterhin sollte die Funktion von jedem Item-Nachfolger eingehalten werden,
     * damit das initialisieren der ganzen Seite leichter vonstatten geht.
     * Es bekommen mit dieser Funktion andere mitgeteilt, dass eine Änderung im Item
     * vorgenommen wurde.
     */
    public Object getValue() {
    	return value;
    }
    
    /** teilt dem Item mit, dass es neu gezeichnet werden muss.*/
    public void update() {
    	rendered= false;
    	 
    }
    
    /** erststellt das Item und legt Höhe der Zeilen neu fest, falls diese sich geändert hat.*/
    public void refresh(boolean complete) {
    	// Resetting firstrender makes subclasses redraw their static parts; height 0 forces
    	// calcHeight(DPage) to reread the layout parameters and recompute.
    	firstrender= true;
    	if (complete)
    		height=0;
    }
    
    /** ab hier die privaten methoden der Klasse*/
    
    /** vereinfacht den Datenabruf für die Layout-Parameter */
    int pLayout(String key) {
    	return page.toolkit.getDInt("param_"+key);
    }
    
    /** vereinfacht den Datenabruf für die Design-Parameter */
    Color pDesign(String key) {
    	return page.toolkit.getLCol("param_"+key);
    }
    
    /** vereinfacht den Datenabruf für Zeichenketten */
    String pString(String key) {
    	return page.toolkit.getLStr(key);
    }
    
    /** ab hier die zugreifbaren protected Methoden */
    
    /** echninet, ob ein Item zum ersten Mal gezeichnet wurde.*/
     
    protected boolean firstRendering() {
    	return firstrender;
    }
    
    /** bestätigt, das ein Item schon gta gezeichnet wurde.*/
    protected boolean isRendered() {
    	return rendered;
    }
    
    /** teilt mit, ob das Item aktiv ist.*/
    protected boolean isActive() {
    	return active;
    }
    
    /** liefert die Höhe zurück.
     */
    protected int getHeight() {
    	return height;
    }
    
    /** andere Schreibweisen der Graphikgrundfunktionen */
    
    protected void easyDrawImage(Graphics pad, Image img, int xPos, int yPos) {
    	
    	// All easy* helpers shift x by the page margin plus 2 pixels, so callers pass x relative
    	// to the content area.
    	pad.drawImage(img, par_pagemargin+2+xPos, yPos, null);
    }
    
    /**
     * Draws at constant y from fromX to toX; toX <= 0 extends the line to the right page margin.
     */
    protected void easyDrawVLine(Graphics pad, int yPos, int fromX, int toX) {
    	pad.drawLine(par_pagemargin+2+fromX, yPos, toX>0?par_pagemargin+2+toX:(page.width-par_pagemargin-2), yPos);
    }
    
    protected void easyDrawLine(Graphics pad, int x1, int y1, int x2, int y2) {
    	pad.drawLine(par_pagemargin+2+x1, y1, par_pagemargin+2+x2, y2);
    }
    
    protected Rectangle easyGetActReg(int xO, int yO, int w, int h) {
    	// The click region is the block grown by par_actRegWide on every side, e.g. a 20x10 block
    	// with actRegWide 3 gives a 26x16 region starting 3 px further up and left.
    	return new Rectangle(par_pagemargin+2+xO-par_actRegWide, yO-par_actRegWide, w+par_actRegWide*2, h+par_actRegWide*2);
    }
    
    protected Rectangle easyBlock(Graphics pad, int xO, int yO, int w, int h, Color frame, Color inside) {
    	// The previous colour is restored at the end, so callers keep their colour; a null colour
    	// skips the fill or the frame.
    	Color before= pad.getColor();
    	
    	if (inside!=null) {
    		pad.setColor(inside);
    		pad.fillRect(par_pagemargin+2+xO, yO, w, h);
    	}
    	
    	
    	if (frame!=null) {
    		pad.setColor(frame);
    		pad.drawRect(par_pagemargin+2+xO, yO, w, h);
    	}
    		
    	pad.setColor(before);
    	
    	return easyGetActReg(xO, yO, w, h);
    }
    
    
    protected void easyDrawTextLayout(Graphics pad, int x, int y, TextLayout text, int from, int to) {
    	GraphHelper.drawTextLayout(pad, text, par_pagemargin+2+x, y, from, to);

    }
    
    
    /** ab hier die zugreifbaren public-Methoden */
    
    /** Berecnet die Max. Höhe des Items aus. Diese ändert sich nicht, nachdem
     * einmal eine Ziffer(!=0) ermittelt wurde. (Spart Rechenzeit)
     * Vor dem Aufruf dieser Funktion muss die Page, zu der das Item gehört,
     * gesetzt sein.
     */
    public int calcHeight(DPage page) {
    	
    	// The page must be set before anything else, since pLayout reads page.toolkit.
    	this.page= page;
    	// The height is cached: parameters and calcHeight() run only while height is 0. If
    	// calcHeight() returns 0, they run again on every call.
    	if (height==0) {
    		par_pagemargin= pLayout("pagemargin");
    		par_actRegWide= pLayout("actRegWide");
    		height= calcHeight();
    	}
    	return height;
    }
    
    /** Berechnet die maximale Höhe des Items aus und liefert diese zurück.
     */
    public abstract int calcHeight();
    
    /** setzt die page und zeichnet das Item.
     * @param pad Graphik-Context in das gezeichnet werden soll.
     * @param yPos Y-Koordinate der obersten Zeile, die zum Item gehört.
     * @param page page, zu dem das Item gehört.
     * 
     */
    
    
    public boolean render(DPage page, Graphics pad, int yPos) {
    	this.page= page;
    	// Already rendered items are skipped; update() clears the flag so the next call draws
    	// again.
    	if (!isRendered()) {
    		return render(pad, yPos);
    	} else {
    		return true;
    	}
    }
    
    /** Zeichnet Item ins Bild.
     * @param in A Graphik-Context in das gezeichnet werden soll.
     * @param yPos Y-Koordinate der obersten Zeile, die zum Item gehört.
     */
    public abstract boolean render(Graphics in, int yPos);
    
    /** reagiert auf einen Tastaturanschlag.
     * @return Ist wahr, wenn die Verarbeitung der Aktion abgeschlossen ist.
     * @param e keventobject zum Empfang des ausgelösen Events.
     */
    
    public abstract boolean keyboardaction(KeyEvent e); 
    // mögliche Aktionen: buchstabe: Sichtbar, Keyevent.VK_LEFT 
    
    /** Reagiert auf einen Mausklick.
     * @param x x-Koordinate des Mausklicks.
     * @param y y-Koordinate des Mausklicks.
     * @return Ist wahr, falls das Ereignis angenommen wurde und auf diese Ereignis
     * reagiert werden soll.
     */
    
    public boolean mouseaction(int x, int y) {
    	if (actReg==null)
    		return false;
    	
    	// Regions may overlap because of actRegWide; the first matching region wins and null
    	// entries are skipped.
    	for (int i=0; i<actReg.length; i++) {
    		if (actReg[i]!=null && actReg[i].contains(x, y)) {
    			return mouseaction(i, x, y);
    		}
    			
    	}
    	return false;
    	
    }
    
    
    
    /** Reagiert auf einen Mausklick.
     * @param region Bezeichnet, mit einem Interger-Wert die Region, die geklickt
     * wurde.
     */
    public abstract boolean mouseaction(int region);
    
    
    /**
     * By default the click coordinates are dropped and only the region index is passed on.
     */
    public boolean mouseaction(int region, int x, int y) {
    	return mouseaction(region);
    }
    
  }
