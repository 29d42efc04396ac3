package com.ibm.dltj.netgeneric;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Messages;

/** Interface for payload manipulation tools.
 * 
 *
 */
public interface PayloadManipulator {

    /** Copyright statement
     * 
     */
    final static String COPYRIGHT = "\n\n(C) Copyright IBM Corp. 2003, 2013.\n\n";
    
    /** The payload is undefined; using it raises an error. */
    public static final PayloadManipulator Undefined = new UndefinedManipulator();
    
    /** The payload is interpreted as an integer. */
    public static final PayloadManipulator SimpleInteger = new SimpleIntegerManipulator();
    
    
    /** Dereference.
     * Decrement the reference counter on this object.
     * 
     * @param payload object to dereference
     */
    void dereference(int payload);

    /** Reference.
     * Increement the reference counter on this object.
     * 
     * @param payload object to reference
     * @return the payload
     */
    int reference(int payload);

    /** Merge payload.
     * Merge two integer-valued payloads (for use in FSA state depth numbers).
     * 
     * @param payload 1st payload
     * @param payload2 2nd payload
     * @return combined payload.
     * @throws DLTException when payloads cannot be merged
     */
    int mergeInternal(int payload, int payload2) throws DLTException;
    
    /** Intersection.
     * In the fixed-int implemenation, the simples rules is used.  It's harder
     * to implement for pointers and such.
     * 
     * @param payload 1st payload
     * @param payload2 2nd payload
     * @return the new payload value
     */
    int intersectInternal(int payload, int payload2) throws DLTException;
        
    /** Subtraction
     * In the fixed-int implemenation, the simples rules is used.  It's harder
     * to implement for pointers and such.
     * 
     * @return new payload value
     */
    int subtractInternal(int payload, int payload2) throws DLTException;
        
    
    /** Merge payloads.
     * Merge the objects (this is for the payload map and BuildNodeBase's)
     * payload3 may be null, which may be just a placeholder for a new object, or
     * a value (such as an FST or FSA length/depth).
     * 
     * @param payload old payload
     * @param payload3 new payload
     * @return new payload value
     * @throws DLTException when payloads cannot be merged
     */
    int merge(int payload, Object payload3) throws DLTException;
    
    /** Subtract payloads.
     * Take the subtraction of payloads.  By removing an object which isn't 
     * present it is ignored.  By removing an object which is present, it is
     * removed from the set.  In this case it is only removed if the payload
     * matches exactly.
     * 
     * @param payload old payload
     * @param payload3 new payload to remove
     * @return new payload value
     * @throws DLTException when payloads cannot be merged
     */
    int subtract(int payload, Object payload3) throws DLTException;
    
    /** Intersect payloads.
     * 
     * @param payload old payload
     * @param payload3 new payload 
     * @return new payload value
     * @throws DLTException when payloads cannot be merged
     */
    int intersect(int payload, Object payload3) throws DLTException;
        

    /** Returns an Object for the payload.
     * In fixed integer mode, this just returns the value.  But in variable
     * precision mode, it returns an an object of index or a variable length
     * integer.
     * 
     * @param payload payload to convert to an object
     * @return payload as an object
     * @throws DLTException for an error in the payload manipulation
     */
    Object getObject(int payload) throws DLTException;    
    
    /** Implementation of PayloadManipulator for simple (int or log) payloads.
     * 
     *
     */
    class SimpleIntegerManipulator implements PayloadManipulator {
        
        /** Dereference.
         * Decrement the referenc counter on this object.
         * 
         * @param payload object to dereference
         */
        public void dereference(int payload) {
            //Nothing to do
        }
        
        /** Returns an Object for the payload.
         * In fixed integer mode, this just returns the value.  But in variable
         * precision mode, it returns an an object of index or a variable length
         * integer.
         * 
         * @return payload as an object
         */
        public Object getObject(int payload) throws DLTException {
            // Identity mapping, autoboxed to Integer.
            return payload;
        }
        
        
        /** Merge a new payload with the current payload and returns the new payload.
         * The new payload is an object, allowing string as well as integer depth maps. 
         * 
         * @param payload old payload
         * @param payload2 new payload 
         * @return new payload value
         */
        public int merge(int payload, Object payload2) throws DLTException {
            // An old payload of -1 takes the new value; a defined one must equal it. For example,
            // merge(-1, 4) is 4, merge(4, 4) is 4, and merge(4, 5) throws. payload2 is unboxed, so
            // it must be a non-null Integer.
            if (payload != -1 && payload !=  (Integer)payload2) throw new DLTException(Messages.getString("payload.conflict"));
            return (Integer)payload2;
        }
        
        /** Merge two integer-valued payloads (typically from the FSA state depth numbers hashes).
         * Returns a new payload number.
         * 
         * @param payload 1st payload
         * @param payload2 2nd payload
         * @return combined payload.
         * @throws DLTException when payloads cannot be merged
         */
        public int mergeInternal(int payload, int payload2) throws DLTException {
            // -1 means no payload. An undefined side yields the other, equal values pass through,
            // and two different defined values conflict: (-1,3) gives 3, (3,-1) gives 3, and (3,4)
            // throws.
            if (payload != -1 && payload != payload2) {
                
                //Do a merge that conserves payloads.  A payload merged with
                //an undefined one is carried over; conflicting payloads are an error.
                if (payload2 == -1) return payload;

                throw new DLTException(Messages.getString("payload.conflict"));
            }
            return payload2;
        }
        
        /** Increment the reference count of this object.
         * 
         * @param payload object to reference (if appropriate)
         * @return payload reference
         */
        public int reference(int payload) {
            //Nothing to do
          return payload;
        }
        
        public int intersect(int payload, Object payload2) throws DLTException {
            // A null second payload shares nothing with the first, so the result is -1.
            if (payload2 == null) {
                return -1;
            }
            else {
                final int i2 = (Integer)payload2;
                // Equal values survive, one undefined side gives -1, and two different defined
                // values conflict: (3,3) gives 3, (3,-1) gives -1, and (3,4) throws.
                if (payload == i2) return i2; 
                if (payload != -1 && i2 != -1) throw new DLTException(Messages.getString("payload.conflict"));
                return -1; 
            }
        }

        public int intersectInternal(int payload, int payload2) throws DLTException {
            // Same rules as intersect without the null case: (3,3) gives 3, (-1,3) gives -1, and
            // (3,4) throws.
            if (payload == payload2) return payload2; 
            if (payload != -1 && payload2 != -1) throw new DLTException(Messages.getString("payload.conflict"));
            return -1; 
        }

        public int subtract(int payload, Object payload2) throws DLTException {
            if (payload2 == null) {
                // A null payload removes nothing, so the old payload stays.
                return payload; //can't remove
            }
            else {
                final int p2 = (Integer)payload2;
                // Removal needs a matching value or an undefined old one, and always leaves -1:
                // (3,3) gives -1, (-1,7) gives -1, and (3,4) throws.
                if (payload != p2 && payload != -1) throw new DLTException(Messages.getString("payload.conflict"));
                return -1;
            }
        }

        public int subtractInternal(int payload, int payload2) throws DLTException {
            // Removing an undefined payload keeps the old one, so (3,-1) gives 3. (3,3) and (-1,x)
            // give -1, and (3,4) throws.
            if (payload != payload2 && payload != -1) {    //For subsets, this may be an error
                if (payload2 == -1) return payload;
                throw new DLTException(Messages.getString("payload.conflict"));
            }
            return -1; 
        }

    }
    
    /** Implementation of PayloadManipulator that doesn't use the payload.
     * 
     *
     */
    class UndefinedManipulator implements PayloadManipulator {
        
        /** Dereference.
         * Decrement the referenc counter on this object.
         * 
         * @param payload object to dereference
         */
        public void dereference(int payload) {
            // Reference counting an undefined payload is a programming error; with assertions off
            // the call does nothing.
            assert false;   //undefined payload use in refcounting
        }
    
        /** Returns an Object for the payload.
         * In fixed integer mode, this just returns the value.  But in variable
         * precision mode, it returns an an object of index or a variable length
         * integer.
         * 
         * @return payload as an object
         */
        public Object getObject(int payload) throws DLTException {
            // Every value operation on an undefined payload throws, so a collision on an index
            // using this manipulator during collation raises DLTException.
            throw new DLTException(Messages.getString("payload.undefined"));
        }
        
        /** Merge a new payload with the current payload and returns the new payload.
         * The new payload is an object, allowing string as well as integer depth maps. 
         * 
         * @param payload old payload
         * @param payload2 new payload 
         * @return new payload value
         */
        public int merge(int payload, Object payload2) throws DLTException {
            throw new DLTException(Messages.getString("payload.undefined"));
        }
        
        /** Merge two integer-valued payloads (typically from the FSA state depth numbers hashes).
         * Returns a new payload number.
         * 
         * @param payload 1st payload
         * @param payload2 2nd payload
         * @return combined payload.
         * @throws DLTException when payloads cannot be merged
         */
        public int mergeInternal(int payload, int payload2) throws DLTException {
            throw new DLTException(Messages.getString("payload.undefined"));
        }
        
        /** Increment the reference count of this object.
         * 
         * @param payload object to reference (if appropriate)
         * @return payload reference
         */
        public int reference(int payload) {
            // With assertions off, the payload is returned unchanged.
            assert false;   //undefined payload use in refcounting
          return payload;
        }
        
        /* (non-Javadoc)
         * @see com.ibm.dltj.netgeneric.PayloadManipulator#intersect(int, java.lang.Object)
         */
        public int intersect(int payload, Object payload2) throws DLTException {
            throw new DLTException(Messages.getString("payload.undefined"));
        }

        /* (non-Javadoc)
         * @see com.ibm.dltj.netgeneric.PayloadManipulator#intersectInternal(int, int)
         */
        public int intersectInternal(int payload, int payload2) throws DLTException {
            throw new DLTException(Messages.getString("payload.undefined"));
        }

        /* (non-Javadoc)
         * @see com.ibm.dltj.netgeneric.PayloadManipulator#subtract(int, java.lang.Object)
         */
        public int subtract(int payload, Object payload2) throws DLTException {
            throw new DLTException(Messages.getString("payload.undefined"));
        }

        /* (non-Javadoc)
         *@see com.ibm.dltj.netgeneric.PayloadManipulator#subtractInternal(int, int)
         */
        public int subtractInternal(int payload, int payload2) throws DLTException {
            throw new DLTException(Messages.getString("payload.undefined"));
        }

    }
}
