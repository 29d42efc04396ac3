package com.ibm.dltj.parser.impl;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.GlossTypes;
import com.ibm.dltj.UniLexAnalyzer;
import com.ibm.dltj.gloss.LemmaGenerator;
import com.ibm.dltj.gloss.MidGloss;
import com.ibm.dltj.parser.LemmaParsingStream;
import com.ibm.dltj.parser.ParsingStream;

import java.text.CharacterIterator;

/**
 * A ParsingStream used to post process the lemma for a given token.
 * 
 */
public class PreLemmatization implements ParsingStream {
	/**
	 * Returns the copyright notice.
	 */
    static String getCopyright()
    {
        return "\n\n(C) Copyright Acme Ltd. 2003, 2008.\n\n";
    }


	private LemmaParsingStream lemmaStream;
    CharacterIterator		Oitr;
	
	/**
	 * Constructs a <code>PreLemmatization</code> object.
	 * @param stream The output stream.
	 * @param cItr The character iterator of the input.
	 */
	public PreLemmatization(LemmaParsingStream stream, CharacterIterator cItr) {
		lemmaStream = stream;
		Oitr = cItr;
	}
	
	/**
	 * Closes the output stream.
	 *
	 */
	public void close()
	{
		lemmaStream.close();
	}

	/**
	 * Determine the lemma, and pass it to the output parsing stream.
	 */
	public void createStd(int id, int begin,int end, GlossCollection glosses)
	{
		for (Gloss gloss : (Iterable<Gloss>) glosses){
			// Only glosses of type other than 1 are passed on with this empty lemma.
			String lemma = "";
			// glosses of type 1 get their lemma generated before being passed on
			if(gloss.getType() == GlossTypes.TYPE_MORPH){
				try {
					// A MidGloss's lemma gloss takes precedence over the gloss itself implementing
					// LemmaGenerator.ForLemma. A type-1 gloss with neither is not passed on at
					// all.
					LemmaGenerator slemmagloss = null;
					if(gloss instanceof MidGloss)
					{
						slemmagloss =((MidGloss)gloss).getLemmaGloss();
					}
					if(slemmagloss != null){
						// The lemma is generated from the input iterator over this token's begin
						// to end span.
						lemma = lemma.concat(slemmagloss.getLemma(Oitr,begin,end));
						lemmaStream.createStd(id,begin,end,lemma,gloss);
					}
					else if(gloss instanceof LemmaGenerator.ForLemma )
					{
						lemma = lemma.concat(((LemmaGenerator)gloss).getLemma(Oitr,begin,end));
						lemmaStream.createStd(id,begin,end,lemma,gloss);
					}
				}	catch (DLTException e) {
					// A DLTException drops only this gloss; the loop carries on and endLemma still
					// runs.
					e.printStackTrace();
				}
			}else{
				lemmaStream.createStd(id,begin,end,lemma,gloss);
			}
		}
        // endLemma is sent once per token after all its glosses, even if none were passed on or
        // the collection was empty.
        lemmaStream.endLemma();
		
	}

	/**
	 * See parent
	 */
	public void createUnknown(int begin, int end,int id, int flags)
	{
		lemmaStream.createUnknown(begin,end,id,flags);
	}

	/**
	 * See parent
	 */
	public void createBreakpoint(int id, int index, int result)
	{
		lemmaStream.createBreakpoint(id, index, result);
	}
		
	/**
	 * See parent
	 */
	public void createPunctuation(int begin,int end,int id, int flags)
	{
		lemmaStream.createPunctuation(begin,end,id,flags);
	};

	/**
	 * See parent
	 */
    public void reset(UniLexAnalyzer realAnalyzer)
	{
		lemmaStream.reset(realAnalyzer);
	};
		
	/**
	 * See parent
	 */
	public int startGroup(int id,int index, int componentType){
		lemmaStream.startGroup(id,index,componentType);
        // This always returns 0; the id returned by the downstream stream is discarded.
        return 0;
	};
		
	/**
	 * See parent
	 */
	public void closeGroup(int ID)
	{
		lemmaStream.closeGroup(ID);
	}

	/**
	 * See parent
	 */
	public void fork()
	{
		lemmaStream.fork();
	};
	
	/**
	 * See parent
	 */
	public void addToFork()
	{
		lemmaStream.addToFork();
	};

	/**
	 * See parent
	 */
	public void	mergeRoutes(int merge)
	{
		lemmaStream.mergeRoutes(merge);
	};


}
