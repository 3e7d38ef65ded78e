/*
 * Pairs a hue's id with its value; getEmpty yields 0 and 0, and a value of 0 means no tint.
 */
package dg.widgets.beautifulclock;

public class Hue {
	public final int id;
	public final int value;
		
	public Hue(int id, int value) {
		this.id = id;
		this.value = value;
	}
	
	public static Hue getEmpty() {
		return new Hue(0, 0);
	}
}
