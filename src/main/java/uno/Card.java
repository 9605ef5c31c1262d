/*
 * Turns a card code into a color and a label: a leading r means red, otherwise the first of g, b
 * or y found picks the color, else black.
 */
package uno;

import java.awt.Color;

public class Card {

	String number;
	Color color;
	int x;
	String code;
	
	public Card(String card){
		code = card;
		if(card.substring(0, 1).equals("r")){
			color = Color.red;
			number = card.substring(1);
		}else if(card.contains("g")){
			color = Color.green;
			// For g5 the split gives an empty part and then 5, so number is 5.
			number = card.split("g")[1];
		}else if(card.contains("b")){
			color = Color.blue;
			number = card.split("b")[1];
		}else if(card.contains("y")){
			color = Color.yellow;
			number = card.split("y")[1];
		}else{
			color = Color.black;
			number = card;
			if(number.equals("DUYCP")) number = "Draw Until";
		}
	}

}
