package com.ibm.dltj.builder;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Dictionary;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.GlossCollection;
import com.ibm.dltj.fst.MultiNet;

import java.text.CharacterIterator;

/** Support for build tools to manage an in-memory dictionary.
 *  <p>
 *  This maintains the dictionary being built or modified and glosses.
 */
public
interface DictionarySupport {
  /** Open Dictionary for this build process.
   * <p>
   * The build context that was specified when this object was created
   * determines the type of build occuring and is used to create
   * and/or configure the dictionary object appropriately.
   * <p>
   * Any classes that are defined as part of the build are registered
   * as they are encountered during the build.
   *
   * @throws BuildStopException
   */
  void
  openDictionary()
  throws DLTException, BuildStopException;
  
  /** Return a reference to the current Dictionary.
   * 
   * <p> If the {@link #openDictionary() dictionary is create} this
   * is a valid object ready to build; otherwise, this method is null.
   *
   * @return Dictionary upon which tool is working or null.
   */
  Dictionary
  getDictionary();
  
  /** Return a reference to the multinet dictionary.
   * 
   * <p> If the {@link #openDictionary() dictionary is create} this
   * is a valid object ready to build; otherwise, this method is null.
   * 
   * @return MultiNet or null if dictionary is not open
   */
  MultiNet
  getNet();
  
  /** Register a Gloss class for this build and initialize it.
   * <p>
   * Register a gloss for the dictionary and perform any static initialization.
   * 
   * @param type An arbitrary numeric value; mutually exclusive with other types
   * @param glossClass A class that implements com.ibm.dltj.Gloss
   * @throws DLTException 
   * 
   * @see com.ibm.dltj.Dictionary#addGloss(int, Gloss)
   */
  void
  registerGloss(int type, Class<? extends Gloss> glossClass)
  throws DLTException;
  
  /** Associate a gloss with a word.
   * 
   * @param surfaceForm A word
   * @param gloss A Gloss instance added to the gloss collection associated with the word.
   * @throws DLTException
   */
  void
  addGlossToWord(CharacterIterator surfaceForm, Gloss gloss)
  throws DLTException;
  
  /** Add a gloss to the dictionary.
   * <p>
   * If an equivalent gloss is already in the dictionary, the method
   * will return the equivalent gloss; otherwise, it will add this gloss
   * to the dictionary and return this same gloss object.
   * <p>
   * Gloss must already be registered using {@link #registerGloss}.
   * 
   * @param gloss A gloss to add to the dictionary
   * @return The same gloss or another that was present in the dictionary
   * @throws DLTException
   */
  Gloss
  addGloss(Gloss gloss)
  throws DLTException;
  
  /** Retrieve gloss collection for a word from the in-memory dictionary.
   * 
   * @param text
   * @param length
   * @return GlossCollection or null
   * @throws DLTException
   */
  GlossCollection
  get(CharacterIterator text, int length) 
  throws DLTException;
}
