/*
 * Draws a pie chart with optionally exploded slices onto a Graphics2D and shows it in a test
 * window. drawPie turns each value into its share of 360 degrees. It then fills and outlines the
 * slices in order, counterclockwise from angle 0, and afterwards restores the caller's stroke and
 * color. main renders the chart into an offscreen image, which the panel scales to its own size.
 */
package utility;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Stroke;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class GraphHelper2D {

	static Image image;
	
	/** draws a pie */
	protected static void drawPie(int[] vals, Color[] colIns, int[] dist, Color colFrm, Graphics2D pad, int xOrig, int yOrig, int radius){
		
		// The radius shrinks by the largest offset so that an exploded slice stays within the
		// given radius; in main 350-100 gives 250. colIns and dist are read at each value's index,
		// so both need at least as many entries as vals.
		int effRadius=radius;
		for (int i=0; i<dist.length; i++){
			if (radius-dist[i]<effRadius){
				effRadius=radius-dist[i];
			}
		}
		
		//sum of values
		int sumTotal=0;
		for (int i=0; i<vals.length; i++){
			sumTotal+=vals[i];
		}
		
		//save pen data
		Stroke oldStroke=pad.getStroke();
		Color oldColor=pad.getColor();
		
		double curAngle=0;
		for (int i=0; i<vals.length; i++){
			// Zero values draw nothing and do not advance the angle; if all values are zero,
			// nothing is drawn.
			if (vals[i]!=0){
				int effXOrig=xOrig;
				int effYOrig=yOrig;
				
				double angle=(double)360/sumTotal*vals[i];
				
				if (dist[i]>0){
					// Each slice is pushed out along its middle angle. y is subtracted because
					// screen y grows downward while the angles run counterclockwise.
					effXOrig+=(int)(dist[i]*Math.cos(Math.PI/180*(curAngle+angle/2)));
					effYOrig-=(int)(dist[i]*Math.sin(Math.PI/180*(curAngle+angle/2)));
				}
				
				//angles measured mathematically (i.e. counterclockwise and positively)
				int startAngle=(int)curAngle;
				// Angles are truncated to whole degrees. In main the sum is 605, so 32 spans
				// 19.04° and is drawn from 0 to 19, and 43 spans 25.59° and is drawn from 19 to
				// 44.
				int endAngle=(int)(curAngle + angle);
				
				System.out.println(""+angle+" "+effXOrig+" "+effYOrig+" "+curAngle+" "+(curAngle+angle)+" "+startAngle+" "+endAngle);
				
				pad.setColor(colIns[i]);
				pad.fillArc(effXOrig-effRadius,effYOrig-effRadius,effRadius*2,effRadius*2,startAngle,endAngle-startAngle);
				
				// Each slice is outlined with a 3-pixel arc and two radii at its start and end
				// angles.
				pad.setStroke(new BasicStroke(3.0f));
				pad.setColor(colFrm);
				pad.drawArc(effXOrig-effRadius,effYOrig-effRadius,effRadius*2,effRadius*2,startAngle,endAngle-startAngle);
				pad.drawLine(effXOrig,effYOrig,effXOrig+(int)(effRadius*Math.cos(Math.PI/180*startAngle)),effYOrig-(int)(effRadius*Math.sin(Math.PI/180*startAngle)));
				pad.drawLine(effXOrig,effYOrig,effXOrig+(int)(effRadius*Math.cos(Math.PI/180*endAngle)),effYOrig-(int)(effRadius*Math.sin(Math.PI/180*endAngle)));
				
				curAngle+=angle;
			}
		}
		
		//restore old pen data
		pad.setStroke(oldStroke);
		pad.setColor(oldColor);
	}
	
	public static void main(String[] args){
			
		JFrame frm = new JFrame("test");
		JPanel pnl = new JPanel(){
			public void paint (Graphics g){
				if (GraphHelper2D.image==null){
					return;
				}
				((Graphics2D)g).setRenderingHint(RenderingHints.KEY_INTERPOLATION,
						RenderingHints.VALUE_INTERPOLATION_BILINEAR);
				// Scales the 1000-pixel image to the panel's current size under the bilinear
				// interpolation hint.
				g.drawImage(image,0,0,this.getWidth(),this.getHeight(),0,0,image.getWidth(null),image.getHeight(null),null);
			}
		};
		
		frm.getContentPane().add(pnl);
		
		frm.setSize(500,500);
		frm.setVisible(true);
		
		image=frm.createImage(1000,1000);
		
		drawPie(new int[]{0,32,43,300,140,90}, new Color[]{Color.red, Color.green, Color.blue, Color.yellow, Color.cyan, Color.gray}, new int[]{100,0,50,0,0,0}, Color.black, (Graphics2D)image.getGraphics(),400,400,350);
		frm.repaint();
	}
}
