/*
 * One server thread per client. The constructor sends the player count and number, then blocks
 * until the client sends its name and color. run then reads each line: uno sets a flag,
 * removeCount lowers the card count, and any other line is added to inputs.
 */
package uno;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;

public class UnoClientHandler extends Thread {

	Socket s;
	PrintWriter out;
	BufferedReader in;
	String name;
	String color;
	int cards = 7;
	boolean hasClickedUno;
	ArrayList<String> inputs;
	boolean hasWon;
	boolean swapping;

	public UnoClientHandler(Socket socket, int numPlayers, int playerNumber) throws IOException {
		s = socket;
		out = new PrintWriter(s.getOutputStream());
		in = new BufferedReader(new InputStreamReader(s.getInputStream()));
		//send the game info
		out.println(numPlayers);
		out.println(playerNumber);
		out.flush();
		//get the player info
		name = in.readLine();
		color = in.readLine();
		inputs = new ArrayList<String>();
	}

	public void run() {
		while (true) {
			try {
				String input = in.readLine();
				// A null line means the client disconnected, so the thread ends.
				if (input == null) return;
				if (input.equals("uno")) {
					hasClickedUno = true;
				} else if(input.contains("removeCount")){
					// The number starts after the 11 letters of removeCount, so "removeCount3"
					// takes 3 off cards.
					int removeCount = Integer.valueOf(input.substring(11));
					cards -= removeCount;
				} else
				inputs.add(input);
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
		}
	}
	
	public void sendTop(String t){
		out.println("top"+t);
		out.flush();
	}

}
