package com.ibm.dltj.uima_annotator.lex_analysis.es;

import com.ibm.dltj.Dictionary;
import com.ibm.dltj.uima_annotator.lex_analysis.AnnotationsCreator;
import com.ibm.dltj.uima_annotator.lex_analysis.LanguageDictionaries;
import com.ibm.dltj.uima_annotator.lex_analysis.LexicalAnalyzerContext;
import com.ibm.langware.annotator.Copyright;

import java.text.CharacterIterator;

/**
 * Result Handler that additionally splits unknown tokens of certain types at delimiter characters.
 */
@Copyright("\n\n(C) Copyright Example Software 2006, 2012.\n\n")
public class ResultHandlerSegmentation extends ResultHandlerOF 
{
    // ---------------- Construction ----------------

    public ResultHandlerSegmentation(LexicalAnalyzerContext aContext, AnnotationsCreator aAnnoCreator, CharacterIterator aDocText)
    {
        super(aContext, aAnnoCreator, aDocText);
    }

    @Override
    public void createUnknown(int group, int start, int end, int tokenType) {
        // With only the first level of a compound breakdown requested, unknowns inside the second
        // decomposition level are dropped.
        if (mConfigMgr.mReturnOnlyFirstLevelOfCompoundBreakdown && mInSecondLevelOfDecomp) {
            return;
        }
        
        // Token types handled by the segmentation are fully emitted there. Only other types fall
        // through to the default handling.
        if (doSegmentation4RBBI(start, end, tokenType)){
            return;
        }
        
        super.createUnknown(group, start, end, tokenType);
    }
    
    /**
     * Splits an unknown token of certain types at the delimiter characters
     * that belong to its type and creates the parts and the delimiters as
     * separate tokens.
     *  
     * @param start index of the start of the token 
     * @param end  index of the end of the token 
     * @param type  original type of the unknown
     * @return true if the token was segmented, false if its type is not handled
     */
    private boolean doSegmentation4RBBI(int start, int end, int type) {
        String delim=null;
        
        Dictionary[] smallDedicatedDicts = null;
        
        
        // Each handled token type has its own delimiter set. With mBreakOnHyphens some sets also
        // contain '-'.
        switch (type) {
            case 100:
                if (mConfigMgr.mBreakOnHyphens) {
                    delim="\"'&$*%@?:.-"; 
                } else {
                    delim="\"'&$*%@?:.";
                }
                delim+="\u05f4\u2019\u0589\uff0e\u30fb";
                break;
            case 101:
                if (mConfigMgr.mBreakOnHyphens) {
                    delim="\\.:/-"; 
                } else {
                    delim="\\.:/";
                }   

                break;
            case 102:
                if (mConfigMgr.mBreakOnHyphens) {
                    delim=".@-"; 
                } else {
                    delim=".@";
                }                           
                break;
            case 103:
                delim="-+/%^,.: \u00ad\u2212";
                break;
            case 104:
                if (mConfigMgr.mBreakOnHyphens) {
                    delim=".:/-"; 
                } else {
                    delim=".:/";
                }                           
                break;   
            case 105:
                delim=".-/ \uff0d\uff0f'\u2019\u02bc";
                break;
            case 106:
                delim=": \uff1a";
                break;
            case 108:
                delim="-+()/ \u00ad\u2212";  
                break;
            case 109:
                delim=".-\u00ad\u2212$\u00a2\u00a3\u20ac\u00a5\u00a4\ufdfc\ufe69\uff04\uffe0\uffe1\uffe5\uffe6\u20a0\u20a1\u20a2\u20a3\u20a4\u20a5\u20a6\u20a7\u20a8\u20a9\u20aa\u20ab\u20ad\u20ae\u20af\u20b0\u20b1\u20b2\u20b3\u20b4\u20b5\u060b\u09f2\u09f3\u0af1\u0bf9\u0e3f\u17db\u5143\u5186\u92ad\uc6d0";
                break;
            default:
                return false;
        }
        smallDedicatedDicts = mContext.mLanguageDicts.getDictsOfType(LanguageDictionaries.DICT_TYPE_LOOKUP); 
        
        // The shared iterator is moved while scanning and restored before returning.
        int curIdx = mDocumentTextItr.getIndex();
        
        int startp=start;   //points to start of (so far) unknown token
        
        //go over p from start to (end-1) and split at delim characters
        int p = start;
        mDocumentTextItr.setIndex(p);
        // Scans [start, end) and cuts at every delimiter. For "a.b" with type 102 it emits part
        // "a", delimiter ".", then part "b".
        while(p<end) {
         if(delim.indexOf(mDocumentTextItr.current()) >= 0) {
             switch(type) {
                 // parts of these types are looked up in the lookup dictionaries
                 case 100:
                 case 101:
                 case 102:
                 case 104:
                    // Adjacent delimiters, or a delimiter at the token start, leave an empty part,
                    // and no token is created for it.
                    if (p!=startp) {
                        lookup(smallDedicatedDicts, startp, p, false);  
                        
                        if(!mGlossColl.isEmpty()) {
                            super.createStd(0, startp, p, mGlossColl);
                        } else {
                            super.createUnknown(0, startp, p, 100);
                        }
                    }
                 break;
                 default:
                 if (p!=startp) {
                     super.createUnknown(0, startp, p, 100);
                 }
             }
             // the delimiter becomes a token of its own, except for blanks
             if (mDocumentTextItr.current() != ' ') { 
                super.createUnknown(0, p, p+1, 1);
             }
             // The next part begins right after the delimiter, so delimiters never end up inside a
             // part.
             startp=p+1;
         }
         p++;
         mDocumentTextItr.setIndex(p);
        } 
        
        //end of token reached
        
        switch(type) {
        case 100:
        case 101:
        case 102:
        case 104:
           if (p!=startp) {
               lookup(smallDedicatedDicts, startp, p, false);
               
               if(!mGlossColl.isEmpty()) {
                   super.createStd(0, startp, p, mGlossColl);
               } else {
                   // The last part keeps the original type only when no delimiter was found
                   // (startp == start); otherwise parts are typed 100. A token without delimiters
                   // is re-emitted whole with its own type.
                   super.createUnknown(0, startp, p, (startp==start ? type : 100));
               }
           }
        break;
        default:
            if (p!=startp) {
                super.createUnknown(0, startp, p, (startp==start ? type : 100));
            }
        } 
        
        // Returns true even when no delimiter was found, since the token has already been emitted.
        mDocumentTextItr.setIndex(curIdx);
        return true;        
    }
}
