/*
 * Simplifies pairs of decomposition atoms into one atom for logical and (intersect) and or
 * (merge), and builds the contains, difference and implies tests on top of those two. A static
 * table, filled once in the static initializer, maps an ordered pair of atom type codes to a
 * Combiner. intersect and merge first settle the equal and complementary cases, then look the pair
 * up in both orders. When the atom that comes first for the key is negated, the call goes through
 * De Morgan's law, so combiners are handed a plain first atom and only deal with negation on the
 * second. A null result means the pair has no single-atom form.
 */
package com.ibm.dltj.decomposition;

import com.ibm.dltj.util.Utils.HashableIntPair;

import java.util.HashMap;
import java.util.Map;

/**
 * Companion to DecompositionAtom as a way to calculate merges and intersections of DecompositionAtom
 * objects.  Combiners are looked up by the pair of atom types, and boolean negation is handled
 * through Demorgan's theorem.
 */
public class DecompositionAtomCombiner {
	
    static String getCopyright() {
		  return "\n\n"
		  + "(C) Copyright Example Vendor 2003, 2010.\n\n"; }

	/**
	 * The a argument is the atom whose type is first in the key. Both methods return a combined
	 * atom, the True or False constant, or null when no single atom expresses the result.
	 */
	private interface Combiner {
		DecompositionAtom merge(DecompositionAtomBase a, DecompositionAtomBase b);
		DecompositionAtom intersect(DecompositionAtomBase a, DecompositionAtomBase b);
	}
	
	/**
	 * Keyed by (first type, second type), so order matters. A pair registered only one way is
	 * still found by the reversed lookup in intersect and merge. This class only reads the map
	 * after the static initializer fills it.
	 */
	static Map<HashableIntPair, Combiner> combiners = new HashMap<HashableIntPair, Combiner>();
	
	static {
		Combiner trueCombiner = new TrueCombiner();
		// Every pair whose first type is 0 and whose second type is 0 to 127 shares one
		// TrueCombiner. Second types of 128 and above get no entry here.
		for (int i = 0; i < 128; ++i) {
			combiners.put(new HashableIntPair(0, i), trueCombiner);
		}
		
		Combiner matchToMatch = new MatchMatchCombiner();
		combiners.put(new HashableIntPair(1, 1), matchToMatch);
		combiners.put(new HashableIntPair(2, 2), matchToMatch);
		
		//Match with start/end constraints
		Combiner matchToEndsIn = new MatchEndsInCombiner();
		// Types 1 and 5 share one combiner against type 3, which DecompositionAtomEndsIn reports
		// as its type.
		combiners.put(new HashableIntPair(1, 3), matchToEndsIn);
		combiners.put(new HashableIntPair(5, 3), matchToEndsIn);
		
		Combiner startsWithCombiner = new MatchStartsWithCombiner();
		combiners.put(new HashableIntPair(1, 4), startsWithCombiner);
		combiners.put(new HashableIntPair(6, 4), startsWithCombiner);
		
		
		Combiner matchEndingToMatch = new MatchEndingCombiner();
		combiners.put(new HashableIntPair(1, 5), matchEndingToMatch);
		
		Combiner matchBeginningToMatch = new MatchBeginningCombiner();
		combiners.put(new HashableIntPair(1, 6), matchBeginningToMatch);
	
		//start/end constraints
		Combiner startsToStarts = new StartsStartsCombiner();
		combiners.put(new HashableIntPair(4, 4), startsToStarts);
		
		Combiner endsToEnds = new EndsEndsCombiner();
		combiners.put(new HashableIntPair(3, 3), endsToEnds);
		
		combiners.put(new HashableIntPair(5, 5), new EndingEndingCombiner());
		combiners.put(new HashableIntPair(6, 6), new BeginningBeginningCombiner());
		
		//code and bitmask constraints
		combiners.put(new HashableIntPair(7, 7), new CodeCodeCombiner());
		combiners.put(new HashableIntPair(67, 67), new CaseCombiner());
		combiners.put(new HashableIntPair(64, 64), new BofaCombiner());
		combiners.put(new HashableIntPair(65, 65), new GramCombiner());
		combiners.put(new HashableIntPair(68, 68), new PosCombiner());

		//"is" binary options
		combiners.put(new HashableIntPair(66, 66), new IsCombiner());
		
	}
			
	/**
	 * Keeps the characters of s1 that are in s2, or that are not in s2
	 * when negate is set.
	 */
	static StringBuilder intersectStrings(String s1, String s2, boolean negate) {
		// Keeps s1's order and any repeats within s1. Example: s1 "abc" with s2 "bd" gives "b", or
		// "ac" when negate is set.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s1.length(); ++i) {
			if ((s2.indexOf(s1.charAt(i)) >= 0) ^ negate) {
				sb.append(s1.charAt(i));
			}
		}
		return sb;
	}
	
	/**
	 * Appends the characters of s2 that are missing from s1 to s1,
	 * giving the union of both.
	 */
	static StringBuilder mergeStrings(String s1, String s2) {
		// Example: s1 "abc" with s2 "bd" gives "abcd". Each character of s2 is checked only
		// against s1, so a character that appears twice in s2 and is absent from s1 is appended
		// twice.
		StringBuilder sb = new StringBuilder(s1);
		for (int i = 0; i < s2.length(); ++i) {
			if (s1.indexOf(s2.charAt(i)) < 0) { //append only if s1 doesn't have it already.		
				sb.append(s2.charAt(i));
			}
		}
		return sb;
	}

	/**
	 * Constructs and returns the "intersection" object.   The resulting
	 * object will be true if both are true, false if either are false.
	 * 
	 * @return an object representing the two if valid.
	 */
	public static DecompositionAtom intersect(DecompositionAtom a, DecompositionAtom b) {
		// Both shortcuts run before any type check, so they also handle atoms that are not
		// DecompositionAtomBase. An atom and its exact negation never hold together, so that case
		// gives the shared False constant.
		if (a.equals(b)) return a;
		if (a.negate().equals(b)) return DecompositionAtom.False;
		if ((b instanceof DecompositionAtomBase) && (a instanceof DecompositionAtomBase)) {
			DecompositionAtomBase b2 = (DecompositionAtomBase) b;
			DecompositionAtomBase a2 = (DecompositionAtomBase) a;
			HashableIntPair key = new HashableIntPair(a2.getType(), b2.getType());
			
			// When (a, b) is registered and a is negated, De Morgan's law turns the call into a
			// merge of both negations, so the combiner sees a plain first atom.
			Combiner comb = combiners.get(key);
			if (comb != null) {
				if (a2.negated) {
					return intersectByDemorgan(comb, a2, b2);
				} else {
					return comb.intersect(a2, b2); // the simple case.
				}
			} else { 
				//try the reversed type pair
				key = new HashableIntPair(b2.getType(), a2.getType());
				Combiner comb2 = combiners.get(key);
				if (comb2 != null) {
					if (b2.negated) {
						return intersectByDemorgan(comb2, b2, a2);
					} else {
						return comb2.intersect(b2, a2);
					}
				} else {
					// No combiner exists for this type pair in either order. contains and implies
					// then answer false.
					return null;
				}
			}
		} else {
			return null;
		}
	}
	
	/**
	 * Constructs and returns the "union" object.   The resulting
	 * object will be true if either are true, false if both are false.
	 * 
	 * @return an object representing the two if valid.
	 */
	public static DecompositionAtom merge(DecompositionAtom a, DecompositionAtom b) {
		if (a.equals(b)) return a;
		// An atom or its negation always holds, so the union is the shared True constant.
		if (a.negate().equals(b)) return DecompositionAtom.True;
		
		if ((b instanceof DecompositionAtomBase) && (a instanceof DecompositionAtomBase)) {
			DecompositionAtomBase b2 = (DecompositionAtomBase) b;
			DecompositionAtomBase a2 = (DecompositionAtomBase) a;
			HashableIntPair key = new HashableIntPair(a2.getType(), b2.getType());
			
			
			// Same dispatch as intersect: the direct key first, then the reversed key with the
			// arguments swapped, using De Morgan's law whenever the first atom is negated.
			Combiner comb = combiners.get(key);
			if (comb != null) {
				if (a2.negated) {
					return mergeByDemorgan(comb, a2, b2);
				} else {
					return comb.merge(a2, b2); // the simple case.
				}
			} else { 
				//try the reversed type pair
				key = new HashableIntPair(b2.getType(), a2.getType());
				Combiner comb2 = combiners.get(key);
				if (comb2 != null) {
					if (b2.negated) {
						return mergeByDemorgan(comb2, b2, a2);
					} else {
						return comb2.merge(b2, a2);
					}
				} else {
					return null;
				}
			}
		} else {
			return null;
		}
	}
	
	
	/**
	 * Merges the two decomps using Demorgan's theorem:
	 * <pre>
	 * (not a) merge (not b) = not (a intersect b)
	 * </pre>
	 * 
	 */
	static DecompositionAtom mergeByDemorgan(Combiner comb, DecompositionAtomBase a, DecompositionAtomBase b) {
		
		// The casts throw ClassCastException if negate returns something other than a
		// DecompositionAtomBase. A null inner result is passed on so the caller still sees that
		// the pair could not be combined.
		DecompositionAtom ret = comb.intersect((DecompositionAtomBase) a.negate(), (DecompositionAtomBase) b.negate());
		if (ret == null) return null;
		return ret.negate();
		
	}
	/**
	 * Intersects the two decomps using Demorgan's theorem:
	 * <pre>
	 * (not a) intersect (not b) = not (a merge b)
	 * </pre>
	 * 
	 */
	static DecompositionAtom intersectByDemorgan(Combiner comb, DecompositionAtomBase a, DecompositionAtomBase b) {
		
		// Mirror of mergeByDemorgan. The merge of the two plain negations is negated back, and
		// null stays null.
		DecompositionAtom ret = comb.merge((DecompositionAtomBase) a.negate(), (DecompositionAtomBase) b.negate());
		if (ret == null) return null;
		return ret.negate();
		
	}
	
	/**
	 * Convenience method that returns true if a contains b, i.e., a will be true everywhere
	 * that b is true and potentially in some cases where b is false.
	 * 
	 * Equivalent to <pre>a.equals(merge(a, b))</pre>
	 */
	public static boolean contains(DecompositionAtom a, DecompositionAtom b) {
		// merge returns a itself when b adds nothing to it. A null merge makes this false, because
		// equals on null is false by contract.
		return a.equals(merge(a, b));
	}
	
	
	/**
	 * Returns a difference of A and B -- represents everywhere
	 * that A is true and B is false.
	 */
	public static DecompositionAtom difference(DecompositionAtom a, DecompositionAtom b) {
		//a-b = a intersect not(b)  
		return intersect(a, b.negate());
	}
	
	/**
	 * Returns true if a implies b.  For every situation where a is true, b is also true.
	 */
	public static boolean implies(DecompositionAtom a, DecompositionAtom b) {
		
		// Identity comparison with the shared False constant. A null difference, meaning the pair
		// could not be combined, gives false.
		return (difference(a, b) == DecompositionAtom.False);
	}
	
	/**
	 * Combiner for pairs whose first atom is always true.
	 */
	static class TrueCombiner  implements Combiner {
		/**
		 * Behaves as if the first atom held everywhere: the intersection is just b, and the merge
		 * is True.
		 */
		public DecompositionAtom intersect(DecompositionAtomBase a,
				DecompositionAtomBase b) {
			return b;
		}
		public DecompositionAtom merge(DecompositionAtomBase a,
				DecompositionAtomBase b) {
			//True merge b
			return DecompositionAtom.True;
		}
	}
	
	/**
	 * when our comb is MatchMatch, we may have the same value or we may be True,
	 * False, or Unknown.
	 */
	static class MatchMatchCombiner  implements Combiner {


		/**
		 * a is kept when b agrees with it: b plain with the same string, or b negated with a
		 * different string. Example: a "x" with ~"y" gives a, while a "x" with "y" gives False.
		 */
		public DecompositionAtom intersect(DecompositionAtomBase a,
				DecompositionAtomBase b) {
			DecompositionAtomString a2 = (DecompositionAtomString) a;
			DecompositionAtomString b2 = (DecompositionAtomString) b;
			return (b2.negated ^ a2.toMatch.equals(b2.toMatch)) ? a : DecompositionAtom.False;
		}

		/**
		 * Only equal strings combine: a or ~a is True, and a or a is a. Different strings give
		 * null, since one atom of this kind holds one string.
		 */
		public DecompositionAtom merge(DecompositionAtomBase a, DecompositionAtomBase b) {
			DecompositionAtomString a2 = (DecompositionAtomString) a;
			DecompositionAtomString b2 = (DecompositionAtomString) b;
			if (a2.toMatch.equals(b2.toMatch)) {
				return b2.negated ? DecompositionAtom.True : a;
			} else 
				return null;
		}
		
	}
	
	static class MatchEndsInCombiner implements Combiner {

		public DecompositionAtom intersect(DecompositionAtomBase a,
				DecompositionAtomBase b) {
					DecompositionAtomString a2 = (DecompositionAtomString) a;
					DecompositionAtomString b2 = (DecompositionAtomString) b;
					// a's string must be non-empty, because its last character is looked up in b's
					// set. Example: a "cat" with b ends_in("st") finds 't', so a is returned; with
					// b negated the result is False.
					return (b2.toMatch.indexOf(a2.toMatch.charAt(a2.toMatch.length()-1)) >= 0) ^ b2.negated ? a : DecompositionAtom.False;
			
		}

		public DecompositionAtom merge(DecompositionAtomBase a,
				DecompositionAtomBase b) {
					DecompositionAtomString a2 = (DecompositionAtomString) a;
					DecompositionAtomString b2 = (DecompositionAtomString) b;
					// When a's last character satisfies b, b already covers every case of a, so
					// the union is b; otherwise the result is null.
					return (b2.toMatch.indexOf(a2.toMatch.charAt(a2.toMatch.length()-1)) >= 0) ^ b2.negated ? b : null;
		}
		
	}
	
	static class MatchStartsWithCombiner implements Combiner {
		public DecompositionAtom intersect(DecompositionAtomBase a,
				DecompositionAtomBase b) {
			DecompositionAtomString a2 = (DecompositionAtomString) a;
			DecompositionAtomString b2 = (DecompositionAtomString) b;
			// Same test as the ends-in case, but on a's first character, which must exist.
			return (b2.toMatch.indexOf(a2.toMatch.charAt(0)) >= 0) ^ b2.negated ? a : DecompositionAtom.False;
		}

		public DecompositionAtom merge(DecompositionAtomBase a,
				DecompositionAtomBase b) {
			DecompositionAtomString a2 = (DecompositionAtomString) a;
			DecompositionAtomString b2 = (DecompositionAtomString) b;
			return (b2.toMatch.indexOf(a2.toMatch.charAt(0)) >= 0) ^ b2.negated ? b : null;
		}
		
	}

	static class MatchEndingCombiner implements Combiner {

		public DecompositionAtom intersect(DecompositionAtomBase a,
				DecompositionAtomBase b) {
			DecompositionAtomString a2 = (DecompositionAtomString) a;
			DecompositionAtomString b2 = (DecompositionAtomString) b;
			// a is kept when its string ends with b's string, or does not when b is negated.
			// Example: a "walking" with b "ing" gives a.
			return (a2.toMatch.endsWith(b2.toMatch)) ^ b2.negated ? a : DecompositionAtom.False;
		}

		public DecompositionAtom merge(DecompositionAtomBase a,
				DecompositionAtomBase b) {
			DecompositionAtomString a2 = (DecompositionAtomString) a;
			DecompositionAtomString b2 = (DecompositionAtomString) b;
			// The union is b when a's string ends with b's string, and null otherwise.
			return (a2.toMatch.endsWith(b2.toMatch)) ^ b2.negated ? b : null;
		}
		
	}
	
	static class MatchBeginningCombiner implements Combiner {

		public DecompositionAtom intersect(DecompositionAtomBase a,
										   DecompositionAtomBase b) {
			DecompositionAtomString a2 = (DecompositionAtomString) a;
			DecompositionAtomString b2 = (DecompositionAtomString) b;
			// Prefix version of the ending test: a's string must start with b's string.
			return (a2.toMatch.startsWith(b2.toMatch)) ^ b2.negated ? a : DecompositionAtom.False;
			
		}

		public DecompositionAtom merge(DecompositionAtomBase a,
									   DecompositionAtomBase b) {
			DecompositionAtomString a2 = (DecompositionAtomString) a;
			DecompositionAtomString b2 = (DecompositionAtomString) b;
			return (a2.toMatch.startsWith(b2.toMatch)) ^ b2.negated ? b : null;
			
		}
		
	}
	
	static class BeginningBeginningCombiner implements Combiner {

		public DecompositionAtom intersect(DecompositionAtomBase a,
										   DecompositionAtomBase b) {
			DecompositionAtomString a2 = (DecompositionAtomString) a;
			DecompositionAtomString b2 = (DecompositionAtomString) b;
			// With a shorter a and a negated b: if b's string extends a's, part of a lies outside
			// b and the result is null; otherwise a already excludes b, so a is returned.
			if (a2.toMatch.length() < b2.toMatch.length()) {
				if (b2.negated) return b2.toMatch.startsWith(a2.toMatch) ? null : a;
				// Otherwise the strings are swapped so that a2 holds the longer one. Example: a
				// "un" with b "unre", both plain, returns the "unre" atom, since it implies the
				// other.
				DecompositionAtomString temp = a2;
				a2 = b2;
				b2 = temp;
			}
			
			//compare the longer string against the shorter one
			return (a2.toMatch.startsWith(b2.toMatch)) ^ b2.negated ? a2 : DecompositionAtom.False;
			
		}

		public DecompositionAtom merge(DecompositionAtomBase a,
									   DecompositionAtomBase b) {
			DecompositionAtomString a2 = (DecompositionAtomString) a;
			DecompositionAtomString b2 = (DecompositionAtomString) b;
			if (a2.toMatch.length() < b2.toMatch.length()) {
				// With a shorter a and a negated b: if b's string extends a's, every input
				// satisfies one of them, so the result is True. Example: "un" with ~"unre" gives
				// True; otherwise a implies b and the union is b.
				if (b2.negated) return b2.toMatch.startsWith(a2.toMatch) ? DecompositionAtom.True : b;
				// After the swap b2 is the shorter string. Prefixes where one extends the other
				// unite to the shorter one, so "un" or "unre" gives "un", and unrelated prefixes
				// give null.
				DecompositionAtomString temp = a2;
				a2 = b2;
				b2 = temp;
			}
			
			//compare the longer string against the shorter one
			return (a2.toMatch.startsWith(b2.toMatch)) ^ b2.negated ? b2 : null;
			
		}
		
	}
	
	
	static class EndingEndingCombiner implements Combiner {

		public DecompositionAtom intersect(DecompositionAtomBase a,
				DecompositionAtomBase b) {
			DecompositionAtomString a2 = (DecompositionAtomString) a;
			DecompositionAtomString b2 = (DecompositionAtomString) b;
			// Suffix mirror of BeginningBeginningCombiner. Example: a "ing" with plain b "ring"
			// returns the "ring" atom.
			if (a2.toMatch.length() < b2.toMatch.length()) {
				if (b2.negated) return b2.toMatch.endsWith(a2.toMatch) ? null : a;
				DecompositionAtomString temp = a2;
				a2 = b2;
				b2 = temp;
			}
			
			//compare the longer string against the shorter one
			return ((a2.toMatch.endsWith(b2.toMatch)) ^ b2.negated) ? a2 : DecompositionAtom.False;
			
		}

		public DecompositionAtom merge(DecompositionAtomBase a,
				DecompositionAtomBase b) {
			DecompositionAtomString a2 = (DecompositionAtomString) a;
			DecompositionAtomString b2 = (DecompositionAtomString) b;
			if (a2.toMatch.length() < b2.toMatch.length()) {
				// Example: a "ing" with b ~"ring" is True, because every string ending in "ring"
				// also ends in "ing".
				if (b2.negated) return b2.toMatch.endsWith(a2.toMatch) ? DecompositionAtom.True : b;
				DecompositionAtomString temp = a2;
				a2 = b2;
				b2 = temp;
			}
			
			//compare the longer string against the shorter one
			return ((a2.toMatch.endsWith(b2.toMatch)) ^ b2.negated) ? b2 : null;
			
		}
		
	}
	
	static class EndsEndsCombiner implements Combiner {

		public DecompositionAtom intersect(DecompositionAtomBase a,
				DecompositionAtomBase b) {
			DecompositionAtomString a2 = (DecompositionAtomString) a;
			DecompositionAtomString b2 = (DecompositionAtomString) b;
	
			// Example: a "aeiou" with b "ae" keeps "ae" as a new ends-in atom, and with b ~"ae" it
			// keeps "iou". Keeping all of a returns a itself, and keeping none returns False.
			StringBuilder sb = intersectStrings(a2.toMatch, b2.toMatch, b2.negated);
			if (sb.length() == 0) return DecompositionAtom.False;
			if (sb.length() == a2.toMatch.length()) return a;
			return new DecompositionAtomEndsIn(sb.toString(), false);
		}

		public DecompositionAtom merge(DecompositionAtomBase a,
				DecompositionAtomBase b) {
			DecompositionAtomString a2 = (DecompositionAtomString) a;
			DecompositionAtomString b2 = (DecompositionAtomString) b;
			// A negated b is swapped to the front and handled by De Morgan's law. Example: a "ae"
			// or ~"aei" becomes not(intersect("aei", ~"ae")), which is not "i", giving
			// ~ends_in(i).
			if (b2.negated) {
				
				return mergeByDemorgan(this, b, a);
			}
			
			// Plain sets: the characters of b that a lacks are appended. If there are none, a is
			// returned unchanged.
			StringBuilder sb = mergeStrings(a2.toMatch, b2.toMatch);
			if (sb.length() == a2.toMatch.length()) return a;
			return new DecompositionAtomEndsIn(sb.toString(), false);
		}
		
	}
	
	static class StartsStartsCombiner implements Combiner {


		public DecompositionAtom intersect(DecompositionAtomBase a,
				DecompositionAtomBase b) {

			DecompositionAtomString a2 = (DecompositionAtomString) a;
			DecompositionAtomString b2 = (DecompositionAtomString) b;

			// Same character-set arithmetic as EndsEndsCombiner, but the new atom is a
			// DecompositionAtomStartsWith.
			StringBuilder sb = intersectStrings(a2.toMatch, b2.toMatch, b2.negated);
			if (sb.length() == 0) return DecompositionAtom.False;
			if (sb.length() == a2.toMatch.length()) return a;
			return new DecompositionAtomStartsWith(sb.toString(), false);

		}

		public DecompositionAtom merge(DecompositionAtomBase a,
				DecompositionAtomBase b) {

			DecompositionAtomString a2 = (DecompositionAtomString) a;
			DecompositionAtomString b2 = (DecompositionAtomString) b;

			if (b2.negated) {
				return mergeByDemorgan(this, b, a);	
			}
			StringBuilder sb = mergeStrings(a2.toMatch, b2.toMatch);
			if (sb.length() == a2.toMatch.length()) return a;
			return new DecompositionAtomStartsWith(sb.toString(), false);


		}
		
	}
	
	
	/**
	 * Combines two constraint code atoms.
	 */
	static class CodeCodeCombiner implements Combiner {

		public DecompositionAtom intersect(DecompositionAtomBase a,
				DecompositionAtomBase b) {
					DecompositionAtomString a2 = (DecompositionAtomString) a;
					DecompositionAtomString b2 = (DecompositionAtomString) b;
					// DecompositionAtomConstraintCode.test accepts any gloss that has a code when
					// the set is empty. So a plain empty a adds nothing, and the result is b when
					// b is plain and null when b is negated.
					if (a2.toMatch.length() == 0)
						return b2.negated ? null : b;
					// A plain empty b accepts every coded gloss, so a is kept. A negated empty b
					// fails on every gloss with a code, which a needs, so the intersection is
					// False.
					if (b2.toMatch.length() == 0)
						return b2.negated ? DecompositionAtom.False : a;
	
					//the resulting constraint must match both the first input
					//AND the second
					StringBuilder sb = intersectStrings(a2.toMatch, b2.toMatch, b2.negated);
					if (sb.length() == 0) return DecompositionAtom.False;
					if (sb.length() == a2.toMatch.length()) return a;
					return new DecompositionAtomConstraintCode(sb.toString(), false);
		}


		public DecompositionAtom merge(DecompositionAtomBase a,
				DecompositionAtomBase b) {
					DecompositionAtomString a2 = (DecompositionAtomString) a;
					DecompositionAtomString b2 = (DecompositionAtomString) b;
					// A plain empty a covers every coded gloss, and a negated b covers the rest,
					// so together they give True. With a plain b the union is a.
					if (a2.toMatch.length() == 0)
						return b2.negated ? DecompositionAtom.True : a;
					// A plain empty b covers every gloss that a accepts, so the result is b. A
					// negated empty b gives null.
					if (b2.toMatch.length() == 0)
						return b2.negated ? null : b;
					if (b2.negated) {
						return mergeByDemorgan(this, b, a);
					}
					// The length is read before merging so that an unchanged result can return a.
					int length = a2.toMatch.length();
					StringBuilder sb = mergeStrings(a2.toMatch, b2.toMatch);
					if (sb.length() == length) return a;
					return new DecompositionAtomConstraintCode(sb.toString(), false);			
		}
		
		
	}
	

	static abstract class MaskCombiner implements Combiner {

		/**
		 * Builds a plain atom of the subclass's own kind for a computed mask.
		 */
		abstract DecompositionAtom createNew(int mask);
		public DecompositionAtom intersect(DecompositionAtomBase a,
				DecompositionAtomBase b) {
					DecompositionAtomInteger a2 = (DecompositionAtomInteger) a;
					DecompositionAtomInteger b2 = (DecompositionAtomInteger) b;
					
					// A negated b keeps a's bits outside b. Example: a 0b0110 with b ~0b0010 gives
					// a new atom for 0b0100. No bits left gives False, and b having bits that a
					// lacks gives null.
					if ( b2.negated) {
						int intRet = (a2.value & (~b2.value));
						if (intRet == 0) return DecompositionAtom.False;
						if ((b2.value & (~a2.value)) != 0) return null; //can't do it right.

						return createNew(intRet);
					}
					
					// A plain b returns b when the AND equals b's mask, returns a when it equals
					// a's mask, and returns null on partial overlap. Example: a 0b0110 with b
					// 0b0010 gives b.
					int retVal = a2.value & b2.value;
					if (retVal == b2.value) return b;
					if (retVal == a2.value) return a;
					return null;
					
					
		}

		public DecompositionAtom merge(DecompositionAtomBase a,
				DecompositionAtomBase b) {
					// Checked before the casts. De Morgan's law swaps the arguments, so the
					// negated b becomes a plain first atom.
					if (b.negated) {
						return mergeByDemorgan(this, b, a);	
					}
					
					DecompositionAtomInteger a2 = (DecompositionAtomInteger) a;
					DecompositionAtomInteger b2 = (DecompositionAtomInteger) b;
					// Union by OR, returning a if b adds no bits. Example: a 0b0100 with b 0b0011
					// gives a new atom for 0b0111.
					int retVal = a2.value | b2.value;
					if (retVal == a2.value) return a;
					return createNew(retVal);
					
		}

	}
	
	/**
	 * Uses the mask arithmetic inherited from MaskCombiner and builds its results as
	 * DecompositionAtomBofa.
	 */
	static class BofaCombiner extends MaskCombiner {
		public DecompositionAtom createNew(int newMask) {
			return new DecompositionAtomBofa(newMask, false);
		}
	}
	
	static class CaseCombiner extends MaskCombiner {
		public DecompositionAtom createNew(int newMask) {
			return new DecompositionAtomCase(newMask, false);
		}
	}
	
	static class GramCombiner extends MaskCombiner {
		public DecompositionAtom createNew(int newMask) {
			return new DecompositionAtomGrammar(newMask, false);
		}
	}
	
	static class PosCombiner extends MaskCombiner {
		public DecompositionAtom createNew(int newMask) {
			return new DecompositionAtomPos(newMask, false);
		}
		
		/**
		 * Unlike MaskCombiner, a negated b becomes its complement mask, with all 32 bits flipped,
		 * and is then treated like a plain mask. Partial overlaps give a new atom instead of null.
		 * Example: a 0b1100 with b ~0b0100 yields 0b1000.
		 */
		public DecompositionAtom intersect(DecompositionAtomBase a,
				DecompositionAtomBase b) {
					DecompositionAtomInteger a2 = (DecompositionAtomInteger) a;
					DecompositionAtomInteger b2 = (DecompositionAtomInteger) b;
					
					int bval;
					if ( b2.negated) {
						bval = b2.value ^ 0xffffffff; //not.
					} else {
						bval = b2.value;
					}
					int intRet = (a2.value & bval);
					if (intRet == 0) return DecompositionAtom.False;
					// A result equal to bval means all of b's effective mask lies within a, so b
					// is returned, even when b is the negated atom.
					if (intRet == bval) return b;
					if (intRet == a2.value) return a;
					return createNew(intRet);	
					
		}

		public DecompositionAtom merge(DecompositionAtomBase a,
				DecompositionAtomBase b) {
					if (b.negated) {
						return mergeByDemorgan(this, b, a);	
					}
					
					DecompositionAtomInteger a2 = (DecompositionAtomInteger) a;
					DecompositionAtomInteger b2 = (DecompositionAtomInteger) b;
					int retVal = a2.value | b2.value;
					if (retVal == a2.value) return a;
					return createNew(retVal);
					
		}
		
	}
	
	/**
	 * a simple comparison comb
	 */
	static class IsCombiner implements Combiner {

		public DecompositionAtom intersect(DecompositionAtomBase a,
				DecompositionAtomBase b) {
			 DecompositionAtomInteger a2 = (DecompositionAtomInteger) a;
			 DecompositionAtomInteger b2 = (DecompositionAtomInteger) b;
			 
			 // Values above 100 are never combined, so the result is null. Otherwise a is kept
			 // when b agrees with it: a 3 with ~5 gives a, and a 3 with 5 gives False.
			 if ((b2.value > 100) || (a2.value > 100)) return null;
				//okay, we can combine things.		 
				return (b2.negated ^ (b2.value == a2.value)) ? a : DecompositionAtom.False;
		}

		public DecompositionAtom merge(DecompositionAtomBase a,
				DecompositionAtomBase b) {
					
					// A negated b goes through De Morgan's law first, so the comparison below runs
					// with a plain b: equal values give b, and different values give null.
					if (b.negated) {
						return mergeByDemorgan(this, b, a);
					}
					
					 DecompositionAtomInteger a2 = (DecompositionAtomInteger) a;
					 DecompositionAtomInteger b2 = (DecompositionAtomInteger) b;
					 
					 if ((b2.value > 100) || (a2.value > 100)) return null;
					 if (b2.value == a2.value)
						 return b2.negated ? DecompositionAtom.True : b;
					 else return b2.negated ? b : null;
		}
		
	}
	
}
