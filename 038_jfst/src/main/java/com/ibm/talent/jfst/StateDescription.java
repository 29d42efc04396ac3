package com.ibm.talent.jfst;

/**
 * Defines one node in the state machine.
 */
final class StateDescription {
    /**
     * The state has all transitions (in a particular order).
     */
    private final Transition[] transitions;
    
    /**
     * A flag for being a terminal state.
     */
    private final boolean terminal;
    
    /**
     * @return The copyright string for this class.
     */
    static String getCopyright() {
        return "\n\n(C) Copyright Example Holdings 2006, 2013.\n\n";    
    }
    
    /**
     * Constructor.
     * @param transitions Array of transitions.
     * @param terminal Flag to show that the state is terminal.
     */
    StateDescription(Transition[] transitions, boolean terminal) {
        // The caller's array is kept as is, so setTransition also writes into that array.
        this.transitions = transitions;
        this.terminal = terminal;
    }
    
    /**
     * @return <code>true</code> If the state is terminal, else <code>false</code>.
     */
    boolean isTerminal() {
        return terminal;
    }
    
    /**
     * Getter.
     * @param symbolCode 0-based index to find the element by.
     * @return The retrieved transition.
     */
    Transition getTransition(int symbolCode) {
        // symbolCode must be from 0 to getLength() - 1; otherwise ArrayIndexOutOfBoundsException
        // is thrown.
        return transitions[symbolCode];
    }
    
    /**
     * Setter.
     * @param trans The transition to apply.
     * @param symbolCode The 0-based index used.
     */
    void setTransition(Transition trans, int symbolCode) {
        // The field is final, but its contents are not; this changes the state in place.
        transitions[symbolCode] = trans;
    }
    
    /**
     * @return The length of the transitions.
     */
    int getLength() {
        return transitions.length;
    }
}
