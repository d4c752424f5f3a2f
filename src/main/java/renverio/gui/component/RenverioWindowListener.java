package renverio.gui.component;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;

import renverio.data.BetBrainProxy;

public class RenverioWindowListener extends WindowAdapter {
  /**
   * Exits the program when the user closes the window, and in
   * addition, saves connection-data into its appropriate file.
   */
  public void windowClosing(WindowEvent e) {
    // The save runs before exit, and a failed save is only logged, so closing the window always
    // ends the program.
    try {
      BetBrainProxy.saveConnData();
    } catch (IOException e1) {
      System.out.println("Saving BBStat threw an Exception...");
    }
    System.exit(0);
  }
}
