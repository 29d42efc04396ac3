/*
 * Serves requests in a fixed binary protocol. Each request is a control block, an element array
 * and a caller-supplied reply array, and the dispatcher picks the work from the control block's
 * function code. The work runs against a static pool of dictionaries: activate, deactivate,
 * create, save, list words, add, remove or look up words, spell check and suggest spellings. Each
 * call returns a short result code and may write data into the reply. Dictionaries are handed to
 * callers as byte tokens that index dictionaryPool. Newly activated ones take even slots from 30,
 * created ones take odd slots from 31, and slots 0 and 1 keep recently deactivated dictionaries so
 * that a later activation of the same file can reuse them. The pool, the cache cursor, the cached
 * spell-aid driver and the list rollover counter are static and shared by all calls, so a list
 * continuation depends on the list call before it.
 */
package com.ibm.dltj.poe;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Dictionary;
import com.ibm.dltj.DictionaryInfo;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.MisspeltWord;
import com.ibm.dltj.SpellCheckerSession;
import com.ibm.dltj.gloss.LemmaGloss;
import com.ibm.dltj.nondeterm.AdvancedLookupDriver;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.StringCharacterIterator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Entry point for POE compatible calls
 * just like DLL entry point
 * 
 */
public class PoeEntryPoint   {
 

    
    /**
     * Lowest token that maps to a pool entry. extractDictionarySet skips lower tokens, while save
     * and deactivate reject them with 11.
     */
    static final short DICT_POOL_OFFSET = 30;
    /**
      * Dictionary pool
      * 
      */
	private static DictionaryRef[] dictionaryPool = new DictionaryRef[50];
    

    static final String debugPrefix = "JRE: ";
	
    /**
     * Slots 0 up to this value, exclusive, form the cache of deactivated dictionaries.
     */
    private static final int endDictCacheIndex = 2;
    
    /**
     * Next cache slot to overwrite; it cycles 0, 1, 0, ...
     */
    private static int dictCacheIndex = 0;
    
    /**
     * Reused by spellAid while the requested dictionaries are the same objects in the same order.
     */
    private static AdvancedLookupDriver lastSpellAidDriver = null;
    /**
     * Entries the last listWords call consumed before it rolled over. It starts at -1, so a
     * continuation before any rollover skips nothing.
     */
    private static int continueReplyState=-1;
    
    //  Poe Styles calls of the form:
    //  short <APIName>( cblock* , data, reply)
    //  return value and reply data have the same meaning as in Poe style calls
    public synchronized static short NlpEntry(
        byte[] cBlock,
        byte[] elements,
        byte[] reply,
        boolean bigEndian)
        {
        
        // Function codes 9, 10, 24, 13, 21, 1, 2, 11, 23 and 22 are dispatched; any other code
        // yields 19. Any throwable escaping a handler becomes 86. The method is synchronized on
        // the class, so calls made through it use the static pool and caches one at a time.
        try {
            short fc;
            
            // Called before each control block is built from the raw bytes.
            PoeStyleControlBlock.init();

            // The byte order flag is passed on to every block, so multi-byte fields in the control
            // block, the elements and the reply share one order.
            PoeStyleControlBlock controlBlock = new PoeStyleControlBlock(cBlock,bigEndian);

            //  it seems low function codes can be POE too
            fc = controlBlock.getFunctionCode();

            //  activate dictionary
            if( fc == 9 ) {
                try {
                    // For activation the elements array is the dictionary file name, decoded with
                    // the control block's charset. An unknown charset gives 109.
                    return dictionaryActivate(controlBlock,new String(elements,controlBlock.getCharsetName()),new BinaryBlock(reply,bigEndian));
                }
                catch( UnsupportedEncodingException e) {
                    //error with the string conversion
                    return 109;
                }

            }

            //  deactivate dictionary
            if( fc == 10 ) {
                return dictionaryDeActivate(controlBlock,new BinaryBlock(reply,bigEndian));
            }
            
            //  is word in, add word, remove word
            if( fc == 24 ||
                    fc == 13 ||
                    fc == 21) {
                // Add (13), remove (21) and lookup (24) share one element parser and loop.
                return processWord(fc,controlBlock,new BinaryBlock(elements,bigEndian), new BinaryBlock(reply,bigEndian));
            }
            //  spell check
            if( fc == 1 ) {
                return spellCheck(controlBlock,new BinaryBlock(elements,bigEndian), new BinaryBlock(reply,bigEndian));
            }

            //  spell aid
            if( fc == 2 ) {
                return spellAid(controlBlock,new BinaryBlock(elements,bigEndian), new BinaryBlock(reply,bigEndian));
            }

            //  create dictionary
            if( fc == 11 ) {
                try {
                    // An unknown charset ends in the catch and then falls through to the 109
                    // below.
                    return createDictionary(controlBlock,new String(elements,controlBlock.getCharsetName()),new BinaryBlock(reply,bigEndian));
                }
                catch( UnsupportedEncodingException e) {
                }

                //error with the string conversion
                return 109;
            }

            //  save dictionary
            if( fc == 23 ) {
                return saveDictionary(controlBlock);
            }

            //  list words
            if( fc == 22 ) {
                return listWords(controlBlock,new BinaryBlock(reply,bigEndian));
            }

        }
        catch(Throwable t) {
            //  whatever was the problem tell POE we had an environment error
            return 86;
        }

        //  unknown function code
        return 19;

    }

    /**
     * Needs exactly one token (null gives 11, more than one gives 12) within the pool range. An
     * empty slot raises an error inside the try, and that error, like a failing save, is returned
     * as 27. Success is 73.
     */
    private static short saveDictionary(PoeStyleControlBlock cb)
    {
        byte[] dictTc = cb.getDictTokens();
        if( dictTc == null )
            return 11;
        if( dictTc.length != 1 )
            return 12;
        if( dictTc[0] < DICT_POOL_OFFSET || dictTc[0] >= dictionaryPool.length )
            return 11;
            
        try {
            dictionaryPool[dictTc[0]].getDictionary().save(true);
            return 73;
        }
        catch( Throwable t) {
            return 27;
        }
    }
    /**
     * Lists only the first dictionary of the token set, in its iterator order. When the reply
     * fills up, the call sets the continuation flag, returns 76 and remembers how far it got, so
     * that a follow-up call with request type 1 resumes there.
     */
    private static short listWords(PoeStyleControlBlock cb, BinaryBlock reply) {
    
        Dictionary[] dics = extractDictionarySet(cb);
        if( dics == null )
            return 11;
        if( dics[0] == null )
            return 11;
        Iterator<Map.Entry<String, Object>> itr=null;
        
        short res = 73;
        try {
            //  beyond POE strict re-use this code for rollover
            itr = dics[0].iterator();

            int offset=0;
            int deliv=0;
            int skipped=0;
            while(itr.hasNext()) {
                Map.Entry<String, Object> first = itr.next();
                String word = first.getKey();

                // On a continuation, the first continueReplyState entries are passed over. This
                // relies on the iterator returning the same order as in the previous call.
                if( cb.getRequestType() == 1 && continueReplyState >skipped  ) {
                    //  this is rollover, skip the previous reply
                    skipped++;
                    continue;
                }
                byte[] stb = word.getBytes(cb.getCharsetName());

                //  ---- check if we need a rollover
                if( offset >= reply.data.length - (4+stb.length)) {
                    cb.setContReply();
                    res = 76;
                    // Stores the total consumed so far, skipped entries included, so successive
                    // continuations keep advancing.
                    continueReplyState=deliv+skipped;
                    break;
                }


                //  a length of 0 and no gloss
                reply.data[offset] = 0;
                offset++;
                reply.data[offset] = 0;
                offset++;
                reply.data[offset] = (byte)stb.length;
                offset++;
                System.arraycopy(stb, 0, reply.data, offset, stb.length);
                offset+=stb.length;
                deliv++;
            }
            cb.setDelivered(deliv);
            cb.setReplyUsed(offset);
            return res;
        }
        catch (UnsupportedEncodingException e) {
            return 109;
        }
        catch (DLTException e) {
               return 86;
       }
    }
    
    /**
     * Each element is a two-byte length followed by that many bytes of text. The element list is
     * parsed again from position 0 for every dictionary, so add and remove apply to each
     * dictionary in the set. Any failure returns at once and leaves changes already made to
     * earlier elements or dictionaries in place.
     */
    private static short processWord(int funcCode, PoeStyleControlBlock controlBlock, BinaryBlock data, BinaryBlock replyArea){
        
        Dictionary[] dics = extractDictionarySet(controlBlock);
        if( dics == null )
            return 11;
        
        // Tokens below the pool offset come back as null entries, and those are rejected here with
        // 11.
        for( int qq = 0 ; qq < dics.length ; qq++)
            if( dics[qq] == null )
                return 11;

        for( int qq= 0 ; qq < dics.length ; qq++) {
    
            int position = 0;
            for( int elemCt = controlBlock.getElementsCount() ; 
                    elemCt > 0 ; 
                    elemCt-- ) {
            
                String target=null;
                // Length of the current element in bytes, read at the element's start; the text
                // follows 2 bytes later.
                int len = data.getShort(position);
                try {
                    target = new String(data.data, position + 2, len, controlBlock.getCharsetName());
                    position+=len+2;
                    //  add word
                    if( funcCode == 13 ) {
                        // The word is added together with a newly added feature set gloss.
                        dics[qq].addWord(target, dics[qq].addFeatureSetGloss(0, 1, false, false, true, true)); 
                    }
                    else 
                    //  is word in
                    if( funcCode == 24 ) {
                        // "Is word in" answers 73 as soon as any dictionary finds any element.
                        // The reply holds one lemma: the first lemma gloss, at offsets 26 and 32.
                        GlossCollection gc =  dics[qq].lookupWord(new StringCharacterIterator(target), target.length());  
                        if( gc!=null) {
                            Iterator<Gloss> itr = gc.iterator();
                            int i=0;
                            while(i == 0 && itr.hasNext()) {
                                Gloss g = itr.next();
                                if( g instanceof LemmaGloss) {
                                    String rLemma = ((LemmaGloss)g).getValue();
                                    int offset = 26;
                                    byte[] stb = rLemma.getBytes(controlBlock.getCharsetName());
                                    // The reply must reach offset 32 plus the lemma bytes. A
                                    // shorter reply gives 93 even though the word was found.
                                    if( replyArea.data.length < 32+stb.length) {
                                        //  we can not supply a header
                                        return 93;
                                    }
                                    
                                    //  lemma length, then the lemma itself at offset 32
                                    replyArea.setShort(offset, (short)stb.length);
                                    System.arraycopy(stb, 0, replyArea.data, 32, stb.length);
                                    controlBlock.setReplyUsed(32 + stb.length);
                                    i++;
                                }
                            }
                            // Delivered is 1 when a lemma gloss was written and 0 otherwise.
                            // Either way a non-null lookup answers 73.
                            controlBlock.setDelivered(i);
                            return 73;
                        }
                    }
                    else 
                    //  remove word
                    if( funcCode == 21  ) {
                        dics[qq].removeWord(target,null);    
                    }
                }
                catch (UnsupportedEncodingException e1) {
                    return 109;
                }
                catch (DLTException e1) {
                       return 86;
               }
                catch( Throwable t) {
                    return 86;
                }
               
            }
            
        }
        //  word not found for is word in, OK otherwise
        return funcCode == 24 ? (short) 87 : (short) 73;

        
    }

    
    /**
     * Creates a new dictionary file at the given name and places it in the first free odd slot.
     * The reply carries the token, the value 12, and the control block's two language code bytes
     * at offsets 4 and 5. The slot starts with one reference.
     */
    private static short createDictionary(PoeStyleControlBlock controlBlock, String fname, BinaryBlock replyArea){
            
        File dicFile = new File(fname);
        Dictionary dic = null;
        byte token = 0;

        //  create a new dictionary and add to pool
        DictionaryInfo di = new DictionaryInfo();
        //  created dictionaries take the odd slots
        byte tokenCt = DICT_POOL_OFFSET + 1;
        
        try {
            // The dictionary is created before a slot is searched, so when the pool is full the
            // new dictionary is not kept in the pool.
            dic = Dictionary.createDictionary(dicFile, di);
            dic.registerType(15,"poeDictionary");
            dic.registerType(11,"poeDictionary");
        }
        catch (DLTException e ) {
            return 86;
        }
        
        //  --- we have already reserved the first 30 slots for short lived dictionaries
        for( ; tokenCt < dictionaryPool.length ; tokenCt+=2 )
            if( dictionaryPool[tokenCt] == null ) {
                // The reference count starts at 1, so a single deactivation frees this slot.
                dictionaryPool[tokenCt] = new DictionaryRef(dic);
                dictionaryPool[tokenCt].incRefCount();
                token = tokenCt;
                break;
            }

        // The loop visits 31, 33, ..., 49 and stops at 51 when every odd slot is taken. Only in
        // that case does this test hold, giving 90.
        if( tokenCt >= dictionaryPool.length)
            return 90;

        // The token goes in byte 0. Bytes 2 and 3 are not written.
        replyArea.data[0] = token;
        //  multi-level, due to align
        replyArea.data[1] =  12;
        
        replyArea.data[4] = controlBlock.data[PoeStyleControlBlock.languageCodeOffset];
        replyArea.data[5] = controlBlock.data[PoeStyleControlBlock.languageCodeOffset +1 ];
        controlBlock.setReplyUsed(6);
        return 73;

    }
	
	/**
	 * Looks up suggestions for one word, given as a two-byte length at offset 0 and the text from
	 * offset 2. The reply echoes the word and then lists the suggestions, each as a length byte
	 * plus its bytes. If they don't all fit, the continuation flag is set and only the ones that
	 * fit are counted. No suggestion gives 62.
	 */
	private static short spellAid(PoeStyleControlBlock cb,BinaryBlock data, BinaryBlock reply) {
	    
	    try {
	        String target = new String(data.data,2,data.getShort(0), cb.getCharsetName());
	        long t1 = System.currentTimeMillis();
	        
	        Dictionary[] dics = extractDictionarySet(cb);
	        if( dics == null )
	            return 11;
	        
	        AdvancedLookupDriver spellAidDriver = null;
	        //  --- reuse the cached driver if possible
	        if( lastSpellAidDriver != null && lastSpellAidDriver.masters != null && lastSpellAidDriver.masters.length == dics.length) {
	            int qq;
	            for( qq = 0 ; qq < dics.length ; qq++ ) 
	                if( dics[qq] != lastSpellAidDriver.masters[qq] )
	                    break;
	            if( qq == dics.length)
	                //  re-use the cache, all dictionaries match
	                spellAidDriver = lastSpellAidDriver;
	        }
	        if( spellAidDriver == null ) {
	            //  create a new spell aid driver
	            spellAidDriver= new AdvancedLookupDriver(dics);
	            // Rules come from the first dictionary whose summary reports function 17. If none
	            // does, the driver gets no rules.
	            for( Dictionary dic : dics) 
	                if( dic.getSummary().hasFunction(17)) {
	                spellAidDriver.setRules(dic);
	                break;
	            }
	            //  cache for later
	            lastSpellAidDriver  = spellAidDriver;
	        }
	        
	        String res[] = spellAidDriver.match(target, 2, 6);
	        if( res == null ) {
	            cb.setDelivered(0);
	            cb.setReplyUsed(0);
	            //  no suggestion found
	            return 62;
	        }
	           
	        
	        // The header is exactly word length + 6 bytes, so a reply of that size can hold the
	        // header but no suggestion.
	        if( reply.data.length < data.getShort(0) + 6 ) {
	            cb.setDelivered(0);
	            cb.setReplyUsed(0);
	            return 93;
	        }
	        
	        int offset =0;
	        //  return the target in the reply area
	        reply.data[offset]= (byte) data.getShort(0) ;
	        offset++;
	        System.arraycopy(data.data, 2, reply.data, offset,data.getShort(0));
	        offset+=data.getShort(0);
	        reply.data[offset] = 0;
	        offset++;
	        reply.setShort(offset,(short)0);
	        offset+=2;
	        reply.data[offset] = 0;
	        offset++;
	        reply.data[offset] = (byte)res.length;
	        offset++;
	        
	        int qq;
	        for( qq = 0 ; qq < res.length ; qq++ ) {
	            byte[] stb = res[qq].getBytes(cb.getCharsetName());
                // Stops before a suggestion that would overrun the reply. With the word "teh", a
                // 16-byte reply and the suggestions "the" and "tea", the header ends at 9 and
                // "the" fills up to 13. Writing "tea" would need 17 bytes, so the loop stops with
                // qq = 1.
                if( offset >= reply.data.length-1 || offset + 1 + stb.length > reply.data.length) {
                    cb.setContReply();
                    break;
                }
	            
	            reply.data[offset]=(byte)stb.length ;
	            offset++;
	            System.arraycopy(stb, 0, reply.data, offset, stb.length );
	            offset+=stb.length;
	        }
	        
	        // Overwrites the count written in the header with the number of suggestions actually
	        // written.
	        reply.data[data.getShort(0) + 5] = (byte)qq;
	        cb.setDelivered(qq);
	        cb.setReplyUsed(offset);
	        
	        t1 = System.currentTimeMillis()-t1;
	        
	        return 73;
	    }
        catch (UnsupportedEncodingException e) {
                return 109;
        }
        catch (DLTException e) {
               return 86;
           }
    }
    
	/**
	 * Spell checks a length-prefixed text. Blocks not in LX format get only a verdict with no
	 * reply data. LX format writes one fixed-size element per misspelling that is not ignored,
	 * giving its position, length and following byte. The language is the first one of the first
	 * dictionary that is not "MWU". If there is none, the result is 11.
	 */
	private static short spellCheck(PoeStyleControlBlock cb, BinaryBlock data, BinaryBlock reply) {
	    
	    try {
	        String target = new String(data.data,2,data.getShort(0), cb.getCharsetName());
	        
	        Dictionary[] dics = extractDictionarySet(cb);
	        if( dics == null || dics.length == 0)
	            return 11;
	       
	        SpellCheckerSession session = null;
	        // The session is always null at this point, so every call builds, opens and closes its
	        // own session.
	        if( session == null ) {
	            String[] language = dics[0].getSummary().getLanguages();
	            int l;
	            for( l = 0 ; l < language.length ; l++ )  
	                if( "MWU".equals(language[l]) == false )
	                    break;
	            if( l >= language.length)
	                return 11;
	            session = new SpellCheckerSession(dics, language[l]);
	        }

	        session.open();
	        List<MisspeltWord> misspeltList = session.checkSpelling(target);
	        session.close();
	        // The verdict looks only at the first misspelling. If that one is of an ignored type,
	        // the call answers 73 even when later ones are not.
	        if( cb.isLXBlockFormat() == false ) {
	            cb.setDelivered(0);
	            if( misspeltList.isEmpty() || ignoreMisspelling(misspeltList.get(0)))
	                return 73;
	            else 
	                return 87;
	        }
	        
	        // Ignored misspellings also count in this size estimate, so the check can refuse a
	        // reply that would have been big enough.
	        if( reply.data.length <= PoeStyleControlBlock.elementStrictSize*misspeltList.size() ) {
	            // we surely need more reply than that
	            //  data is too large compared to the allowed room
	            cb.setDelivered(0);
	            cb.setReplyUsed(0);
	            return 93;
	        }
	        
	        int offset = 0;
	        //  positions are reported in bytes, two per character on code page 13488
	        int pointerfactor=    cb.getPOEStyleCodePage() ==  13488 ? 2:1;
	        // The whole input encoded once; used to find the byte after each misspelt word.
	        byte[] input = target.getBytes(cb.getCharsetName());
	        //  write the answer format
	        int delivered = 0;
	        // Element layout: start as an int padded to pointerSize, a zero gloss int padded
	        // likewise, length short, 87, two zero bytes, following byte, zero byte. That is 16
	        // bytes with pointerSize 4, 24 with 8, and 40 padded to 48 with 16.
	        for(Iterator<MisspeltWord> i = misspeltList.listIterator();i.hasNext();){
	            MisspeltWord token = i.next();
	            
	            
	            if(ignoreMisspelling(token)){
	                continue;
	            }
	            
	            //  start position
	           reply.setInt(offset,token.start* pointerfactor);
	            offset+=4;
	            int j = 0;
	            //  cover for round
	            for( ; j < PoeStyleControlBlock.pointerSize-4 ; j++)
	                reply.data[offset++]=0;
	            //  no gloss
                reply.setInt(offset, 0);
                offset+=4;
                //  cover for round
                for( j=0 ; j < PoeStyleControlBlock.pointerSize-4 ; j++)
                    reply.data[offset++]=0;
                
                //  length of the misspelt word
                reply.setShort(offset, (short)((token.end-token.start)* pointerfactor));
                offset+=2;
                
                //  default return code, word not found
                reply.setShort(offset, (short)87);
                offset+=2;

				reply.data[offset] = 0;
				reply.data[offset + 1] = 0;
				offset += 2;
				
				//  character following the misspelt word, 0 at the end of the input
				int following = token.end < target.length() ? target.substring(0, token.end).getBytes(cb.getCharsetName()).length : input.length;
				// The byte index is the encoded length of the text up to the word's end. For "a bx
				// c" with "bx" ending at character 4, a one-byte charset gives index 4, so the
				// space is reported. A word that reaches the end of the input reports 0.
				if(following < input.length){
					reply.data[offset] = input[following];
                }
				else{
					reply.data[offset] = 0;
				}
						
				offset+=1;

				reply.data[offset] = 0;
				offset += 1;
				
				//  cover for round
		        if(PoeStyleControlBlock.pointerSize==16 && offset % 16 > 0)
		            offset += 16 - (offset % 16);
				
		        
		        // Each finished element must end on a multiple of elementStrictSize. Otherwise no
		        // reply data is reported and the result is 86.
		        if( offset % PoeStyleControlBlock.elementStrictSize != 0)	{
                    cb.setReplyUsed(0);
		            return 86;
	            }
		            
		        ++delivered;
            }
		       
            cb.setReplyUsed(offset);
            cb.setDelivered(delivered);
	        
	        return 73;
	    }
        catch (UnsupportedEncodingException e) {
                return 109;
        }
        catch( Throwable t) {
            return 86;
        }
    }
    /**
     * Misspelling types 1, 103, 105, 106, 107 and 109 are skipped both in LX replies and in the
     * plain verdict.
     */
    private static boolean ignoreMisspelling(MisspeltWord token){
        switch(token.type){
			case 1:
			case 103:
			case 105:
			case 106:
			case 107:
			case 109:
				return true;
		}
        return false;
    }

    /**
     * Activates a dictionary file. An existing pool slot for the same file is reused with its
     * token. Failing that, a cached copy from slots 0 and 1 is used, and failing that the file is
     * opened with mode 1. A dictionary that is not yet in the pool takes the first free even slot.
     * Each success adds one reference. The reply is written even on failure, with token 0.
     */
    static short dictionaryActivate(PoeStyleControlBlock cb, String fname, BinaryBlock replyArea)
	{
	    DictionaryRef dic = null;
	    byte token = 0;
	    short rc = 73;

	    File dicFile = new File(fname);
	    byte qq;

		//  ---- check if still in the pool
		for(qq = DICT_POOL_OFFSET ; qq < dictionaryPool.length ;qq++ )
		    if( dictionaryPool[qq] != null && dictionaryPool[qq].getFile().equals(dicFile)) {
		        // Found already active: its token is reused, and the reference added below counts
		        // this activation too. Activating the same file twice leaves one slot with two
		        // references.
		        dic = dictionaryPool[qq];
		        token = qq;
		        break;
		    }
			
	    //  ---- check if last drop out (cache)
		for( qq = 0 ; qq < endDictCacheIndex ; qq++ )
		    if( dictionaryPool[qq] != null && dictionaryPool[qq].getFile().equals(dicFile)) {
		        // A cache hit leaves token at 0, so the object is placed in a free even slot
		        // below.
		        dic = dictionaryPool[qq];
		        break;
		    }
		    
		if (dic == null ) { 
		    	//  not in pool, not cached, open for reading
			    try {
				    // Any failure to open the file becomes 9, and the pool is left unchanged.
				    dic = new DictionaryRef(new Dictionary(dicFile, 1));
			    }
			    catch(Throwable t) {
			        //  dictionary not found
			        rc = 9;
			    }

		}

		//  now walk the dictionary pool      
		if( token == 0 && rc == 73 ) { 
	        //  --- we have already reserved the first 30 slots for short lived dictionaries
		    for(qq = DICT_POOL_OFFSET ; qq < dictionaryPool.length; qq+=2 )
			    if (dictionaryPool[qq] == null ) {
				    // qq steps by 2 from 30, so a full scan ends at exactly 50, which the check
				    // below turns into 90. When this scan is skipped, qq keeps its value from the
				    // cache loop, which is at most 2, so an earlier result is not replaced.
				    dictionaryPool[qq] = dic;
					token = qq;
					break;
			    }
		}			
		//  pool is full
		if( qq == dictionaryPool.length)
		    rc = 90;

		String langs[] = null;
		if( rc == 73 ) {
	        //  --- still OK for us
		    dic.incRefCount();
		    try {
		        // The language lookup may fail; the reply then reports language code 0 while the
		        // result stays 73.
		        langs = dic.getDictionary().getLanguages();
		    }
		    catch( Throwable t) { 
		    	//  the language code is left at 0
		    }
		}
		
		// return a PoeLanguageCode in reply.
		short langCode = 0;
		// Only the first language listed is mapped to a protocol language code.
		if(langs != null)
			langCode = PoeStyleControlBlock.getPoeLangCode(langs[0]);
		
		// The token goes in byte 0, 12 in byte 1 and the language short at offset 4. The reported
		// length adds pointerSize to the 6 header bytes, unlike createDictionary's 6.
		replyArea.data[0]  =token;
		//  multi-level, due to align
		replyArea.data[1] =  12;
        replyArea.setShort(4, langCode);
		cb.setReplyUsed(6+PoeStyleControlBlock.pointerSize);
	
        return rc;
	}


	/**
	 * Drops one reference on the first token's slot; the slot is cleared once no references
	 * remain. Even slots are also copied into the next cache slot first, displacing its previous
	 * entry, so a later activation of the same file can reuse the opened dictionary. Tokens
	 * outside the pool or on empty slots give 11.
	 */
	private static short dictionaryDeActivate(PoeStyleControlBlock cb, BinaryBlock block) {
	    byte[] dictTc = cb.getDictTokens();
	    if( dictTc == null )
            return 11;
	    if( dictTc.length == 0)
            return 12;
	    byte dictIndex = dictTc[0];
	    if( dictIndex < DICT_POOL_OFFSET || dictIndex >= dictionaryPool.length || dictionaryPool[dictIndex] == null )
	        return 11;
	    
	    // The cache holds the same DictionaryRef object, so its count keeps falling with later
	    // deactivations while cached, and it rises again when the dictionary is reactivated from
	    // the cache.
	    if( (dictIndex % 2) == 0 ) {
	        //  --- place in cache
	        dictionaryPool[dictCacheIndex]=dictionaryPool[dictIndex] ;
	        dictCacheIndex++;
	        dictCacheIndex = dictCacheIndex == endDictCacheIndex ? 0 : dictCacheIndex;
	    }
	        
		dictionaryPool[dictIndex].decRefCount();
		if( dictionaryPool[dictIndex].isReferenced() == false )	{
		    //  reset pool slot
			dictionaryPool[dictIndex] = null;
        }	
        return 73;
	}


    /**
     * Maps the dictionary tokens of the control block to pooled dictionaries.
     * @param cb control block holding the tokens
     * @return the dictionaries, or null if no valid tokens are given
     */
	static Dictionary[] extractDictionarySet(PoeStyleControlBlock cb){
        byte[] dictTc = cb.getDictTokens();
        if( dictTc == null )
            return null;
        if( dictTc.length == 0)
            return null;
        Dictionary[] result = new Dictionary[dictTc.length];
        
        // Tokens below the offset, including negative byte values, are skipped and leave null in
        // the result. Callers must check for those nulls themselves.
        for( int qq = 0 ; qq < dictTc.length ; qq++ ) {
            if( dictTc[qq] < DICT_POOL_OFFSET )
                continue;
            if( dictTc[qq] >= dictionaryPool.length)
                return null;
            if( dictionaryPool[dictTc[qq]] == null )
                return null;
            
            result[qq] = dictionaryPool[dictTc[qq]].getDictionary();
            if( result [qq] == null )
                return null;
        }
        return result;
	}
	
	/**
	 * Pairs a dictionary with a use count. One instance can sit in a pool slot and a cache slot at
	 * the same time.
	 */
	private static class DictionaryRef {
	    private final Dictionary _dict;
	    
	    DictionaryRef(Dictionary dict) {
	        _dict = dict;
	        _refCount = 0;
	    }
        
      
        void incRefCount() {
	        _refCount++;
	    }
	    void decRefCount() {
	        _refCount--;
	    }
	    boolean isReferenced()
	    {
	        return _refCount > 0;
	    }
	    
	    File getFile() {
	        return _dict.getFile();
	    }
	    
	    Dictionary getDictionary() {
	        return _dict;
	    }
        
      /**
       * Changed only by incRefCount and decRefCount; a slot counts as in use while this is above
       * zero.
       */
      private int _refCount;

	}
}
