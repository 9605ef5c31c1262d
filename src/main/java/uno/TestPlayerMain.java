/*
 * Starts a player only: shows the settings form in a frame that exits the program when it is
 * closed.
 */
package uno;

import java.net.UnknownHostException;

import javax.swing.JFrame;

public class TestPlayerMain {

	public static void main(String[] args) throws UnknownHostException{

		JFrame frame = new JFrame("UNO = 1");
		SettingsPanel settings = new SettingsPanel(frame);
		frame.add(settings);
		
		frame.pack();
		frame.setVisible(true);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setFocusable(false);
	}
}
