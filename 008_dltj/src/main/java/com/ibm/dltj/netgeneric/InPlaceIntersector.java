/*
 * Intersects a left branch with the stored right root and builds the result nodes in place through
 * BuildEngine.buildAndIntegrate. IntersectNode walks both branches in step over the indices
 * present on both sides. Below the first link index, the values are payloads and are combined by
 * the payload manipulator's intersectInternal. Identical targets are reused as they are, and a
 * transition missing on either side gives -1.
 */
package com.ibm.dltj.netgeneric;

import com.ibm.dltj.DLTException;

class InPlaceIntersector extends BuildEngine 
implements NetGeneric.ChangeEncapsulator
{

    static String getCopyright()
    {
        return "\n\nLicensed Materials - Property of IBM\n" + "5724-Z21 ASW16ZZ\n"
            + "(C) Copyright IBM Corp. 2003, 2013. All Rights Reserved.\n" + "US Government Users Restricted Rights - Use, duplication or\n"
            + "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";
    }

    /**
     * Right branch used by Apply; intersectBranches resets it before each use.
     */
    int rroot;
	InPlaceIntersector(NetGenericImpl net, int rroot) {
		super(net);
		this.rroot = rroot;
	}
	void reset(int rroot) { this.rroot = rroot; }
	
	@Override
	public int Apply(int a_lbase) throws DLTException {
	    // A branch intersected with itself is the branch itself, so nothing is built.
	    if(a_lbase == rroot)
	        return rroot;
	    
		// If either side is -1, the intersection is empty and -1 is returned.
		if(a_lbase == -1 || rroot == -1) 
			return -1;
		
		return buildAndIntegrate(new IntersectNode(a_lbase, rroot));
	}
	
	public int intersectBranches(int left, int right) throws DLTException
	{
		reset(right);
		return Apply(left);
	}
	
	//intersection of the left and right branches, built in place in the net
	class IntersectNode extends BuildNodeBase {
		int left;
		int right;
		
		public IntersectNode(int left, int right) throws DLTException {
			this.left = left;
			this.right = right;
		}
		
        @Override
        public String toString() {
            return "<" + left + ',' + right + '>' + (assigned_node != Integer.MIN_VALUE ? "A" + assigned_node : "");
        }
        
        @Override
        public BuildNode getChild() throws DLTException {
			int i = depth;
			
			int a = net.takeTransition(left, i, -1);
			if(a == -1) 
				return makeAssignedNode(-1);
			int b = net.takeTransition(right,i,-1);
			if(b == -1) 
				return makeAssignedNode(-1);
			
			// Both sides point to the same subtree, so that subtree is reused instead of being
			// walked again.
			if(a == b) {//no further intersection possible
				return makeAssignedNode(b);
			}
			
			// Indices below the first link index hold payloads rather than child nodes.
			if(i < net.getFirstLinkIndex()) {
				a = net.getPayloadManipulator(i).intersectInternal(a, b);
				return makeAssignedNode(a);
			}

			return new IntersectNode(a, b);
		}

		@Override
		public int getIndex() {
			return depth;
		}

		@Override
		public boolean nextTransition() {
			// Scans the indices after depth until one is present on both sides; on reaching the
			// maximum, depth is restored and the enumeration ends. Because i is incremented before
			// the first test, index 0 is never offered.
			int orig_i = depth;
			int i = orig_i;
			
			int max = net.getMaxIndex();

			do {
				i++;						
				if(i == max) {
					depth = orig_i;
					return false;
				}
			} while(!net.transitionPresent(left, i) || !net.transitionPresent(right, i));
			
			depth = i;
			
			return true;
		}

		@Override
		public void startEnumeration()  {
			depth = 0;
		}

		@Override
		public int hashCode() {
			// Hash and equality depend only on the (left, right) pair, so repeated pairs are
			// recognised as the same node.
			final int prime = 31;
			int result = 0;
			result = prime * result + right;
			result = prime * result + left;
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if(!(obj instanceof IntersectNode))
				return false;
			IntersectNode o = (IntersectNode)obj;
			
			if(left != o.left) return false;
			if(right != o.right) return false;
			return true;
		}
	}

}
