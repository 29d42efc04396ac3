/*
 * Decodes the best label sequence one position at a time. For each position the caller supplies
 * state values and a transition matrix, then calls forward(), which keeps only the previous and
 * current score rows plus back-pointers for each position. decode() adds the move into the final
 * label and follows the back-pointers. clear() resets the position count so the buffers can be
 * reused for the next sequence.
 */
package com.ibm.dltj.crf;

import com.ibm.dltj.gloss.CRFLabelSet;
import com.ibm.dltj.gloss.CRFTransitionFeatureGloss;

/**
 * {@link Viterbi} finds the most likely label sequence for the observed
 * features. Only the scores of the previous and the current position are
 * kept, together with back-pointers for decoding the path.
 * 
 */
final class Viterbi {

    private int       _size = 0;

    /**
     * Two score rows used alternately: position j writes row (j+1)&1 and reads row j&1, which the
     * position before it wrote.
     */
    private final float[][] _alpha;
    /**
     * State values of the position being added; forward() zeroes each entry once it has been added
     * into the scores.
     */
    private final float[]  _theta;                   
    /**
     * Transition matrix of the current position, one row per previous label. Columns from 2 onward
     * hold the weight for each label, while columns 0 and 1 feed the pruning test in forward().
     */
    private       float[][]   _psi;

    /**
     * Back-pointers stored at [position * labelCount + label]; the row for position 0 is never
     * written.
     */
    private       int[]        _prev;

    private final CRFLabelSet    _labelSet;
    private final FeatureValueMapping _mapping;

    /**
     * Label with the best score at the most recently added position.
     */
    private       int         _maxAt;
    /**
     * Decoded labels; only the first size() entries belong to the current sequence.
     */
    private       int[]       _path;
    
    static String getCopyright() {
        return "\n\n(C) Copyright IBM Corp. 2003, 2012.\n\n";
    }
    
    public Viterbi(final CRFLabelSet labelSet, final FeatureValueMapping mapping) {
        this(labelSet, mapping, 32);
    }
    
    /**
     * length is the number of positions the buffers hold from the start; longer sequences need
     * ensureCapacity().
     */
    public Viterbi(final CRFLabelSet labelSet, final FeatureValueMapping mapping, final int length) {
        super();
        
        if (labelSet == null) {
            throw new IllegalArgumentException();
        }
        if (mapping == null) {
            throw new IllegalArgumentException();
        }
        if (length < 0) {
            throw new IllegalArgumentException();
        }
        
        _prev = new int[length * labelSet.size()];
        
        _labelSet = labelSet;
        _mapping  = mapping;
        
        final int p = _labelSet.size();
        
        _alpha  = new float[2][p];
        _theta  = new float[p];
        _path   = new int[length];
    }
    
    public void clear() {
        if (_size == 0) {
            return;
        }
        _size = 0;
    }
    
    public boolean isEmpty() {
        return _size == 0;
    }
    
    public int size() {
        return _size;
    }
    
    /**
     * Replaces the arrays without copying, so call it before the first forward() of a sequence,
     * not midway, or earlier back-pointers are lost.
     */
    public void ensureCapacity(final int length) {
        if (length < 0) {
            throw new IllegalArgumentException();
        }
        // TODO use a per sequence store for prev instead
        if (_prev.length < length * _labelSet.size()) {
            _prev = new int[length * _labelSet.size()];
        }
        if (_path.length < length) {
            _path = new int[length];
        }
    }
    
    public void addStateFeature(final int index) {    
        _mapping.getValue(index, _theta);
    }

    /**
     * Keeps the matrix returned by the gloss's w(); it must be set before forward() runs.
     */
    public void addTransitionFeature(final CRFTransitionFeatureGloss data) {
        assert data != null;
        _psi = data.w();
    }
    
    /**
     * For a new position j, j=0 scores each label from the start label's row. Otherwise each label
     * is first scored from the best previous label. Another previous label l is scanned only when
     * its score plus psi[l][1] exceeds the best score plus psi[best][0], and any higher score
     * replaces the back-pointer. State values are added last and the new best is tracked.
     */
    public void forward() {
        final int i = _size - 1;
        final int j = _size;

        _size += 1;
        
        final float[] A_i = _alpha[(i+1)&1];
        final float[] A_j = _alpha[(j+1)&1];
        final float[]  theta = _theta;
        
        final int size = _labelSet.size();        
        
        if (j == 0) {
            final float[] psi_f = _psi[_labelSet.getStartId()];
            float max_A_j = -Float.MAX_VALUE;
            for (int r = 0; r < size; ++r) {
                A_j[r] = psi_f[r+2] + theta[r];
                theta[r] = 0.0f;
                
                if (max_A_j < A_j[r]) {
                    max_A_j = A_j[r];
                    _maxAt = r;
                }
            }
            return;
        }
        
        float max_A_i   = A_i[_maxAt];
        final float[] A_i_0 = _psi[_maxAt];
        
        float r1_0 = A_i_0[0];
        float r1   = max_A_i + r1_0;
        for (int r = 0; r < size; ++r) {
            A_j[r]       = max_A_i + A_i_0[r+2];
            _prev[j*size + r] = _maxAt;
        }
        
        for (int r1_l = 0; r1_l < size; ++r1_l) {
            float max_A_i_l = A_i[r1_l];
            final float[] A_i_l = _psi[r1_l];
            
            if (r1_l != _maxAt && r1 < max_A_i_l + A_i_l[1]) {
               
                for (int r2 = 0; r2 < size; ++r2) {
                    final float r2_2 = max_A_i_l + A_i_l[r2+2];
                    if (A_j[r2] < r2_2) {
                        A_j[r2] = r2_2;
                        _prev[j*size + r2] = r1_l;
                    }
                }
            }
        }
        
        float max_A_j = -Float.MAX_VALUE;
        for (int k = 0; k < size; ++k) {
            final float u_k = A_j[k];
            final float p_k = u_k + theta[k];

            theta[k] = 0.0f;
            A_j[k] = p_k;

            if (max_A_j < p_k) {
                max_A_j = p_k;
                _maxAt = k;
            }
        }
    }

    /**
     * Adds to each last score the move into the final label, column end_id+2, picks the best
     * label, then follows back-pointers down to position 0. Scores are overwritten in place; with
     * no positions the path array is returned unchanged.
     */
    public int[] decode() {
        if (_size > 0) {
            // The last position, _size-1, wrote row _size&1.
            final int i = _size & 1;
            final float[] A_j = _alpha[i];
            final int end_id = _labelSet.getFinalId();
        
            final int size = _labelSet.size();
            
            float max_A_j = -Float.MAX_VALUE;
            for (int k = 0; k < size; ++k) {
                final float u_k = A_j[k];
                final float p_k = u_k + _psi[k][end_id+2];
                A_j[k] = p_k;
                if (max_A_j < p_k) {
                    max_A_j = p_k;
                    _maxAt = k;
                }
            }
            int state = _maxAt;
            for (int j = _size - 1; j >= 0; --j) {
                _path[j] = state;
                state = _prev[j*size + state];
            }
        }
        // Returns the internal array itself, which may be longer than size().
        return _path;
    }
    
}
