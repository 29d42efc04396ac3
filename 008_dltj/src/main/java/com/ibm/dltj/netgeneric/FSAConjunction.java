/*
 * Limits the net's root branch to what a regex over decomposition terms also accepts. apply builds
 * the regex as its own branch, holds a reference to it, and transforms the root through a
 * ConjunctionNode that walks the root (left) and the regex branch (right) in step. Each node pair
 * first offers finality transition 3 when both sides have it, then one transition for each pair of
 * present term transitions whose conjunction exists. New conjunction terms are appended to the
 * shared terms list. Only terms that existed when apply began are paired, so the appended terms
 * are not revisited.
 */
package com.ibm.dltj.netgeneric;

import com.ibm.dltj.DLTException;

import java.util.List;

/**
 * Conjunction of the net's root branch with a regular expression over decomposition terms.
 */
public class FSAConjunction {

    final RegExBuilder.RegExElement right;
    final NetGenericFullAccess net;
    final List<DecompositionTerm> terms;
    final RegExBuilder dbuilder;
    
    /**
     * Terms at this position or later are conjunctions created during the walk and are never
     * paired.
     */
    int initial_atom_count;
    NonDeterministicBuildNode trailNode;
    
    static String copyright()
    {
        return "\n\n(C) Copyright IBM Corp. 2003, 2013.\n\n";
    }

	public FSAConjunction(RegExBuilder dbuilder, NetGeneric net, List<DecompositionTerm> atoms, RegExBuilder.RegExElement right) {
	    this.right = right;
	    this.dbuilder = dbuilder;
	    terms = atoms;
		this.net = (NetGenericFullAccess)net;
	}
	
	public void apply() throws DLTException {
		int lnode = dbuilder.buildRegEx(right, 3, 0);

		//hold a reference to the built branch while the root is transformed
		net.getReferences().addReference(-1, lnode);
		
		// Read after buildRegEx, since building the regex may itself append terms.
		initial_atom_count = terms.size();
		
		ConjunctionNode start = new ConjunctionNode(net.first_base(), lnode);
		
		net.transformBranch(NetGeneric.IndexIterator.Root, NonDeterministicNodeAdapter.createAdapter(start, net));
		//drop the held reference
		net.getReferences().removeReference(-1, lnode);
	}
	
	class ConjunctionNode implements NonDeterministicBuildNode {
		final int lnode;
		final int rnode;
		
		//"-2" means the finality transition is still to be checked, "-1" means the finality transition is current
		int lpos;
		/**
		 * Position of the current right term; -1 means no right term has been tried yet for this
		 * left term.
		 */
		int rpos;
		int cur_index;
		
		
		public ConjunctionNode(int lnode, int rnode) {
			this.lnode = lnode;
			this.rnode = rnode;
		}
		
		/**
		 * Starting with lpos at -1 skips the finality check, so the loop only creates every
		 * missing conjunction term before the maximum index is raised past them.
		 */
		@Override
		public void updateMaxIndex() throws DLTException {
			//run through all term transitions once so that any missing conjunction terms get created
			lpos = -1;
			rpos = -1;
			while(nextTransition())
				;
			net.setMaxIndex(terms.size() + 4);		            
		}
		
		@Override
		public void startEnumeration() throws DLTException {
			lpos = -2;
			rpos = -1;
			cur_index = -1;       
		}

		@Override
		public boolean startEpsilonEnumeration() throws DLTException {
		    return false;
		}

		@Override
		public NonDeterministicBuildNode nextEpsilonTransition() {
			return null;
		}
    	
		@Override
        public boolean nextTransition() {
    	    // The first call after startEnumeration offers index 3 when both sides are final, and
    	    // leaves lpos at -1 so getChild knows the finality transition is current.
    	    if(lpos == -2) {
                lpos++;
                if(net.transitionPresent(lnode, 3) && net.transitionPresent(rnode, 3)) {
                    cur_index = 3;
                    return true;
                }
            }

    	    if(lpos == -1) {//find the next left-position
    	        do {
    	        	lpos++;
    	        } while(lpos < initial_atom_count && !net.transitionPresent(lnode, lpos + 4));  
    	        rpos = -1;
    	    }

    	    // Moves rpos to the next right term present on rnode; when the right terms run out, it
    	    // moves lpos to the next present left term, resets rpos to -1 and the outer loop
    	    // continues.
    	    while(lpos < initial_atom_count) {
    	        do {
    	        	rpos++;
    	            if(rpos >= initial_atom_count) {//find the next left-position
    	                do {
    	                	lpos++;
    	                } while(lpos < initial_atom_count && !net.transitionPresent(lnode, lpos + 4));  
    	                rpos = -1;
    	                break;
    	            }
    	        } while(!net.transitionPresent(rnode, rpos + 4));
    	        if(rpos == -1) {
    	        	continue;
    	        }
    	            
                // A null conjunction means the pair cannot be combined, so it yields no
                // transition.
                DecompositionTerm dterm = DecompositionTerm.createConjunction(terms.get(lpos), terms.get(rpos));
                if(dterm == null) {
                    continue;
                }
                
                //Find the transition
                int tindex = terms.indexOf(dterm);
                if(tindex == -1) {
                    tindex = terms.size();
                    terms.add(dterm);
                }
                
                // For example, with 6 terms a new conjunction is stored at position 6 and returned
                // as index 10.
                cur_index = tindex + 4;
                return true;
    	    }
    	    
            return false;
        }

		@Override
        public Object getChild() throws DLTException {
            // lpos is -1 only right after the finality transition, so the left side's final value
            // is used and the right side's is not.
            if(lpos == -1) {
            	//FINAL state...we just return the left side's final value
            	return net.transitionValue(lnode, 3);
            }
            
            return new ConjunctionNode(net.transitionValue(lnode, lpos + 4), net.transitionValue(rnode, rpos + 4));
        }

		@Override
        public int getIndex() {
           return cur_index;
        }
        
		@Override
        public void endEnumeration() {
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            // Includes the outer instance, so nodes from different conjunctions stay distinct.
            result = prime * result + getOuterType().hashCode();
            result = prime * result + lnode;
            result = prime * result + rnode;
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            ConjunctionNode other = (ConjunctionNode) obj;
            if (!getOuterType().equals(other.getOuterType()))
                return false;
            if (lnode != other.lnode)
                return false;
            if (rnode != other.rnode)
                return false;
            return true;
        }

        private FSAConjunction getOuterType() {
            return FSAConjunction.this;
        }
	}
}
