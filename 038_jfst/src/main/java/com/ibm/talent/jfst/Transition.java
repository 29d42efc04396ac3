package com.ibm.talent.jfst;

import com.ibm.talent.jfst.symbol.Symbol;

/**
 * One outgoing edge of a state. A state's transitions form a list through nextAlternate, and
 * nextState points at the first transition of the target state, so the graph can be followed
 * through these references alone.
 */
final class Transition {
    private int symbolNumber; // index of the symbol this transition matches

    private int stateNumber; // number of state the transition is from

    private int nextStateNumber; // number of state the transition is to

    private Symbol symbol; // compiled symbol object

    private String stringSymbol; // string form of the symbol

    private Transition nextState; // first transition of the next state

    private Transition nextAlternate; // next alternative transition of the same state

    private boolean terminal;

    static String getCopyright() {
        return "\n\n(C) Copyright Acme Holdings 2006, 2013.\n\n";//$NON-NLS-1$
    }

    Transition() {
        super();
    }

    /**
     * A symbol number of -1 comes with a null symbol and string. A next state number of 0 means
     * none was given.
     */
    Transition(int theSymbolNumber, int theNextState, int theState,
            Symbol aSymbol, String aStringSymbols) {
        stringSymbol = aStringSymbols;
        symbol = aSymbol;

        this.symbolNumber = theSymbolNumber;
        this.stateNumber = theState;
        this.nextStateNumber = theNextState;
        this.terminal = false;
    }

    Transition getNextState() {
        return nextState;
    }

    void setNextState(Transition theNextState) {
        nextState = theNextState;
    }

    Transition getNextAlternate() {
        return nextAlternate;
    }

    void setNextAlternate(Transition theNextAlternate) {
        nextAlternate = theNextAlternate;
    }

    boolean isTerminal() {
        return terminal;
    }

    void setTerminal(boolean isTerminal) {
        terminal = isTerminal;
    }

    void setTerminal() {
        terminal = true;
    }

    int getSymbolNumber() {
        return symbolNumber;
    }

    /**
     * @return Returns the stateNumber.
     */
    int getStateNumber() {
        return stateNumber;
    }

    int getNextStateNumber() {
        return nextStateNumber;
    }

    Symbol getSymbol() {
        return symbol;
    }

    String getStringSymbol() {
        return stringSymbol;
    }

    /**
     * Hashes on the symbol number only. equals is not overridden, so equality stays by identity.
     */
    @Override
    public int hashCode() {
        return symbolNumber;
    }

	@Override
	public String toString() {
		return "Transition [symbolNumber=" + symbolNumber + ", stateNumber="
				+ stateNumber + ", nextStateNumber=" + nextStateNumber
				+ ", symbol=" + symbol + ", stringSymbol=" + stringSymbol
				+ ", nextState=" + (nextState == null ? null : nextState.getStateNumber())
				+ ", nextAlternate="
				+ (nextAlternate == null ? null : nextAlternate.getSymbolNumber())
				+ ", terminal=" + terminal + "]";
	}    
}
