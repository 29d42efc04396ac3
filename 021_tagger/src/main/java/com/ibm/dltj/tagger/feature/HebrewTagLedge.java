package com.ibm.dltj.tagger.feature;

/**
 * The Hebrew inflection attributes as the tables pack them in one short: person in the hundreds,
 * number in the tens and gender in the units digit (InflectionTableHe.InflectionsInfo).
 */
public class HebrewTagLedge {

	public enum InflectionType {
		Gender(1), Number(10), Person(100);

		private final int digit;

		InflectionType(int digit) {
			this.digit = digit;
		}

		/** This attribute's digit of a packed value; 0 is unspecified. */
		public int of(short attributes) {
			return attributes / digit % 10;
		}

		/**
		 * Two words agree when their gender and number agree: equal, one of them unspecified (0),
		 * or one the either-or value that covers the other (gender 3 masculine or feminine; number 4
		 * singular or plural, 5 dual or plural).
		 */
		public static boolean checkAgreement(short first, short second) {
			return Gender.agrees(first, second) && Number.agrees(first, second);
		}

		private boolean agrees(short first, short second) {
			int a = of(first), b = of(second);
			return a == b || a == 0 || b == 0 || covers(a, b) || covers(b, a);
		}

		private boolean covers(int either, int value) {
			if (this == Gender) {
				return either == 3 && (value == 1 || value == 2);
			}
			return (either == 4 && (value == 1 || value == 3)) || (either == 5 && (value == 2 || value == 3));
		}
	}
}
