package uno;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class UnoServer extends Thread {
	

	
	ServerSocket server;
	int numPlayers, serverPort;
	ArrayList<UnoClientHandler> players;
	ArrayList<String> cards;
	String topCard;
	int playerNumber = 0;
	Random rand;
	int drawCount = 0, randColor;
	boolean drawUntil;
	String wildColor;
	boolean tellDrawUntil;
	JFrame joinFrame;
	
	int turn = 0;
	
	public UnoServer(JFrame joinFrame) throws UnknownHostException {

		this.joinFrame = joinFrame;
		
		rand = new Random();
		cards = new ArrayList<String>();
		String[] colors = {"r", "g", "b", "y"};
		String[] numbers = {"removeAll", "removeAll", "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "Skip", "Reverse", "Draw 2"};
		
		
		for(String c : colors) {
			for (String n : numbers) {
				cards.add(c+n);
				cards.add(c+n);
			}
		}
		
		for (int i = 0; i < 4; i++) {
			cards.add("Wild");
			cards.add("Draw 4");
			cards.add("Draw 10");
			cards.add("DUYCP");//Draw Until You Get Current Color
		}
		
		Collections.shuffle(cards);
		
		topCard = cards.get(0);
		
		randColor = rand.nextInt(4);
		
		cards.remove(0);
		
		//GUI Stuff
		
		players = new ArrayList<UnoClientHandler>();
		
		
		JFrame frame = new JFrame();
		
		JPanel outPanel = new JPanel();
		outPanel.setLayout(new BorderLayout());
		JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(3,2));
		
		JTextField players = new JTextField();
		JTextField port = new JTextField();
		port.setText("1234");
		
		players.requestFocus();
		
		
		players.addActionListener(e -> {
			if(players.getText().matches("\\d+")) {
				numPlayers = Integer.valueOf(players.getText());
				port.requestFocus();
				
			}else {
				JOptionPane.showMessageDialog(panel, "Please!! enter only numbers for the number of players!");
			}	
		});
		
		
		JButton enter = new JButton("ENTER");
		
		frame.getRootPane().setDefaultButton(enter);
		
		
		
		port.addActionListener(e -> {
			if(port.getText().matches("\\d+")) {
				serverPort = Integer.valueOf(port.getText());
				enter.requestFocus();
				
			}else {
				JOptionPane.showMessageDialog(panel, "Please!! enter only numbers for the port!");
			}	
		});
		
		
		
		
		panel.add(new JLabel("Number of players: "));
		panel.add(players);
		
		panel.add(new JLabel("Port: "));
		panel.add(port);
		
		outPanel.add(panel);
		
		
		enter.addActionListener(e -> {
			joinFrame.setVisible(true);
			serverPort = Integer.valueOf(port.getText());
			numPlayers = Integer.valueOf(players.getText());
			start();
			frame.dispose();
		});
		
		
		outPanel.add(enter, BorderLayout.SOUTH);
		
		outPanel.setVisible(true);
		
		for (Component c : panel.getComponents()) {
			c.setFont(new Font(Font.MONOSPACED, Font.BOLD, 30));
		}
		
		
		frame.add(outPanel);
		
		
		frame.pack();
		frame.setVisible(true);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setAlwaysOnTop(true);
		
		
		
	}
	
	@Override
	public void run() {
		try {
			server = new ServerSocket(serverPort);
			
			for(int playersJoined = 0; playersJoined < numPlayers; playersJoined++) {
				Socket s = server.accept();
				UnoClientHandler p = new UnoClientHandler(s, numPlayers, playerNumber);
				playerNumber++;
				players.add(p);
				p.start();
				
				//send 7 cards to each player
				for(int i = 0; i < 7; i++) {
					p.out.println(cards.get(0));
					cards.remove(0);
					p.out.flush();
				}
				
				p.sendTop(topCard);
				
				//if the random top card is a wild (any black card)
				if(new Card(topCard).color == Color.black) {
					String[] colors = {"red", "green", "yellow", "blue"};
					String c = colors[randColor];
					wildColor = c;
					
					p.out.println("wildColor" + c);

					p.out.flush();
					
				}
					
				
			}
			
			//Tells all players about each other (by name and color) after they have all been created
			for(UnoClientHandler p : players) {
				for(UnoClientHandler p1 : players){
					p.out.println("player" + p1.name);
					p.out.println("player" + p1.color);
					p.out.flush();
				}
			}
			
			turn = rand.nextInt(numPlayers);
			
			//if the top card is a draw 4
			if(topCard.contains("Draw 4")) {
				drawCount = 4;
				for(UnoClientHandler uch : players) {
					uch.out.println("count" + drawCount);
					uch.out.flush();
				}
			}
			
			//if the top card is a draw 10
			if(topCard.contains("Draw 10")) {
				drawCount = 10;
				for(UnoClientHandler uch : players) {
					uch.out.println("count" + drawCount);
					uch.out.flush();
				}
			}
			
			//if the top card is a draw 2
			if(topCard.contains("Draw 2")) {
				drawCount = 2;
				for(UnoClientHandler uch : players) {
					uch.out.println("count" + drawCount);
					uch.out.flush();
				}
			}
			
			//Tells all players which player's turn it is (by name)
			for(UnoClientHandler uch : players) {
				uch.out.println("turn" + players.get(turn).name);
				uch.out.flush();
			}
			
			
			while(1 == 1){//infinite loop
			
			if(cards.size() <= drawCount || drawUntil && cards.stream().noneMatch(c -> c.startsWith(wildColor.substring(0, 1)))) {//if there are too few cards in the card pile, or none of the draw until color
				String[] colors = {"r", "g", "b", "y"};
				String[] numbers = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "Skip", "Reverse", "Draw 2"};
				
				
				for(String c : colors) {
					for (String n : numbers) {
						cards.add(c+n);
						cards.add(c+n);
					}
				}
				
				for (int i = 0; i < 4; i++) {
					cards.add("Wild");
					cards.add("Draw 4");
				}
				
				Collections.shuffle(cards);
			}
				
			int skipped = -1;//the player a Skip passes over this turn
			players.get(turn).out.println("yourTurn");//lets a player know it is their turn
			players.get(turn).out.flush();
			
			while(players.get(turn).inputs.isEmpty()) {
				Thread.sleep(500);//doesn't hog the processor
			}
			
			String topCard = players.get(turn).inputs.get(0);//the player's action, sent as a string
			players.get(turn).inputs.remove(0);
			
			System.out.println("topCard " + topCard);
			
			
				//if the player decided to draw
				if(topCard.equals("draw1")) {
					
					if(drawCount>0) {//if there has been a draw chain before
						drawCount--;
						players.get(turn).cards += drawCount;
						
						while(drawCount>0) {//draws all the draw cards
							players.get(turn).out.println("draw" + cards.get(0));
							players.get(turn).out.flush();
							cards.remove(0);
							drawCount--;
						}	
					}else if(drawUntil) {//the draw until thing
						
						if(!cards.get(0).substring(0, 1).equals(wildColor.substring(0, 1))) {
						while(!cards.get(0).substring(0,1).equals(wildColor.substring(0, 1))) {
							players.get(turn).cards++;
							players.get(turn).out.println("draw" + cards.get(0));
							players.get(turn).out.flush();
							cards.remove(0);
							}
						}
						drawUntil = false;
					}
					players.get(turn).cards++;
					players.get(turn).out.println("draw" + cards.get(0));
					players.get(turn).out.flush();
					cards.remove(0);
					
					
					while(players.get(turn).inputs.isEmpty()) {//recieves the player's new card that is the same color/number as the top card
						Thread.sleep(500);
					}
					
					String input = players.get(turn).inputs.get(0);
					players.get(turn).inputs.remove(0);
					
					if(input.equals("pass")) {//the player decided to not play the card
						
					}
					else {//the new top card that matches
						
						topCard = input;
						if(topCard.contains("wildColor")) {
							wildColor = topCard.substring(9);
							for(UnoClientHandler uch : players) {
								uch.out.println(topCard);
								uch.out.flush();
							}
							while(players.get(turn).inputs.isEmpty()) {
								Thread.sleep(500);
							}
							
							topCard = players.get(turn).inputs.get(0);
							
							players.get(turn).inputs.remove(0);
						}
						players.get(turn).cards--;
						for(UnoClientHandler uch : players) {
							uch.sendTop(topCard);
						}
					}
				}
				else if(topCard.contains("wildColor")) {//after a player uses a wild, they react to chose the color...They can't do anything without the wild color
					//sends the color to all the players
				wildColor = topCard.substring(9);
					for(UnoClientHandler uch : players) {
						uch.out.println(topCard);
						uch.out.flush();
					}
					
					while(players.get(turn).inputs.isEmpty()) {
						Thread.sleep(500);
					}
					topCard = players.get(turn).inputs.get(0);
					players.get(turn).inputs.remove(0);
					players.get(turn).cards--;
					
					for(UnoClientHandler uch : players) {
						uch.sendTop(topCard);
					}
				}
				else {//default topCard change
					players.get(turn).cards--;
					for(UnoClientHandler uch : players) {
						uch.sendTop(topCard);
						
					}
				}
				if(topCard.contains("Draw 2")) {
					drawCount+=2;
					for(UnoClientHandler uch : players) {
						uch.out.println("count" + drawCount);
						uch.out.flush();
						uch.sendTop(topCard);
					}
				}else if(topCard.contains("Draw 4")) {
					drawCount+=4;
					for(UnoClientHandler uch : players) {
						uch.out.println("count" + drawCount);
						uch.out.flush();
						uch.sendTop(topCard);
					}
				}else if(topCard.contains("Draw 10")) {
					drawCount +=10;
					for(UnoClientHandler uch : players) {
						uch.out.println("count" + drawCount);
						uch.out.flush();
						uch.sendTop(topCard);
					}
				}else if(topCard.contains("DUYCP")){
					drawUntil = true;
					tellDrawUntil = true;
					for(UnoClientHandler uch : players) {
						uch.sendTop(topCard);
					}
				}else if(topCard.contains("kip")){
					for(UnoClientHandler uch : players) {
						uch.out.println("cardCount," + players.get(turn).name + "," + players.get(turn).cards);
						uch.out.flush();
					}
					
					int skipper = turn;
					turn++;
					if(turn == numPlayers) {//loops around so the turn always has an actual player and not a nonexistent array element
						turn = 0;
					}
					if(players.get(turn).hasWon) {//skip the player who has already won
						turn++;
						if(turn == numPlayers) {//loops around so the turn always has an actual player and not a nonexistent array element
							turn = 0;
						}
					}
					players.get(turn).out.println("SKIP");
					players.get(turn).out.flush();
					skipped = turn;//the Uno and win checks are for the skipper; the turn moves on from the skipped player
					turn = skipper;
				}else if(topCard.contains("everse")) {
					Collections.reverse(players);
					turn = (numPlayers-turn)-1;
				}else if(topCard.contains("7")) {
					System.out.println("server test 351");
					initiateSwap();
					
				}
				
				if(players.get(turn).cards == 1) {//checks if the player must say Uno or not
					
					for(UnoClientHandler uch : players) {//resets the Uno clicks and sends the draw count and the card count
						uch.hasClickedUno = false;
						uch.out.println("count" + drawCount);
						uch.out.println("cardCount," + players.get(turn).name + "," + players.get(turn).cards);
						uch.out.flush();
					}
					
					boolean first = true;
					while(players.stream().noneMatch(p -> p.hasClickedUno)) {//waits for UnoClientHandler to set this variable to true for the player or for another player who catches them
						Thread.sleep(10);
					}
					
					for(int i = 0; i < players.size(); i++) {
					
						if(players.get(i).hasClickedUno && i != turn) {//checks if another player also clicked Uno
							first = false;
							
						}
						
							players.get(i).hasClickedUno = false;
					}
					
					
					if(!first) {//another player clicked Uno too, so the player draws a card
						
						players.get(turn).cards++;
						for(UnoClientHandler uch : players) {
							uch.out.println("cardCount," + players.get(turn).name + "," + players.get(turn).cards);
							uch.out.flush();
						}
						players.get(turn).out.println("count1");
						players.get(turn).out.println("draw" + cards.get(0));
						players.get(turn).out.println("count" + drawCount);//ends the penalty, so its count is not left as a pending draw
						players.get(turn).out.flush();
						cards.remove(0);
						
					}
				}else if(players.get(turn).cards == 0 && !players.get(turn).swapping) {//someone won
					players.get(turn).hasWon = true;
					for(UnoClientHandler uch : players) {
						uch.out.println("win" + players.get(turn).name);
						uch.out.flush();
					}
				}
				else {
					for(UnoClientHandler uch : players) {
					uch.out.println("count" + drawCount);
					uch.out.println("cardCount," + players.get(turn).name + "," + players.get(turn).cards);
					uch.out.flush();
					}
				}
				
				
				//switch turns
				if(skipped >= 0) turn = skipped;
				turn++;
				if(turn == numPlayers) {//loops around so the turn always has an actual player and not a nonexistent array element
					turn = 0;
				}
				
				if(players.get(turn).hasWon) {//skip the player who has already won
					turn++;
					if(turn == numPlayers) {//loops around so the turn always has an actual player and not a nonexistent array element
						turn = 0;
					}
				}
				if(tellDrawUntil) {//the draw until thing
					players.get(turn).out.println("duntil");
					players.get(turn).out.flush();
					tellDrawUntil = false;
				}
				
				for(UnoClientHandler uch : players) {//end turn stuff
					uch.out.println("turn" + players.get(turn).name);
					uch.out.flush();
					
				}
				
				
			}
		

		
		
		}catch(IOException | InterruptedException io) {
			io.printStackTrace();
		}
		
		
	}
	
	public void initiateSwap() {
		try {
			int oldCards = players.get(turn).cards;
			players.get(turn).swapping = true;
			
			while(players.get(turn).inputs.isEmpty()) {
				Thread.sleep(100);
			}
			
			String name = players.get(turn).inputs.get(0);
			players.get(turn).inputs.remove(0);
			
			if(name.contains("swapW")) {
				name = name.substring(5);
			}else {
				System.out.println("Unexpected String error: " + name);
			}
			
			ArrayList<String> swapeeCards = new ArrayList<String>();
			ArrayList<String> myCards = new ArrayList<String>();
			int index = 0;
			int swappedPlayerNumber = 0;
			
			for(UnoClientHandler p : players) {
				if(p.name.equals(name)) {
					p.swapping = true;
					swappedPlayerNumber = index;
					
					
						p.out.println("swap");
						p.out.flush();
						
				
						while(p.inputs.size() < p.cards){
							Thread.sleep(500);
						}
						
						System.out.println("happened test");
						
						swapeeCards = new ArrayList<String>(p.inputs);
						p.inputs.clear();
						players.get(turn).cards = p.cards;
						
						p.cards = oldCards;
						p.swapping = false;
					
				
				}
				index++;
			}
			
			while(players.get(turn).inputs.size() < players.get(swappedPlayerNumber).cards){
				Thread.sleep(500);
			}
			
			myCards = new ArrayList<String>(players.get(turn).inputs);
			players.get(turn).inputs.clear();
			players.get(turn).swapping = false;
			
			players.get(turn).out.println("count" + swapeeCards.size());
			players.get(turn).out.flush();
			
			for(int i = 0; i < swapeeCards.size(); i++) {
				players.get(turn).out.println("draw" + swapeeCards.get(i));
				players.get(turn).out.flush();
			}
			
			players.get(swappedPlayerNumber).out.println("count" + myCards.size());
			players.get(swappedPlayerNumber).out.flush();
			
			for(int i = 0; i < myCards.size(); i++) {
				players.get(swappedPlayerNumber).out.println("draw" + myCards.get(i));
				players.get(swappedPlayerNumber).out.flush();
			}
			
			for(UnoClientHandler uch: players) {
				uch.hasClickedUno = false;
				
				
				uch.out.println("cardCount," + players.get(turn).name + "," + players.get(turn).cards);
				uch.out.println("cardCount," + name + "," + players.get(swappedPlayerNumber).cards);
				uch.out.flush();
			}
			
			
			
		}catch(InterruptedException i) {
			i.printStackTrace();
		}
		
		
	}
	
	

	

}
