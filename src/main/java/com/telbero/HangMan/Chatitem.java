/*
 * Pairs a boolean flag with a text, and toString returns that text, so a list adapter shows just
 * the description.
 */
package com.telbero.HangMan;

public class Chatitem {
	
	public boolean ingresso;
	public String description;
	
	public Chatitem()
	{
		ingresso = false;
		description = null;
	}
	
	public Chatitem(boolean ingresso, String description)
	{
		super();
		this.ingresso = ingresso;
		this.description = description;
	}
	

	@Override
	public String toString() {
		return description;
	}

}
