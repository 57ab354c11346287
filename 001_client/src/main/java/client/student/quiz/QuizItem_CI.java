/*
 * Shows a question answered by clicking on a picture, and the student's click is what gets sent to
 * the server. readQuizItem reads the picture from the stream, waits until it has fully loaded, and
 * keeps it in clickableimage. getResult later reads the value that the picture item holds.
 * formatQuizResultDetails reads one correct/wrong flag and shows it.
 */
package client.student.quiz;

import client.student.WILDStudentPlugin;
import client.student.gui.DItem_Pic;
import client.student.gui.DItem_Text;

import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

public class QuizItem_CI extends QuizItem
{
	DItem_Pic clickableimage;

	public QuizItem_CI()
	{
		super();
	}

	public boolean readQuizItem(final WILDStudentPlugin main,
		final DataInputStream dis, final Vector layout)
	{
		try {
			// The leading byte is read so the stream stays aligned, but its value is not used.
			dis.readByte();
			byte[] buf = readBlock(dis, dis.readInt());

			Image img = Toolkit.getDefaultToolkit().createImage(buf);

			MediaTracker mt = new MediaTracker(new Label());
			mt.addImage(img, 0);
			// The picture is fully decoded before it is added to the layout.
			mt.waitForAll();

			clickableimage = new DItem_Pic(img, true);

			layout.addElement(clickableimage);
		} catch(Exception e) {
			layout.addElement(new DItem_Text(
				main.stringRes("quiz_dmgdquiz"), true));
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	* Reads a block of the given length, growing the buffer only as
	* data actually arrives.
	*/
	private static byte[] readBlock(final DataInputStream dis, int len)
		throws IOException
	{
		if(len < 0)
			throw new IOException("Invalid block length: "+len);

		// The starting capacity is capped at 8192, so a large declared length allocates nothing up
		// front. For example, len 20000 is read as 8192, then 8192, then 3616 bytes, or in smaller
		// pieces if read returns fewer.
		ByteArrayOutputStream bos =
			new ByteArrayOutputStream(Math.min(len, 8192));
		byte[] chunk = new byte[8192];
		int remaining = len;

		while(remaining > 0)
		{
			int n = dis.read(chunk, 0, Math.min(chunk.length, remaining));
			if(n < 0)
				throw new EOFException();
			bos.write(chunk, 0, n);
			remaining -= n;
		}

		return bos.toByteArray();
	}

	public boolean formatQuizResultDetails(final WILDStudentPlugin main,
		final DataInputStream dis, final Vector layout)
		throws IOException
	{
		boolean corr = dis.readBoolean();

		layout.addElement(new DItem_Text(
			main.stringRes(corr? "quiz_stdcorr" : "quiz_stdwrng"),
			false));

		return true;
	}

	protected String getResult(StringBuffer resReceipt)
	{
		// A null value means the picture was never clicked, and QuizData counts the question as
		// missing.
		String resStr = (String)(clickableimage.value);

		if(resStr!=null)
			resReceipt.append("<f2>"+resStr+"<f0>");

		return resStr;
	}
}
