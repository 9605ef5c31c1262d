/*
 * Client side of the game connection. The constructor reads the player count and this client's
 * number from the server's first two lines, and run, on its own thread, reads each later line and
 * acts on its leading keyword. Each branch either updates a field of game state or opens a Swing
 * window: top card, player names and colors, card counts, turn, queued draws and wild color. A
 * closed stream exits the program. The hand is emptied only on a swap line, after each card's code
 * is sent back.
 */
package uno;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Random;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class Connect extends Thread{

	PrintWriter out;
	BufferedReader in;
	
	int numPlayers;
	String topCard;
	ArrayList<String> names;
	ArrayList<String> colors;
	ArrayList<Integer> numCards;
	
	/**
	 * Player lines alternate name then color, and this flag says which list the next one goes
	 * into, starting with a name.
	 */
	boolean expectingName = true;
	int playerNumber;
	boolean yourTurn;
	ArrayList<String> drawCards;
	
	Color wildColor;
	int drawCount = 0;
	String turn = "";
	Random rand;
	
	boolean drawUntil;
	
	ArrayList<Card> hand = new ArrayList<Card>();
	
	public Connect(Socket s){
		rand = new Random();
		drawCards = new ArrayList<String>();
		names = new ArrayList<String>();
		colors = new ArrayList<String>();
		numCards = new ArrayList<Integer>();
		
		try {
			//initialization stuff
			InputStream is = s.getInputStream();
			in = new BufferedReader(new InputStreamReader(is));
			out = new PrintWriter(s.getOutputStream());
			// These two reads must happen before run starts, since they take the first two lines
			// of the stream. Every player is counted as starting with 7 cards.
			numPlayers = Integer.valueOf(in.readLine());
			for(int i = 0; i < numPlayers; i++){
				numCards.add(7);
			}
			playerNumber    = Integer.valueOf(in.readLine());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void run(){
		while(true){
			try {
				String input = in.readLine();
				// A null line means the server closed the stream.
				if (input == null) {
					System.out.println("player left or quill ended it");
					System.exit(0);
				}
				// Each branch matches the keyword at the start of the line, as a name later in the
				// line may hold the same letters.
				if (input.startsWith("top")) {
					topCard = input.substring(3);
				} else if(input.startsWith("duntil")){
					drawUntil = true;
				} else if(input.substring(0, 3).equals("win")){
					JFrame gameOver = new JFrame(input.substring(3)+" won");
					JPanel goPanel = new JPanel();
					JLabel label = new JLabel(input.substring(3)+" won");
					JLabel label2 = new JLabel("Restart to play again");
					JButton yes = new JButton(" -exit- ");
					yes.addActionListener(e -> {
						gameOver.dispose();
						System.exit(0);
					});
					goPanel.setLayout(new GridLayout(4, 1));
					goPanel.add(label);
					goPanel.add(label2);
					goPanel.add(yes);
					gameOver.add(goPanel);
					gameOver.pack();
					// pack sizes the frame to its labels, so this widens a short result to 300
					// pixels.
					if(gameOver.getWidth() < 300) gameOver.setSize(300, gameOver.getHeight());
					gameOver.setLocation(400, 200);
					gameOver.setVisible(true);
				} else if (input.equals("SKIP")) {
					JOptionPane.showMessageDialog(null, "You've been skipped");
				} else if (input.length() > 6 && input.substring(0, 6).equals("player")) {
					if(expectingName){
						names.add(input.substring(6));
						expectingName = false;
					} else {
						colors.add(input.substring(6));
						expectingName = true;
					}
				} else if (input.equals("yourTurn")) {
					yourTurn = true;
				} else if (input.length() > 4 && input.substring(0, 4).equals("draw")) {
					// Card codes queue up here, so "drawr5" adds "r5".
					drawCards.add(input.substring(4));
				} else if (input.startsWith("wildColor")){
					JOptionPane.showMessageDialog(null, "WILD! The color is "+input.substring(9));
					// Any color other than these four leaves wildColor as it was.
					if(input.substring(9).equals("red")) wildColor = Color.red;
					else if(input.substring(9).equals("green")) wildColor = Color.green;
					else if(input.substring(9).equals("blue")) wildColor = Color.blue;
					else if(input.substring(9).equals("yellow")) wildColor = Color.yellow;
				} else if(input.startsWith("count")){
					drawCount = Integer.valueOf(input.substring(5));
				} else if(input.substring(0, 4).equals("turn")){
					turn = input.substring(4);
				} else if (input.length() > 9 && input.substring(0, 9).equals("cardCount")){
					String[] cardList = input.split(",");
					String cardName = cardList[1];
					if (Integer.valueOf(cardList[2]) == 1){
						JFrame unoFrame = new JFrame("UNO!");
						unoFrame.setSize(100, 60);
						JButton unoButton = new JButton("UNO!");
						unoButton.addActionListener(e -> {
							out.println("uno");
							out.flush();
							unoFrame.dispose();
						});
						unoFrame.add(unoButton);
						int x = Toolkit.getDefaultToolkit().getScreenSize().width;
						int y = Toolkit.getDefaultToolkit().getScreenSize().height;
						// Subtracting 100 from each screen size keeps the 100 by 60 frame on
						// screen.
						unoFrame.setLocation(rand.nextInt(x-100), rand.nextInt(y-100));
						unoFrame.setVisible(true);
						// Closing the window does nothing, so the button, which sends uno, is the
						// only way to dismiss it.
						unoFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
					}
					for(int i = 0; i < names.size(); i++){
						if(cardName.equals(names.get(i))){
							numCards.set(i, Integer.valueOf(cardList[2]));
						}
					}
				} else if(input.equals("swap")){
					for(Card c : hand){
						out.println(c.code);
						out.flush();
					}
					hand.clear();
				}
			} catch (IOException e) {
				System.out.println("player left or quill ended it");
				System.exit(0);
			}
		}
	}
	
}
