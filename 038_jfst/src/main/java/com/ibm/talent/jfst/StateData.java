package com.ibm.talent.jfst;

/**
 * Helper object.
 */
final class StateData {
    /**
     * The transition taken.
     */
    Transition trans;
    
    /**
     * The element.
     */
    AnnotationElement ae;
    
    /**
     * The state before this one.
     */
    StateData backReference;
    
    /**
     * The priority of this state.
     */
    int priority;
    
    /**
     * @return The copyright string for this class.
     */
    static String getCopyright() {
        return "\n\n(C) Copyright Example Holdings 2006, 2013.\n\n";    
    }
    
    /**
     * Constructor.
     * @param trans The transition taken.
     * @param ae The element on the state.
     * @param backReference From where we got here.
     * @param priority The priority of this state.
     */
    public StateData(Transition trans, AnnotationElement ae, StateData backReference, int priority) {
        // The fields are package-private and mutable. Following backReference from any instance
        // walks the path taken in reverse order.
        super();
        this.ae                = ae;
        this.trans             = trans;
        this.backReference     = backReference;
        this.priority          = priority;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // Leaves out backReference and priority, so printing one state does not print its whole
        // chain.
        return "StateData [trans=" + trans + ", ae=" + ae + "]";
    }
}
