/*
 * Draws an Uno table and runs the local player's turns using state held in a shared Connect
 * object. The constructor reads seven starting cards from connect.in, then calls connect.start().
 * A 100 ms Swing timer copies the top card and any drawn cards into the panel and repaints. When
 * connect.yourTurn is set, the timer opens a separate window of radio buttons, one per hand card,
 * with only legal plays enabled. Its Play Card, Draw and Pass buttons write protocol lines to
 * connect.out. paintComponent draws the opponents along an arc, the local hand along the bottom,
 * and the top card.
 */
package uno;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.IOException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.Timer;

public class UnoPanel extends JPanel {
	Connect connect;
	int numPlayers;
	Card topCard;
	int playerNumber;
	Image deck;
	Timer timer;
	
	public UnoPanel(Connect connect) throws IOException{
		setPreferredSize(new Dimension(800, 500));
		setBackground(new Color(20, 40, 60));
		// The deck image is scaled to 60x80, the same size as the card rectangles that
		// paintComponent fills next to it.
		deck = new ImageIcon(getClass().getResource("/unoCard.png")).getImage().getScaledInstance(60, 80, Image.SCALE_SMOOTH);
		this.connect = connect;
		numPlayers = connect.numPlayers;
		this.playerNumber = connect.playerNumber;
		
		
		// Reads exactly seven lines as the starting hand, blocking until they arrive; this runs
		// before connect.start(), so these lines are taken here.
		for(int i = 0; i < 7; i++) {
			connect.hand.add(new Card(connect.in.readLine()));
		}
		
		connect.start();
		
		// topCard can still be null at this point, which is why paintComponent checks it before
		// drawing the pile.
		if(connect.topCard != null) {
			topCard = new Card(connect.topCard);
		}
		
		// Timer actions run on the Swing event thread, the same thread as the button listeners
		// below, so a tick never runs while a listener is busy.
		timer = new Timer(100, (e)->{
			if(connect.topCard != null) {
				topCard = new Card(connect.topCard);
			}
			// Drains drawCards from the front so each drawn card is added to the hand once.
			while(!connect.drawCards.isEmpty()) {
				connect.hand.add(new Card(connect.drawCards.get(0)));
				connect.drawCards.remove(0);
			}
			// The flag is cleared once the window is built, so each time the flag is set opens a
			// single turn window.
			if(connect.yourTurn) {
				Color yourColor = getBackground();
				JFrame yourTurnFrame = new JFrame("your turn");
				JPanel yourTurnPanel = new JPanel();
				yourTurnPanel.setBackground(yourColor);
				JPanel middlePanel = new JPanel();
				middlePanel.setBackground(yourColor);
				JPanel yourTurnPanelFrame = new JPanel();
				yourTurnPanelFrame.setBackground(yourColor);
				JScrollPane scrollPane = new JScrollPane(yourTurnPanelFrame);
				JPanel downPanel = new JPanel();
				downPanel.setBackground(yourColor);
				yourTurnPanelFrame.setLayout(new BorderLayout());
				downPanel.setLayout(new GridLayout(2, 1));
				yourTurnPanel.setLayout(new BoxLayout(yourTurnPanel, BoxLayout.Y_AXIS));
				JLabel turn = new JLabel("Your Turn");
				turn.setFont(new Font("SansSerif", Font.BOLD, 30));
				turn.setForeground(Color.white);
				ButtonGroup cards = new ButtonGroup();
				for(int i = 0; i < connect.hand.size(); i++) {
					JRadioButton card = new JRadioButton(connect.hand.get(i).number);
					card.setBackground(connect.hand.get(i).color);
					if(connect.hand.get(i).color == Color.black) card.setForeground(Color.white);
					// With no pending draw, a black top card allows the chosen wildColor or
					// another black card; otherwise a card must match the colour, be black, or
					// have the same text. Example: on a red "5", a blue "5" stays enabled and a
					// blue "3" is disabled.
					if(connect.drawCount == 0) {
						if(topCard.color == Color.black) {
							if(card.getBackground() != connect.wildColor && card.getBackground() != Color.black) {
								card.setEnabled(false);
							}
						} else if(card.getBackground() != topCard.color && card.getBackground() != Color.black && !card.getText().equals(topCard.number)) card.setEnabled(false);
					} else {
						// While a draw penalty is pending, only cards whose text contains "Draw"
						// can be played.
						if(!card.getText().contains("Draw")) card.setEnabled(false);
					}
					yourTurnPanel.add(card);
					cards.add(card);
					yourTurnPanel.add(Box.createRigidArea(new Dimension(0, 5)));
				}
				JButton playCard = new JButton("Play Card");
				playCard.addActionListener((e1)->{
					// k is the hand index: buttons were added in hand order, and the rigid-area
					// spacers fail the instanceof check, so they are not counted.
					int k = 0;
					for(Component comp : yourTurnPanel.getComponents()) {
						if(comp instanceof JRadioButton) {
							if(((JRadioButton)comp).isSelected()) {
								// A black card first sends the chosen colour as "wildColor" plus
								// the colour name, before the card itself is sent below.
								if(connect.hand.get(k).color == Color.black) {
									String[] colors = {"red", "green", "yellow", "blue"};
									int colorChoice = JOptionPane.showOptionDialog(null, 
											"Pick a Color", 
											"Pick a Color", 
											JOptionPane.DEFAULT_OPTION,
											JOptionPane.INFORMATION_MESSAGE,
											null,colors,colors[0]);
									connect.out.println("wildColor" + colors[colorChoice]);
									connect.out.flush();
								} else if(connect.hand.get(k).number.equals("removeAll")) {
									Color removeThis = connect.hand.get(k).color;
									int removeCount = 0;
									// Walks the hand backwards so removals don't shift unvisited
									// indexes, keeping the selected card. k is decremented for
									// each removed card before it. Example: [red, removeAll(red)
									// at k=1, blue, red] removes index 3, then index 0 (k becomes
									// 0), giving removeCount 2.
									for(int i = connect.hand.size() - 1; i >= 0; i--) {
										Card c = connect.hand.get(i);
										if(c.color == removeThis) {
											if(k != i) {
												connect.hand.remove(i);
												removeCount++;
											}
											if(k > i) k--;
										}
									}
									connect.out.println("removeCount" + removeCount);
									connect.out.flush();
								}
								// a 7 swaps the whole remaining hand with a chosen player
								if(connect.hand.get(k).number.contains("7") && connect.names.size() > 0) {
									String card = connect.hand.get(k).code;
									
									connect.hand.remove(k);
									
									
									connect.out.println(card);
									connect.out.flush();
									
									
									
									int swapNum = JOptionPane.CLOSED_OPTION;
									// The 7 is already sent, so a closed dialog opens again until a player is picked.
									while(swapNum == JOptionPane.CLOSED_OPTION) swapNum = JOptionPane.showOptionDialog(null, 
											"Pick a personage", 
											"Pick a personage", 
											JOptionPane.DEFAULT_OPTION,
											JOptionPane.INFORMATION_MESSAGE,
											null,connect.names.toArray(),connect.names.get(0));
									
									System.out.println("Swap with " + connect.names.get(swapNum));
									connect.out.println("swapW" + connect.names.get(swapNum));
									connect.out.flush();
									for(Card c : connect.hand) {
										connect.out.println(c.code);
										connect.out.flush();
									}
									connect.hand.clear();
								} else {
									connect.out.println(connect.hand.get(k).code);
									connect.out.flush();
									connect.hand.remove(k);
								}
								yourTurnFrame.dispose();
							}
							k++;
						}
					}
					// checkButtons only ever enables buttons; it never disables one.
					if(connect.drawCount == 0) checkButtons(yourTurnPanel);
				});
				JButton draw = new JButton("Draw 1");
				if(connect.drawCount != 0) {
					draw.setText("Draw " + connect.drawCount);
				} else if(connect.drawUntil) {
					draw.setText("-Draw Until You Can Play-");
				}
				// Always sends "draw1", even when drawCount is larger, then swaps the Draw button
				// for Pass.
				draw.addActionListener((e1)->{
					if(connect.drawCount == 0) connect.drawCount = 1;
					downPanel.remove(draw);
					connect.out.println("draw1");
					connect.out.flush();
					JButton pass = new JButton("Pass");
					pass.addActionListener((e2)->{
						connect.out.println("pass");
						connect.out.flush();
						yourTurnFrame.dispose();
					});
					downPanel.add(pass);
					// Sleeps on the event thread until enough drawn cards have arrived. Because
					// the timer can't tick meanwhile, drawCards is not drained elsewhere and stays
					// available to the loop below.
					while(!(connect.drawCards.size() >= connect.drawCount)) {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e2) {
							e2.printStackTrace();
						}
					}
					for(String crd : connect.drawCards) {
						Card drawnCard = new Card(crd);
						connect.hand.add(drawnCard);
						JRadioButton card = new JRadioButton(drawnCard.number);
						card.setBackground(drawnCard.color);
						// Drawn cards get the same colour and number test as the opening buttons,
						// but without the pending-draw rule, since drawing settles that penalty.
						if(topCard.color == Color.black) {
							if(card.getBackground() != connect.wildColor && card.getBackground() != Color.black) {
								card.setEnabled(false);
							}
						} else if(card.getBackground() != topCard.color && card.getBackground() != Color.black && !card.getText().equals(topCard.number)) card.setEnabled(false);
						if(drawnCard.color == Color.black) card.setForeground(Color.white);
						yourTurnPanel.add(card);
						cards.add(card);
						yourTurnPanel.add(Box.createRigidArea(new Dimension(0, 5)));
					}
					// Clearing the list and resetting drawCount stops the next timer tick from
					// adding these cards to the hand a second time.
					connect.drawCards.clear();
					connect.drawCount = 0;
					checkButtons(yourTurnPanel);
					// After repacking, the window height is capped at the screen height minus 100.
					Dimension screensize = Toolkit.getDefaultToolkit().getScreenSize();
					screensize.setSize(screensize.getWidth(), screensize.getHeight() - 100);
					yourTurnFrame.pack();
					yourTurnFrame.revalidate();
					if(yourTurnFrame.getHeight() > screensize.getHeight()) {
						yourTurnFrame.setSize(yourTurnFrame.getWidth(), (int)screensize.getHeight());
					}
				});
				downPanel.add(draw);
				// In draw-until mode there is no Play Card button on this window. The flag is
				// reset so the next turn is built normally.
				if(!connect.drawUntil) downPanel.add(playCard);
				else {
					connect.drawUntil = false;
				}
				middlePanel.add(yourTurnPanel);
				middlePanel.add(downPanel);
				yourTurnPanelFrame.add(turn, BorderLayout.NORTH);
				yourTurnPanelFrame.add(middlePanel);
				scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
				yourTurnFrame.getContentPane().add(scrollPane);
				// Closing the window does nothing, so the turn ends only through Play Card or
				// Pass.
				yourTurnFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
				Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
				d.setSize(d.getWidth(), d.getHeight()-100);
				yourTurnFrame.pack();
				if(yourTurnFrame.getHeight() > d.getHeight()) {
					yourTurnFrame.setSize(yourTurnFrame.getWidth(), (int)d.getHeight());
				}
				yourTurnFrame.setVisible(true);
				connect.yourTurn = false;
			}
			repaint();
		});
		timer.start();
		
	}
	
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		// Opponents i = 1..numPlayers-1 sit on an ellipse at angle -i·π/numPlayers, across the
		// upper half. Example, 4 players: i=1 gives x≈668, y≈197.
		double angle = Math.PI / (numPlayers);
		// Once the lists hold every player, the local player's own entry is removed, leaving only
		// opponents in seat order. After that the size is numPlayers-1, so this runs once.
		if(connect.colors.size() == numPlayers){
			connect.colors.remove(playerNumber);
			connect.names.remove(playerNumber);
		}
		if(connect.numCards.size() == numPlayers) connect.numCards.remove(playerNumber);
		for(int i = 1; i < numPlayers; i++) {
			String name = "player";
			Color color = Color.black;
			// Until colour data arrives, an opponent is drawn black and named "player".
			if(connect.colors.size() >= i) {
				// Colours arrive as decimal strings of a packed RGB integer.
				color = new Color(Integer.parseInt(connect.colors.get(i-1)));
				g.setColor(color);
				name = connect.names.get(i-1);
			} else g.setColor(Color.black);
			
			int x = (int)(450 * Math.cos(i * -angle) + 350);
			int y = (int)(180 * Math.sin(i * -angle) + 325);
			g.fillOval(x, y, 100, 200);
			g.drawString(name, x, y - 50);
			// eyes in the inverse of the player's color
			g.setColor(new Color(255 - color.getRed(), 255 - color.getGreen(), 255 - color.getBlue()));
			g.fillOval(x + (43 - 6), y + (82 - 42), 8, 8);
			g.fillOval(x + (110 - 50), y + (82 - 42), 8, 8);
			g.setColor(Color.black);
			// An opponent is shown holding 7 cards until a count for them arrives.
			int numCards = 7;
			if(connect.numCards.size() >= i) numCards = connect.numCards.get(i-1);
			int point1X = 0, point1Y = 0, point2X = 0, point2Y = 0, point3X = 0, point3Y = 0;
			int startPointX = x + 50, startPointY = y + 90;
			// Each card is a quadrilateral leaning out from the hand point. Its angle starts at
			// 7π/8 + π/n and steps by π/n, so n cards fan over half a turn.
			double cardAngle = 7*Math.PI/8;
			double increment = Math.PI / numCards;
			for(int k = 0; k < numCards; k++) {
				point1X = (int)(startPointX + 24 * Math.cos(cardAngle + increment));
				point1Y = (int)(startPointY + 24 * Math.sin(cardAngle + increment));
				point2X = (int)(point1X + 18 * Math.cos(cardAngle + increment + Math.PI/2));
				point2Y = (int)(point1Y + 18 * Math.sin(cardAngle + increment + Math.PI/2));
				point3X = (int)(point2X + 24 * Math.cos(cardAngle + increment + Math.PI));
				point3Y = (int)(point2Y + 24 * Math.sin(cardAngle + increment + Math.PI));
				int[] cardPointsX = {startPointX, point1X, point2X, point3X};
				int[] cardPointsY = {startPointY, point1Y, point2Y, point3Y};
				
				g.setColor(Color.red);
				g.drawPolygon(cardPointsX, cardPointsY, 4);
				g.setColor(Color.black);
				g.fillPolygon(cardPointsX, cardPointsY, 4);
				increment += Math.PI / numCards;
			}
		}
		
		g.setColor(new Color(150, 100, 40));
		g.fillOval(0, 250, 800, 250);
		// Cards step 70 px apart; the step shrinks by 5 until the row fits from x=0. Example, 14
		// cards: 70→-90, 65→-48, 60→-20, 55→22 (cardMove/2 truncates 55 to 27).
		int cardMove = 70;
		int handSize = connect.hand.size();
		int leftSide = 400 - (cardMove/2)*handSize;
		while(leftSide < 0) {
			cardMove -= 5;
			leftSide = 400 - (cardMove/2)*handSize;
		}
		for(int i = 0; i < connect.hand.size(); i++) {
			Card card = connect.hand.get(i);
			g.setColor(card.color);
			g.fillRect(leftSide + i * (cardMove), 420, 60, 80);
			if(card.color == Color.black) {
				g.setColor(Color.white);
				g.drawRect(leftSide + i * (cardMove), 420, 60, 80);
			} else {
				g.setColor(Color.black);
				g.drawRect(leftSide + i * (cardMove), 420, 60, 80);
			}
			g.drawString(card.number, leftSide + i * (cardMove), 420 + 10);
		}
		
		if(topCard != null) {
			
			g.setColor(topCard.color);
			// The deck image sits left of the top card, which is a rectangle in its colour with
			// its text drawn on it.
			g.drawImage(deck, 270, 300, this);
			g.fillRect(350, 300, 60, 80);
			
			if(topCard.color == Color.black) g.setColor(Color.white);
			else g.setColor(Color.black);
			g.drawString(topCard.number, 350, 300 + 10);
		}
		
		g.setFont(new Font("SansSerif", Font.ITALIC, 30));
		g.setColor(new Color(200, 200, 200));
		// connect.turn is shown as-is at the top right.
		g.drawString(connect.turn + "'s turn", 500, 30);
	}
	
	/**
	 * Enables every button that matches the top card's colour or text, or the chosen wildColor
	 * when the top card is black; disabled buttons that match nothing stay disabled.
	 */
	public void checkButtons(JPanel buttonPanel) {
		for(Component comp : buttonPanel.getComponents()) {
			if(comp instanceof JRadioButton) {
				Color color = comp.getBackground();
				if(color == topCard.color || 
						topCard.color == Color.black && color == connect.wildColor || 
						((JRadioButton)comp).getText().equals(topCard.number)) {
					comp.setEnabled(true);
				}
			}
		}
	}
}
