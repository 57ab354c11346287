/*
 * A Swing transfer handler whose overrides only log their arguments to standard output. The export
 * methods start no transfer, canImport and importData report true without reading any data, and
 * the source actions are copy or move.
 */
package client.admin.quiz;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.InputEvent;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

public class QuizTreeTransferHandler extends TransferHandler
{
	protected void exportDone(JComponent source, Transferable data, int action)
	{
		System.out.println("exportDone: source="+source+" data="+data+" action="+action);
	} // exportDone

	
	public void exportAsDrag(JComponent comp, InputEvent e, int action)
	{
		System.out.println("exportAsDrag: comp="+comp+" e="+e+" action="+action);
	} // exportAsDrag
	
	
	public void exportToClipboard(JComponent comp, Clipboard clip, int action)
	{
		System.out.println("exportToClipboard: comp="+comp+" clip="+clip+" action="+action);
	} // exportToClipboard
	
	
	public boolean importData(JComponent comp, Transferable t)
	{
		// Returns true without reading the Transferable, so an import is reported as done but
		// changes nothing.
		System.out.println("importData: comp="+comp+" t="+t);
		return true;
	} // importData
	
	
	public boolean canImport(JComponent comp, DataFlavor[] transferFlavors)
	{
		System.out.println("canImport: comp="+comp);
		return true;
	} // canImport

	
	public int getSourceActions(JComponent c)
	{
		System.out.println("getSourceActions c="+c);
		return TransferHandler.COPY_OR_MOVE;
	} // getSourceActions

	
	protected Transferable createTransferable(JComponent c)
	{
		// Creation of the Transferable is left to the base TransferHandler.
		return super.createTransferable(c);
	} // createTransferable
} // QuizTreeTransferHandler
