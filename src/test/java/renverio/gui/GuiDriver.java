package renverio.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.rules.TemporaryFolder;

import renverio.data.Config;

/**
 * Drives Renverio's windows in tests the way a user does: menu items, buttons
 * and the dialogs they open, on the event dispatch thread.
 */
public final class GuiDriver {

	private GuiDriver() {
	}

	/**
	 * Keeps Renverio's settings in the folder (coupon, save and data folders in it
	 * too) and opens the main window.
	 *
	 * @return the window
	 */
	public static RenverioGUI openWindow(TemporaryFolder tmp) throws Exception {
		// Set before the Config below and the window are created, so that both keep their settings
		// in the temporary folder.
		System.setProperty("renverio.config", tmp.newFile("renverio.properties").getPath());
		Config conf = new Config();
		conf.setCouponDir(tmp.newFolder("coupons").getPath());
		conf.setSaveDir(tmp.newFolder("save").getPath());
		conf.setFileDir(tmp.getRoot().getPath());
		// Swing components are built and shown on the event dispatch thread. Construction finishes
		// before setVisible runs.
		RenverioGUI sgui = edt(() -> new RenverioGUI());
		edt(() -> {
			sgui.setVisible(true);
			return null;
		});
		return sgui;
	}

	/**
	 * Disposes every window and forgets the settings file of {@link #openWindow}.
	 */
	public static void closeAll() throws Exception {
		edt(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
			return null;
		});
		// Cleared only after every window is gone, so the next openWindow starts on its own file.
		System.clearProperty("renverio.config");
	}

	/**
	 * @return the menu item of the window's menu bar that sends the command
	 */
	public static JMenuItem item(JFrame frame, String command) {
		// Only the items directly in each menu are searched. Items inside a submenu are not found.
		for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++)
			for (Component mi : frame.getJMenuBar().getMenu(i).getMenuComponents())
				if (mi instanceof JMenuItem && command.equals(((JMenuItem) mi).getActionCommand()))
					return (JMenuItem) mi;
		throw new AssertionError("no menu item " + command);
	}

	/**
	 * Chooses a menu item later on the event dispatch thread (it may open a modal dialog).
	 */
	public static void menu(JFrame frame, String command) {
		// This uses invokeLater rather than edt. A modal dialog opened by the click would block
		// invokeAndWait until it closed, and the test could never reach the dialog.
		SwingUtilities.invokeLater(() -> item(frame, command).doClick());
	}

	/**
	 * @return the button with the text, or null
	 */
	public static AbstractButton button(Container c, String text) {
		for (AbstractButton ab : find(c, AbstractButton.class))
			if (text.equals(ab.getText()))
				return ab;
		return null;
	}

	/**
	 * Waits for the button with the text and clicks it later on the event dispatch thread.
	 */
	public static void click(Container c, String text) throws Exception {
		AbstractButton b = waitFor(() -> button(c, text));
		SwingUtilities.invokeLater(() -> b.doClick());
	}

	/**
	 * @return the first visible window of the class, once there is one
	 */
	public static <T extends Window> T waitWindow(Class<T> cls) throws Exception {
		return waitFor(() -> {
			for (Window w : Window.getWindows())
				if (cls.isInstance(w) && w.isVisible())
					return cls.cast(w);
			return null;
		});
	}

	/**
	 * Calls c on the event dispatch thread until it gives neither null nor false,
	 * for up to a minute (BetBrainProxy lets two connections through every 8 seconds).
	 *
	 * @return what c gave
	 */
	public static <T> T waitFor(Callable<T> c) throws Exception {
		// 1200 tries with 50 ms between them make at least one minute.
		for (int i = 0; i < 1200; i++) {
			T t = edt(c);
			// A condition that returns false keeps the wait going, just as null does.
			if (t != null && !Boolean.FALSE.equals(t))
				return t;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	/**
	 * @return what c gives when called on the event dispatch thread
	 */
	public static <T> T edt(Callable<T> c) throws Exception {
		List<T> res = new ArrayList<T>();
		List<Exception> err = new ArrayList<Exception>();
		// Must not be called on the event dispatch thread itself, where invokeAndWait throws an
		// Error. An exception from c is handed back and rethrown as it is, not wrapped in an
		// InvocationTargetException.
		SwingUtilities.invokeAndWait(() -> {
			try {
				res.add(c.call());
			} catch (Exception e) {
				err.add(e);
			}
		});
		if (!err.isEmpty())
			throw err.get(0);
		// With no exception, res holds exactly one value, which may be null.
		return res.get(0);
	}

	/**
	 * @return the components of the class inside c, depth first
	 */
	public static <T extends Component> List<T> find(Container c, Class<T> cls) {
		// c itself is not in the list, and each match comes before those nested inside it. Read
		// the tree on the event dispatch thread.
		List<T> res = new ArrayList<T>();
		for (Component child : c.getComponents()) {
			if (cls.isInstance(child))
				res.add(cls.cast(child));
			if (child instanceof Container)
				res.addAll(find((Container) child, cls));
		}
		return res;
	}

	/**
	 * @return the texts of the labels inside c
	 */
	public static List<String> texts(Container c) throws Exception {
		return edt(() -> {
			List<String> res = new ArrayList<String>();
			for (JLabel l : find(c, JLabel.class))
				res.add(l.getText());
			return res;
		});
	}

	/**
	 * Waits for a file chooser and approves the file in it later on the event dispatch thread.
	 */
	public static void approveChooser(File f) throws Exception {
		JFileChooser jfc = waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w.isVisible() && !find(w, JFileChooser.class).isEmpty())
					return find(w, JFileChooser.class).get(0);
			return null;
		});
		// The chooser's dialog is modal, so the file is set and then approved later, in that
		// order, while the test thread goes on.
		SwingUtilities.invokeLater(() -> {
			jfc.setSelectedFile(f);
			jfc.approveSelection();
		});
	}
}
