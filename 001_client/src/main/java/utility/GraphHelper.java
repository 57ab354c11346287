package utility;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.util.Enumeration;

public class GraphHelper {

	static Image image;
	
	/**
	 * Displays given TextLayout.
	 *
	 * @param pad Graphics pane 
	 * @param xpos 0-Based x-Position of topleft corner of where to start drawing the layout
	 * @param ypos 0-based y-POsition of topleft corner
	 */
	public static void drawTextLayout(Graphics pad, TextLayout layout, int xpos, int ypos){
		drawTextLayout(pad, layout, xpos, ypos, 0, 0);
	}
	
	/**
	 * Displays given text layout.
	 * 
	 * @param pad Graphics pane 
	 * @param xpos 0-Based x-Position of topleft corner of where to start drawing the layout
	 * @param ypos 0-based y-POsition of topleft corner
	 * @param startline number of line to begin writing from; 1-based, 0 means start from the beginning
	 * @param endline number of line to stop writing, including the given line; 1-based, 0 means write until the text is finished
	 */
	public static void drawTextLayout(Graphics pad, TextLayout layout, int xpos, int ypos, int startline, int endline){

		 Enumeration pieces=layout.pieces.elements();
		 TextLayoutPiece piece;
		 Font oldFont=pad.getFont();
		 Color oldColor=pad.getColor();
		 
		 if (startline!=0 && startline<=layout.linePos.length){
			 ypos -= layout.linePos[startline-1];
		 }
		 		 
		 while (pieces.hasMoreElements()){
			 piece=(TextLayoutPiece)pieces.nextElement();
			 if (((startline==0 || startline<=piece.line) && (endline==0 || endline>=piece.line))){
				 pad.setFont(piece.font.getFont());
				 pad.setColor(piece.color);
				 pad.drawString(piece.text,xpos+piece.posX,ypos+layout.lineTextPos[piece.line-1]);
			}
		 }
		 pad.setFont(oldFont);
		 pad.setColor(oldColor);
		 
	}
		
	public static void main(String[] args){
			
		Frame frm = new Frame("test");
		Panel pnl = new Panel(){
			public void paint (Graphics g){
				if (GraphHelper.image==null){
					return;
				}
				g.drawImage(image,0,0,null);
			}
		};
		
		frm.add(pnl);
		
		frm.setSize(500,500);
		frm.setVisible(true);
		
		image=frm.createImage(500,500);

		TextLayoutFontRepository fonts = new TextLayoutFontRepository(frm, 12, Color.black);
		String text ="In der Nacht wurde noch viel erzählt, insbesondere versuchte D'Argent ihrem alten Kollegen Merlin, der sich zwar jetzt wieder an seine Vergangenheit als Merlin, dafür aber nicht mehr an die Jahre nach der Benutzung des Grales erinnern konnte, die Geschichte der letzten 500 Jahre zu erzählen - und das gleich von 3 Welten. Kollege deshalb, denn Merlin ist wohl ebenso eine Vergenz der Magie wie D'Argent eine ist - nur eben 'menschlicher'. Interessanterweise ist Merlin auch kein Nebelgänger; er wurde wohl durch Artus' unüberlegtes Handeln auch trotz dieser Tatsache auf eine andere Existenzebene verbannt.<br>Darüberhinaus wurden Newt und der sich langsam wieder erholende Jeremiah von D'Argents Kindern liebevoll umsorgt, was selbstverständlich bedeutete, daß wir armen Schlüssel mal wieder komplett ignoriert, ja gar verstoßen wurden.<br>Zum Glück hatten wir ja Enrico, der Amhas und Timothy - abwechselnd in Deutsch und Spanisch - eine äußerst interessante Geschichte erzählt, in der auch Val Shea auftaucht.<br>Irgendwann wurde es dann Zeit fürs Bett und am nächsten Tag war wohl alles zu Erzählende berichtet und Langeweile machte sich breit. Oder die Frauen wollten einfach mal wieder hübsche Kleider anziehen. Egal, auf jeden Fall wurde massiv Stimmung gemacht, einen bestimmten Retro-Club zu besuchen, der unheimlich toll sein soll. Nach mehreren vergeblichen Versuchen uns zu weigern, steckten auch wir irgendwann in merkwürdigen aber hippen Klamotten und bald danach landeten zwei schicke Schweber voll mit sechs extravangt herausgeputzten Drachenkindern, einer überhaupt nicht herausgeputzten Drachenkindermutter, mehreren völlig desinteressierten Schlüsseln und einigen neugierigen Assoziierten auf einem großen Parkplatz vor dem Club.<br>";
		TextLayout test = TextLayout.layoutText(text, fonts, TextLayout.SIZE_NORMAL, 10, Color.black);
		
		int width=350;
		double parmargin=2.0;
		double parspace=1.5;
		double linespace=1;
		
		test.doLineWrapping(width,parmargin,parspace,linespace).doBlocktext();
		
		Graphics g = image.getGraphics();
		
		g.setColor(Color.white);
		
		g.fillRect(0,0,500,500);
		
		drawTextLayout(g,test,(500-width)/2,10,0,0);

		g.finalize();
		g.dispose();
		
		pnl.repaint();
	}
}
