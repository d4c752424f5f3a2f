package renverio.data;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.swing.JLabel;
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
		status.setText("Downloading...");
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(srcUrl).openConnection();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				status.setText("Download failed: " + conn.getResponseCode());
				return null;
			}
			byte[] data;
			try (InputStream in = conn.getInputStream()) {
				data = in.readAllBytes();
			}
			try (OutputStream out = new FileOutputStream(new File(destPath))) {
				out.write(data);
			}
			fileOk = data.length > 0;
			status.setText("Downloaded " + data.length + " bytes");
		} catch (Exception e) {
			status.setText("Download failed");
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * @return true when the file was downloaded and written
	 */
	public boolean gotFileOk() {
		return fileOk;
	}
}
