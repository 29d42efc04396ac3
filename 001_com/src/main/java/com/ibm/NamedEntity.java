/*
 * Entity found at a character offset and length, scored as its base score times a factor.
 */
package com.ibm;

public class NamedEntity extends AbstractEntity {

	public final int Onset;
	public final int Length;
	int factor;

	public NamedEntity(String name, int onset, int length, EntityType type, int init_score) {
		super(name, type, init_score);
		Onset = onset;
		Length = length;
		factor = 1;
	}

	/**
	 * Factors multiply: calls with 2 then 3 make getScore return six times BaseLine.
	 */
	public void modifyScore(int mod) {
		factor *= mod;
	}

	public int getScore() {
		return BaseLine * factor;
	}

	public String toString() {
		return Text + '\t' + Type + '\t' + getScore();
	}
}
