package com.ibm.dltj.netgeneric;

import com.ibm.dltj.DLTException;

/** Treat a node as a state in a non-deterministic automaton.
 * In a non-deterministic automaton epsilon transitions may be used.  That  
 * is, some transitions imply no termination, only going to another node.  
 * Since epsilon transitions, in effect, make the node the same as it's
 * child(ren) the transitions are enumerated as each child's transitions.
 * 
 * Each index may be one transition or several.  This implementation
 * assumes that there are no loops caused by epsilon transitions.
 *
 */
public interface NonDeterministicBuildNode {

    /** Copyright statement
     * 
     */
    final static String COPYRIGHT = "\n\n(C) Copyright IBM Corp. 2003, 2013.\n\n";

    /** Begin epsilon enumeration.
     * 
     * @return true if there are epsilon transistions
     * @throws DLTException for an error in the node
     */
    boolean startEpsilonEnumeration() throws DLTException;
    
    /** Get the next epsilon transition.
     * 
     * @return next transition or null at the end
     */
    NonDeterministicBuildNode nextEpsilonTransition();
    
    /** Begin regular enumeration.
     * 
     * @throws DLTException for an error in the node
     */
    void startEnumeration() throws DLTException ;

    /** End enumeration.
     */
    void endEnumeration();
    
    /** Get the next transition.
     * 
     * @return true if there is a next transition
     */
    public boolean nextTransition();


    /** Get the current index.
     * 
     * @return current index
     */
    public int getIndex();


    /** Get the child object for the current transition.
     * 
     * @return child object or null
     * @throws DLTException for an error in the node
     */
    public Object getChild() throws DLTException ;
    
    /** Update the maximum index.
     * Typical implementation should call this on each child.
     * 
     * @throws DLTException for an error in the node
     */
    public void updateMaxIndex() throws DLTException ;
    
}
