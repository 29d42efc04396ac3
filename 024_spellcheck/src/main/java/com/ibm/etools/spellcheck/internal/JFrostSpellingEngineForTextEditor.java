/*
 * Checks the text of each given document region with the shared JFrost checker and reports each
 * word flagged as a spelling error to the collector as a SpellingProblem, placed back in document
 * coordinates. Regions are read one at a time through IDocument.get. The monitor is polled before
 * each region, so cancellation stops the loop. A region whose read or check throws is skipped
 * without ending the run. After the loop the checker service is stopped, but a cancelled run
 * returns before that call.
 */
package com.ibm.etools.spellcheck.internal;

import com.ibm.etools.webedit.editor.internal.spellcheck.SpellCheckElement;
import com.ibm.etools.webedit.editor.internal.spellcheck.SpellCheckException;
import com.ibm.etools.webedit.editor.internal.spellcheck.SpellChecker;

import java.text.MessageFormat;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.texteditor.spelling.ISpellingEngine;
import org.eclipse.ui.texteditor.spelling.ISpellingProblemCollector;
import org.eclipse.ui.texteditor.spelling.SpellingContext;
import org.eclipse.ui.texteditor.spelling.SpellingProblem;

public class JFrostSpellingEngineForTextEditor implements ISpellingEngine
{
   public void check(final IDocument document, final IRegion[] regions, final SpellingContext context,
      final ISpellingProblemCollector collector, final IProgressMonitor monitor)
   {
      // A null array or document means there is nothing to check; returning here also skips the
      // stopService call at the end.
      if((regions == null) || (document == null))
         return;
      
      // One checker instance serves all regions of this call.
      SpellChecker checker = JFrostSpellChecker.getInstance();
      for(int i = 0; i < regions.length; i++)
      {
         if(monitor != null)
         {
            // Polled once per region, not per word, so a long single region is checked to its end
            // before cancellation takes effect.
            if(monitor.isCanceled())
               return;
         }
         final IRegion region = regions[i];
         try
         {
            // Throws BadLocationException when the region lies outside the current document; the
            // catch below drops only that region and moves on to the next.
            String srcStr = document.get(region.getOffset(), region.getLength());
            if(srcStr != null)
            {
               // Empty regions are never passed to the checker.
               if(srcStr.length() > 0)
               {
                  SpellCheckElement[] misspellings = checker.checkSpelling(srcStr);
                  if(misspellings != null)
                  {
                     for(int index = 0; index < misspellings.length; index++)
                     {
                        // Elements from this checker must be JFrostSpellCheckElement; another
                        // subtype would raise ClassCastException, which is not caught here and
                        // ends the whole call.
                        final JFrostSpellCheckElement element = (JFrostSpellCheckElement)misspellings[index];
                        if(element == null)
                           continue;
                        
                        // Elements that are not spell errors produce no problem.
                        if(element.isSpellError())
                        {
                           SpellingProblem problem = new SpellingProblem(){
                              public int getOffset()
                              {
                                 // Element positions are relative to srcStr, so the region offset
                                 // is added: a word starting at 4 in a region at offset 100 is
                                 // reported at 104.
                                 return region.getOffset() + element.getStart();
                              }

                              public int getLength()
                              {
                                 // End is treated as exclusive: start 4 and end 9 give a length of
                                 // 5.
                                 return element.getEnd() - element.getStart();
                              }

                              public String getMessage()
                              {
                                 return MessageFormat.format("The word {0} is not correctly spelled", new String[] {element.getString()});
                              }

                              public ICompletionProposal[] getProposals()
                              {
                                 // A single proposal whose apply does nothing and whose display
                                 // string and image are null, so choosing it leaves the document
                                 // unchanged.
                                 ICompletionProposal[] proposals = new ICompletionProposal[1];
                                 proposals[0] = new ICompletionProposal(){

                                    public void apply(IDocument document)
                                    {
                                    }

                                    public Point getSelection(IDocument document)
                                    {
                                       return null;
                                    }

                                    public String getAdditionalProposalInfo()
                                    {
                                       return null;
                                    }

                                    public String getDisplayString()
                                    {
                                       return null;
                                    }

                                    public Image getImage()
                                    {
                                       return null;
                                    }

                                    public IContextInformation getContextInformation()
                                    {
                                       return null;
                                    }};
                                 return proposals;
                              }};
                           collector.accept(problem);
                        }
                     }
                  }
               }
            }
         }
         catch(BadLocationException _ignore){
         }
         catch(SpellCheckException _ignore){
         }
      }

      // Reached only after every region has been processed without cancellation.
      JFrostSpellChecker.stopService(false);
   }
}
