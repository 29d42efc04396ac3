package com.ibm.dltj.builder.ja;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Reads TR/TRLE data files and stores data in two separate indices.  Access to the
 * entries in the given indices is by an integer index and a key triple.
 * Each line of a file holds six numbers: the first three form the key, the
 * last three a value added to the key's set.
 */
public abstract class AbstaractTrHandler {
   
   /**
    * These initializers run inside the base constructor, before any subclass instance field is
    * set. The prepare methods may therefore only use static state or constants.
    */
   private final Map<Integer, Map<Ternary, Set<Ternary>>> _data1 = prepareTrData();   
   private final Map<Integer, Map<Ternary, Set<Ternary>>> _data2 = prepareTrleData();
   
   protected AbstaractTrHandler() {
      super();
   }

   protected abstract Map<Integer, Map<Ternary, Set<Ternary>>> prepareTrData();

   protected abstract Map<Integer, Map<Ternary, Set<Ternary>>> prepareTrleData();

   /**
    * Returns null for an index that no line in the file starts with.
    */
   public final Map<Ternary, Set<Ternary>> getData1(int index1){
     return _data1.get(new Integer(index1));       
   }

   public final Map<Ternary, Set<Ternary>> getData2(int index1){
     return _data2.get(new Integer(index1));       
   }
   
   /**
    * Read the input data and construct the index based on it.
    * @return first number to (key triple to set of value triples)
    */
   protected final Map<Integer, Map<Ternary, Set<Ternary>>> createIndex(final String fname){
      final Map<Integer, Map<Ternary, Set<Ternary>>> data = new TreeMap<Integer, Map<Ternary, Set<Ternary>>>();      
      try {
         // A relative name resolves against the runtime class's package, so each subclass reads
         // the files stored beside itself.
         InputStream is = getClass().getResourceAsStream(fname);
         BufferedReader reader = 
            new BufferedReader(new InputStreamReader(is, "utf-8"));
         StreamTokenizer tokenizer = new StreamTokenizer(reader);
         tokenizer.parseNumbers();
         tokenizer.commentChar('#');
         // Commas and braces count as blanks, so "{1,2,3},{4,5,6}" reads as six numbers. Text
         // after '#' is skipped.
         tokenizer.whitespaceChars(',', ',');
         tokenizer.whitespaceChars('{', '{');
         tokenizer.whitespaceChars('}', '}');
         // Line ends are returned as tokens because a record is exactly one line.
         tokenizer.eolIsSignificant(true);    
         int[] senary         = new int[6];
         int   count          = 0;    
         
         int token;
         do {
            token = tokenizer.nextToken();
            switch (token) {
            case StreamTokenizer.TT_NUMBER: {
               // nval is a double; the cast drops any fraction.
               senary[count++] = (int)tokenizer.nval;
               continue;    
            }       
            case StreamTokenizer.TT_EOF:
            case StreamTokenizer.TT_EOL: {
               // Lines with fewer than six numbers, including blank and comment-only lines, store
               // nothing.
               if (count == senary.length) {
                  // group by the first number
                  Integer index = new Integer(senary[0]);
                  Map<Ternary, Set<Ternary>> map = data.get(index);
                  if (map == null) {
                     map = new TreeMap<Ternary, Set<Ternary>>();
                     data.put(index, map);       
                  }
                  // handle the key (a triple) and its set of value triples
                  Ternary key = new Ternary(senary[0], senary[1], senary[2]);
                  Set<Ternary> set = map.get(key);
                  if (set == null) {
                     set = new TreeSet<Ternary>();
                     map.put(key, set);
                  }
                  Ternary value = new Ternary(senary[3], senary[4], senary[5]);
                  // Duplicate lines collapse into one entry because the set orders Ternary by
                  // value.
                  set.add(value);    
               }    
               count = 0;    
               Arrays.fill(senary, 0);
               continue;    
            }       
            } // end of switch
         } while (token != StreamTokenizer.TT_EOF);
            
         reader.close();    
      }
      catch (UnsupportedEncodingException e) {
         // I/O errors are only printed; whatever was read so far is returned.
         e.printStackTrace();    
      }
      catch (java.io.IOException e) {
         e.printStackTrace();    
      }
      return data;
   }
}
