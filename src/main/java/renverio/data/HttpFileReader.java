package renverio.data;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 * Downloads a file (Svenska Spel's played-combinations zip) as bytes to a local path,
 * reporting into a label. Fires only the SwingWorker state events (no "progress").
 */
public class HttpFileReader extends SwingWorker<Void, Void> {
	private String srcUrl;
	private String destPath;
	private JLabel status;
	private boolean fileOk = false;

	/**
	 * @param srcUrl the address to fetch
	 * @param destPath the file to write
	 * @param status label that shows how the download goes
	 */
	public HttpFileReader(String srcUrl, String destPath, JLabel status) {
		this.srcUrl = srcUrl;
		this.destPath = destPath;
		this.status = status;
	}

	@Override
	protected Void doInBackground() throws Exception {
		show("Downloading...");
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(srcUrl).openConnection();
			// Any code other than 200 stops before the file is opened, and fileOk stays false.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				show("Download failed: " + conn.getResponseCode());
				return null;
			}
			byte[] data;
			try (InputStream in = conn.getInputStream()) {
				// The whole body is read into memory before the file is opened, so a failed read
				// leaves an existing file untouched.
				data = in.readAllBytes();
			}
			try (OutputStream out = new FileOutputStream(new File(destPath))) {
				out.write(data);
			}
			// An empty body still writes an empty file, but it is reported as not ok.
			fileOk = data.length > 0;
			show("Downloaded " + data.length + " bytes");
		} catch (Exception e) {
			show("Download failed");
			e.printStackTrace();
		}
		return null;
	}

	// shows the text in the status label, on the event thread
	private void show(String text) {
		// doInBackground runs off the event thread, and Swing components may only be changed on
		// it.
		SwingUtilities.invokeLater(() -> status.setText(text));
	}

	/**
	 * @return true when the file was downloaded and written
	 */
	public boolean gotFileOk() {
		return fileOk;
	}
}
