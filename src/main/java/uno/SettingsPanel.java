/*
 * Shows a connection form with text fields for name, host and port, plus a row of color buttons.
 * ENTER opens a socket and wraps it in a Connect, which reads the server's two header lines. It
 * then sends the name and chosen color and swaps this panel for an UnoPanel in the parent frame.
 */
package uno;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.io.IOException;
import java.net.Socket;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class SettingsPanel extends JPanel {

	String playerName;
	String serverIP;
	int serverPort;
	String color;
	JFrame frame;
	
	public SettingsPanel(JFrame parentFrame) {
		frame = parentFrame;
		Font font = new Font("SansSerif", Font.PLAIN, 50);
		setLayout(new GridLayout(4, 2));
		JTextArea name = new JTextArea("Quill");
		JTextArea IP = new JTextArea("unohost.example");
		JTextArea port = new JTextArea("1234");
		
		add(new JLabel("name: "));
		add(name);
		add(new JLabel("Server IP: "));
		add(IP);
		add(new JLabel("Server Port: "));
		add(port);
		
		JButton button = new JButton("ENTER");
		button.addActionListener(e -> {
			playerName = name.getText();
			serverIP = IP.getText();
			serverPort = Integer.valueOf(port.getText());
			try {
				Socket s = new Socket(serverIP, serverPort);
				Connect connect = new Connect(s);
				connect.out.println(playerName);
				// The name goes before the color because UnoClientHandler reads them in that
				// order.
				connect.out.println(color);
				connect.out.flush();
				getParent().remove(this);
				UnoPanel p = new UnoPanel(connect);
				frame.add(p);
				frame.pack();
				frame.revalidate();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		});
		
		Color[] colors = {Color.orange, Color.blue, Color.red, Color.pink, Color.green, Color.yellow, Color.black, Color.white};
		JPanel colorPanel = new JPanel();
		for(Color c : colors){
			JButton colorButton = new JButton();
			colorButton.setBackground(c);
			colorButton.addActionListener(e -> {
				colorPanel.setBackground(c);
				// The color travels as the signed ARGB integer, so black becomes -16777216.
				color = Integer.toString(c.getRGB());
			});
			colorPanel.add(colorButton);
		}
		colorPanel.setBackground(Color.black);
		// Black is the default, so a color is sent even if no button is clicked.
		color = Integer.toString(Color.black.getRGB());
		add(colorPanel);
		add(button);
		
		// Only the direct children get the large font, not the buttons inside colorPanel.
		for(Component component : getComponents()){
			component.setFont(font);
		}
	}

}
