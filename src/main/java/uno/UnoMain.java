/*
 * Builds an UnoServer tied to the frame and adds the same settings form players use, but never
 * calls setVisible itself.
 */
package uno;

import java.net.UnknownHostException;

import javax.swing.JFrame;

public class UnoMain {

	public static void main(String[] args) throws UnknownHostException{

		JFrame frame = new JFrame("UNO = 1");
		UnoServer server = new UnoServer(frame);
		SettingsPanel settings = new SettingsPanel(frame);
		frame.add(settings);
		
		frame.pack();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setFocusable(false);
	}
}
