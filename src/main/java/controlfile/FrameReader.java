/*
 * Fetches raw frames from a local socket one request at a time. readFrame writes a request code,
 * checks the status reply, reads a delay and then a fixed block of 4-byte pixels into a buffer
 * reused across calls, and copies that block into a bitmap. Any failure closes the socket.
 */
package controlfile;

import android.graphics.Bitmap;
import android.net.LocalSocket;

import com.manager.explorer.util.Logger;
import com.manager.fs.impl.local.LocalFileOps;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public class FrameReader {
	private LocalSocket socket = null;

	public String label = null;
	public int width = 0;
	public int height = 0;
	public int pixelFormat = 0;
	private byte[] pixelBuffer = null;

	public FrameReader(LocalSocket s, int width, int height) {
		socket = s;
		this.width = width;
		this.height = height;
		// Four bytes per pixel, matching the ARGB_8888 bitmaps it fills; 320x480 gives 614400
		// bytes.
		pixelBuffer = new byte[this.width * this.height * 4];
	}

	public static class Result {
		public int delay;
		public Bitmap bitmap;
	}

	public Result readFrame(Bitmap srcBm) {
		InputStream in = null;
		OutputStream out = null;
		int offset = 0;
		ByteBuffer pixData = null;
		// the socket stays open after a frame has been read successfully
		boolean keepOpen = false;
		try {
			in = socket.getInputStream();
			out = socket.getOutputStream();

			LocalFileOps.writeInt(out, 0xff);
			int status = LocalFileOps.readInt(in);
			// A nonzero status returns null, and the finally block still runs and closes the
			// socket because keepOpen is still false.
			if (status != 0) {
				Logger.e("EEE", "get response failed:" + status);
				return null;
			}
			Result result = new Result();
			result.delay = LocalFileOps.readInt(in);
			// The delay is scaled by ten and zero becomes 100, so 7 gives 70 and 0 gives 100.
			result.delay *= 10;
			if (result.delay == 0) {
				result.delay = 100;
			}
			result.bitmap = null;
			// read can return fewer bytes than asked, so the loop runs until the whole frame is
			// in; end of stream before that fails the frame.
			while (offset < pixelBuffer.length) {
				int len = in.read(pixelBuffer, offset, pixelBuffer.length - offset);
				if (len == -1) {
					Logger.e("EEE", "read error");
					return null;
				}
				offset += len;
			}
			pixData = ByteBuffer.wrap(pixelBuffer);
			try {
				if (srcBm != null) {
					srcBm.copyPixelsFromBuffer(pixData);
					result.bitmap = srcBm;
				} else {
					result.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
					result.bitmap.copyPixelsFromBuffer(pixData);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			keepOpen = true;
			return result;

		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			if (!keepOpen) {
				try {
					if (in != null) {
						in.close();
					}
					if (out != null) {
						out.close();
					}
					socket.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
					return null;
				}
			}
		}
		return null;
	}

	public void close() {
		try {
			socket.close();
		} catch (Exception e) {

		}
		pixelBuffer = null;
	}

}
