/*
 * Draws the result graph of one quiz item at a time, scaled to the panel, and overlays the item's
 * first image while the mouse rests in the top-right corner. Both pictures are built the first
 * time an item is painted and cached in arrays indexed like the result list. switchCurImage picks
 * the item and hides the overlay.
 */
package client.admin.quiz;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.LinkedList;

import javax.swing.JPanel;

import utility.datamgt.QuizItem;

public class QuizResultPanel extends JPanel implements MouseMotionListener
{
	LinkedList results;
	Image[] resultImages;
	Image[] quizImages;
	private int curImage=-1;
	boolean showQuizImage = false;
	/**
	 * -1 means no time: paint then asks for the plain result graph, otherwise for the graph at
	 * this time.
	 */
	long time = -1;

	QuizResultPanel(LinkedList results)
	{
        	this.results = results;
		resultImages=new Image[results.size()];
		quizImages  =new Image[results.size()];
        	addMouseMotionListener(this);
	}
	
	QuizResultPanel(LinkedList results, long time)
	{
		this(results);
		this.time = time;
	}

	public void switchCurImage(int to)
	{
		curImage = to;
		showQuizImage = false;
	}

	public void update(Graphics g)
	{
		paint(g);
	}

	public void paint(Graphics g)
	{
		if(curImage < 0) return;
		if(resultImages[curImage] == null)
		{
			if(time<0) resultImages[curImage] = ((QuizItem)results.get(curImage)).getResultGraph(this);
			else	   resultImages[curImage] = ((QuizItem)results.get(curImage)).getResultGraph(time, this);
		}
		if(quizImages[curImage] == null)
		{
			quizImages[curImage] = ((QuizItem)results.get(curImage)).getFirstImage(this);
		}
		((Graphics2D)g).setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		// The 1000 by 820 region at the graph's origin is stretched over the whole panel.
		g.drawImage(resultImages[curImage],0,0,getWidth(),getHeight(),0,0,1000,820,null);
		if(showQuizImage && quizImages[curImage] != null)
		{
			int w = quizImages[curImage].getWidth(null);
			int h = quizImages[curImage].getHeight(null);
			int x = (getWidth() - w) / 2;
			int y = (getHeight()- h) / 2;
			
			g.setColor(new Color(120,120,200));
			g.fill3DRect(x-2,y-2,w+4,h+4,true);
			g.drawImage(quizImages[curImage],x,y,null);
		}
	}
	
	public void mouseDragged(MouseEvent e)
	{
	}
	public void mouseMoved(MouseEvent e)
	{
		if(curImage == -1) return;
		if(quizImages[curImage] == null) return;
	
		// The overlay zone is the right fifth of the width by the top fifth of the height; on a
		// 700 by 700 panel that is x above 560 and y below 140. A repaint happens only when the
		// state flips.
		boolean newShowQuizImage = e.getX() > getWidth() *4/5 && e.getY() < getHeight()/5;
		
		if(newShowQuizImage == showQuizImage) return;
		
		showQuizImage = newShowQuizImage;
		repaint();
	}
}
