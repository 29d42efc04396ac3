package com.ibm.dltj;

import com.ibm.dltj.gloss.FeatureSetGloss;
import com.ibm.dltj.gloss.JaMorphGloss;
import com.ibm.dltj.gloss.LemmaGloss;
import com.ibm.dltj.gloss.MidGloss;
import com.ibm.dltj.parser.ParsingStream;
import com.ibm.dltj.util.Utils;

import java.text.CharacterIterator;
import java.util.Iterator;

/**
 * Holds back each createStd result so later adjacent ones can be merged into it. Every other event
 * flushes the held construct first, so downstream still sees events in their original order.
 */
final class InflectionParsingStreamJa implements ParsingStream {

	static String getCopyright() {
		return "\n\n(C) Copyright Example Corp. 2003, 2013.\n\n";
	}

	private final ParsingStream stream;
	private CharacterIterator text;
	private final Awaiting awaiting;

	/**
	 * ParsingStream class.
	 * 
	 * @param stream
	 *            the parsing stream to send the constrained parse results to
	 */
	InflectionParsingStreamJa(ParsingStream stream) {
		super();
		this.awaiting = new Awaiting();
		this.stream = stream;
	}

	/*
	 * @see ParsingStream#addToFork()
	 */
	public void addToFork() {
		clearStd();
		stream.addToFork();
	}

	/*
	 * @see ParsingStream#close()
	 */
	public void close() {
		clearStd();
		stream.close();
	}

	/*
	 * @see ParsingStream#closeGroup(int)
	 */
	public void closeGroup(int length) {
		clearStd();
		stream.closeGroup(length);
	}

	/*
	 * @see ParsingStream#createBreakpoint(int, int, int)
	 */
	public void createBreakpoint(int shift, int offset, int brk) {
		clearStd();
		stream.createBreakpoint(shift, offset, brk);
	}

	/*
	 * @see ParsingStream#createPunctuation(int, int, int, int)
	 */
	public void createPunctuation(int shift, int offset, int previous, int punctType) {
		clearStd();
		stream.createPunctuation(shift, offset, previous, punctType);
	}

	/*
	 * @see ParsingStream#createStd(int, int, int,
	 *      com.ibm.dltj.gloss.GlossCollection)
	 */
	public void createStd(int shift, int offset, int previous, GlossCollection collection) {
		// Nothing is forwarded here. The construct waits in awaiting until a refused merge or some
		// other event flushes it.
		storeStd(shift, offset, previous, collection);
	}

	/*
	 * @see ParsingStream#createUnknown(int, int, int, int)
	 */
	public void createUnknown(int shift, int offset, int previous, int unkType) {
		clearStd();
		stream.createUnknown(shift, offset, previous, unkType);
	}

	/*
	 * @see ParsingStream#fork()
	 */
	public void fork() {
		clearStd();
		stream.fork();
	}

	/*
	 * @see ParsingStream#mergeRoutes(int)
	 */
	public void mergeRoutes(int routes) {
		clearStd();
		stream.mergeRoutes(routes);
	}

	/*
	 * @see ParsingStream#reset(UniLexAnalyzer)
	 */
	public void reset(UniLexAnalyzer parse_info) {
		clearStd();
		stream.reset(parse_info);
		// getLemma reads the span from this iterator, so it must be set before the next createStd
		// arrives.
		text = parse_info.getSourceText();
	}

	/*
	 * @see ParsingStream#startGroup(int, int, int)
	 */
	public int startGroup(int shift, int offset, int groupType) {
		clearStd();
		return stream.startGroup(shift, offset, groupType);
	}

	// --------------------------------------------------------------------------

	private void storeStd(int probability, int begin, int end, GlossCollection collection) {
		// Both codes stay 0 when no MidGloss in the collection carries a JaMorphGloss.
		int jkom = 0;
		int jpos = 0;
		JaMorphGloss jmg;
		Iterator git = collection.iterator();
		// take the KOM and POS codes of the first JaMorphGloss found in a MidGloss
		while (git.hasNext()) {
			jmg = null;
			Gloss gloss = (Gloss) git.next();
			if (gloss instanceof MidGloss) {
				MidGloss mg = (MidGloss) gloss;
				jmg = mg.getGloss(JaMorphGloss.class);
			}
			if (jmg != null) {
				// capture KOM and POS codes
				jkom = jmg.getJKOM();
				jpos = jmg.getJPOS();
				break;
			}
		}
		// A refused merge flushes the held construct, then stores this one again. The second store
		// always succeeds: clear() empties gc and zeroes type, so the first-item branch is taken.
		if (! awaiting.store(text, probability, begin, end, collection, jkom, jpos)) {
			clearStd();
			awaiting.store(text, probability, begin, end, collection, jkom, jpos);
		}
	}

	/**
	 * Forwards the held construct, rewritten by settle(), and then resets awaiting. This does
	 * nothing except clear when nothing is held.
	 */
	private void clearStd() {
		// not empty -> unstore stored std construct
		if (!awaiting.isEmpty()) {
			// merge information
			awaiting.settle();
			// now call up next layer
			stream.createStd(awaiting.probability, awaiting.begin, awaiting.end, awaiting.gc);
		}
		awaiting.clear();
	}

	// ----
	/**
	 * JKOM is a number that represents a conjugation of word. The word_stem is
	 * what you will find in a dictionary, and the conjugation_ending is what is
	 * left over. Right now we need to lookup the conjugation chart from the
	 * word stem and the conjugation ending to the dictionary entry or lemma and
	 * report that as the dictionary form of the word.
	 */
	static final ConjugationCharts[] conjugation_charts = {
			new ConjugationCharts(1, null, "\u304F"),
			new ConjugationCharts(2, null, "\u304F"),
			new ConjugationCharts(3, null, "\u3050"),
			new ConjugationCharts(4, null, "\u3059"),
			new ConjugationCharts(5, null, "\u3064"),
			new ConjugationCharts(6, null, "\u306C"),
			new ConjugationCharts(7, null, "\u3076"),
			new ConjugationCharts(8, null, "\u3080"),
			new ConjugationCharts(9, null, "\u308B"),
			new ConjugationCharts(10, null, "\u3046"),
			new ConjugationCharts(11, null, "\u308B"),
			new ConjugationCharts(12, "\u3055", "\u3059\u308B"),
			new ConjugationCharts(12, "\u3057", "\u3059\u308B"),
			new ConjugationCharts(12, null, "\u308B"), 
			new ConjugationCharts(13, null, "\u3059\u308B"),
			new ConjugationCharts(14, null, "\u3059\u308B"),
			new ConjugationCharts(15, null, "\u305A\u308B"),
			new ConjugationCharts(16, "\u304D", "\u304F\u308B"),
			new ConjugationCharts(16, "\u3053", "\u304F\u308B"),
			new ConjugationCharts(16, null, "\u308B"),
			new ConjugationCharts(17, null, "\u3044"),
			new ConjugationCharts(18, null, "\u3060"),
			new ConjugationCharts(35, "\u3055", "\u3059\u308B"),
			new ConjugationCharts(36, "\u305B", "\u3059\u308B"),
			new ConjugationCharts(37, "\u3057", "\u3059\u308B"),
			new ConjugationCharts(38, "\u3059", "\u3059\u308B"),
			new ConjugationCharts(38, "\u305A", "\u305A\u308B"),
			new ConjugationCharts(180, null, "\u3060"),
			new ConjugationCharts(181, null, "\u3060"),
			new ConjugationCharts(404, null, "\u3059"),
			new ConjugationCharts(412, null, "\u308B") };

	private static final class ConjugationCharts {
		final int jkom;
		final String word_stem;
		final String conjugation_ending;

		ConjugationCharts(int jkom, String word_stem, String conjugation_ending) {
			this.jkom = jkom;
			this.word_stem = word_stem;
			this.conjugation_ending = conjugation_ending;
		}
	}

	/**
	 * keep an internal state!
	 */
	private static final class Awaiting {

		int probability;
		int begin;
		int end;
		GlossCollection gc;

		private int type; // category type flags
		private int jkom, jpos; // JKOM, JPOS
		private int pos, stopward; // POS, stopward
		private String lemma;

		private final StringBuilder buffer;

		/**
		 * Decides whether settle() has to rebuild the gloss collection at all.
		 */
		private boolean isModified() {
			return lemma != null || jkom >= 0 || jpos >= 0 || pos >= 0 || stopward >= 0;
		}

		Awaiting() {
			buffer = new StringBuilder();
		}

		boolean isEmpty() {
			return gc == null;
		}

		/**
		 * The -1 values matter: isModified and settle treat any value of 0 or more as an override.
		 */
		void clear() {
			type = 0; // category type flags
			end = begin = probability = 0;
			gc = null;
			stopward = pos = jpos = jkom = -1;
			lemma = null;
		}

		/**
		 * new JaMorphGloss data arrives, hence we might:
		 * <ul>
		 * <li>take it as new data</li>
		 * <li>refuse it, so that it is added as a new item</li>
		 * <li>update given JaMorphGloss data</li>
		 * </ul>
		 */
		boolean store(CharacterIterator text, int probability, int begin, int end,
				GlossCollection gc, int jkom, int jpos) {
			// remember previous type
			int prevType = type;
			// compute JKOM_JPOS type
			type = JaCategory.getType(jkom, jpos);

			if (isEmpty()) {
				// first item
				this.probability = probability;
				this.begin = begin;
				this.end = end;
				this.gc = gc;
				// A lemma is computed only for the first piece of a merge, from that piece's own
				// span.
				if ((type & 0x10024) != 0) {
					this.lemma = getLemma(text, begin, end, jkom);
				}
				if ((type & 0x10) != 0) {
					this.jkom = 19;
					this.jpos = 4;
					this.pos = 3;
					this.stopward = 0;
				}
				if ((type & 0x20) != 0) {
					this.jkom = 0;
					this.jpos = 1;
					this.pos = 2;
					this.stopward = 0;
				}
				return true;
			}
			// else
			if ((prevType & 0x8) != 0 && (type & 0x8) != 0) {
				this.end = end;
				this.jkom = 0; // no further KOM info
				return true;
			}
			if ((prevType & 0x4) != 0 && (type & 0x8) != 0) {
				this.end = end;
				this.jkom = 0; // no further KOM info
				return true;
			}
			if ((prevType & 0x10) != 0) {
				return false; // add as new item
			}
			if ((prevType & 0x20) != 0) {
				if ((type & 0xa88) != 0) {
					this.end = end;
					return true;
				}
				return false; // add as new item
			}
			if ((prevType & 0x1000) != 0
					&& (type & 0x2000) != 0) {
				this.end = end;
				this.jkom = 0;
				return true;
			}
			if ((prevType & 0x2000) != 0
					&& (type & 0x2000) != 0) {
				this.end = end;
				this.jkom = 0;
				return true;
			}
			if ((prevType & 0x4000) != 0
					&& (type & 0x8000) != 0) {
				this.end = end;
				this.jkom = 0;
				return true;
			}
			if ((prevType & 0x10000) != 0) {
				// and followed by ...
				if ((type & 0x2) != 0) {
					this.end = end;
					this.jkom = 0;
					return true;
				}
				if ((type & 0x80000) != 0) {
					this.end = end;
					this.jkom = 0;
					this.jpos = 7;
					return true;
				}
			}
			if ((prevType & 0x20000) != 0
					&& (type & 0x80000) != 0) {
				this.end = end;
				this.jkom = 0;
				this.jpos = 7;
				return true;
			}
			if ((prevType & 0x40000) != 0
					&& (type & 0x80000) != 0) {
				this.end = end;
				this.jkom = 0;
				return true;
			}
			if ((prevType & 0x40) != 0
					&& (type & 0x80) != 0) {
				this.end = end;
				this.jkom = 0;
				return true;
			}
			if ((prevType & 0x100) != 0
					&& (type & 0x200) != 0) {
				this.end = end;
				this.jkom = 0;
				return true;
			}
			if ((prevType & 0x400) != 0
					&& (type & 0x800) != 0) {
				this.end = end;
				this.jkom = 0;
				return true;
			}
			// When no earlier rule matched, any typed predecessor absorbs a 0x100000 piece and
			// overrides the morph codes to 19/23.
			if (prevType != 0 && (type & 0x100000) != 0) {
				// there was a type before: append
				this.end = end;
				this.jkom = 19;
				this.jpos = 23;
				return true;
			}
			// else
			return false; // add as new item
		}

		// attach information
		void settle() {
			// An unmodified construct passes its collection through unchanged. Otherwise a new
			// collection is built with the same owner dictionary, and only glosses inside a
			// MidGloss are rewritten.
			if (isModified()) {
				GlossCollection new_gc = new GlossCollection();
				new_gc.setOwnerDictionary(gc.getOwnerDictionary());

				Iterator git = gc.iterator();
				while (git.hasNext()) {
					Gloss gloss = (Gloss) git.next();
					Gloss[] eg;
					if (gloss instanceof MidGloss) {
						MidGloss mg = (MidGloss) gloss;
						eg = mg.element;

						// copy all glosses
						Gloss[] gs = new Gloss[eg.length];
						System.arraycopy(eg, 0, gs, 0, eg.length);

						for (int i = 0; i < gs.length; ++i) {
							switch (gs[i].getType()) {
							case GlossTypes.TYPE_LEMMA:
								if (lemma != null) {
									gs[i] = new LemmaGloss(lemma); // replace with new gloss
								}
								break;
							case GlossTypes.TYPE_FEATURESET:
								if (pos >= 0 || stopward >= 0) {
									FeatureSetGloss fsg = (FeatureSetGloss) gs[i];
									// change data as necessary
									int poscode = (pos >= 0) ? pos : fsg.getPOS();
									int cwbe = fsg.getBOFA();
									int stopward_code = (stopward >= 0) ? stopward
											: (fsg.is(200) ? 1 : 0);
									int flags = fsg.getUser();
									// create new item
									fsg = new FeatureSetGloss(poscode, cwbe,
											fsg.is(201) ? 1 : 0,
											stopward_code, flags);
									gs[i] = fsg; // replace with new gloss
								}
								break;
							case GlossTypes.TYPE_JAMORPH:
								// JKOM + JPOS
								if (jkom >= 0 || jpos >= 0) {
									JaMorphGloss jmg = (JaMorphGloss) gs[i];
									int nkom = (jkom >= 0) ? jkom : jmg.getJKOM();
									int npos = (jpos >= 0) ? jpos : jmg.getJPOS();
									int phraseStartCode = jmg.getPhraseStart();
									jmg = new JaMorphGloss(nkom, npos, (phraseStartCode == 1),
											false);
									gs[i] = jmg; // replace with new gloss
								}
								break;
							}
						}
						// and create new MidGloss with gs
						try {
							gloss = new MidGloss(gs);
						} catch (DLTException inte) {
							// should never happen, as all glosses are
							// fine
							throw new Error(Messages.getString("error.internal")); //$NON-NLS-1$
						}
					}
					// add to new collection
					new_gc.add(gloss);
				}
				gc = new_gc;
			}
		}


		/**
		 * Null stem: the result is the span text followed by the chart ending. For example, a
		 * 2-character span with a 1-character ending gives 3 characters. Non-null stem: the whole
		 * span must equal the stem, and the ending alone is returned. Returns null when no entry
		 * matches.
		 */
		private String getLemma(final CharacterIterator text, int begin, int end, int jkom) {
			// buffer is shared across calls, so it is reset before each use.
			buffer.setLength(0);
			Utils.makeString(buffer, text, begin, end);
			String conjugation = buffer.toString();
			for (int i = 0; i < conjugation_charts.length; i++) {
				ConjugationCharts chart = conjugation_charts[i];
				if (chart.jkom == jkom) {
					if (chart.word_stem == null) {
						buffer.append(chart.conjugation_ending);
						buffer.trimToSize();
						return buffer.toString();
					} else if (chart.word_stem.equals(conjugation)) {
						return chart.conjugation_ending;
					}
				}
			}
			return null;
		}
		
	}

}
