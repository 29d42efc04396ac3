/*
 * Trains CRF weights one observation sequence at a time. Callers register state features for each
 * position, and transition features; state features are shared across positions and sequences
 * through a keyed store. process() runs log-domain forward and backward passes concurrently on a
 * thread pool, checks that their partition values agree, then computes label and transition
 * marginals for each position in parallel tasks. update() turns each observed label pair into
 * observed-minus-expected gradients, commit() applies them with a learning rate and cumulative L1
 * clipping, and clear() resets the state of the current sequence. close() stops the pool and
 * writes the learned state-feature weights back into the feature mapping.
 */
package com.ibm.dltj.crf;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Messages;
import com.ibm.dltj.gloss.CRFLabelSet;
import com.ibm.dltj.gloss.CRFLearningRate;
import com.ibm.dltj.gloss.CRFStateFeatureGloss;
import com.ibm.dltj.gloss.CRFTransitionFeatureGloss;
import com.ibm.dltj.netgeneric.NetGeneric;
import com.ibm.dltj.util.ArrayUtils;
import com.ibm.dltj.util.ExpUtils;
import com.ibm.dltj.util.IntArray;
import com.ibm.dltj.util.MathUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * {@link ForwardBackward} implements the forward-backward algorithm. This
 * implementation is in its simplest form, and does not implement sophisticated
 * optimization strategies such as lattices.
 * <p>
 * Lafferty et-al use the notation <i>&phi;</i> to denote the set of potential
 * functions in the CRF. The two basic potential functions are state potentials
 * and transition potentials. In this implementation, the state potentials
 * are denoted by <i>&theta;</i> and transitions by <i>&psi;</i>. Each potential
 * function has a weight to apply to it.
 * <p>
 * TODO this class maintains state between iterations, it may be possible
 * to optimize runtime performance by not clearing these structures, rather,
 * just re-initialize them as needed.
 * 
 */
class ForwardBackward {
    
    /**
     * Forward log scores indexed [position][label]. The arrays are reused across sequences and
     * regrown only when too short, so rows can be longer than the label set.
     */
    private double[][]                     _alpha = ArrayUtils.EMPTY_DOUBLE_DARRAY;
    /**
     * Backward log scores with the same layout; row length()-2 is seeded from the final label.
     */
    private double[][]                     _beta  = ArrayUtils.EMPTY_DOUBLE_DARRAY;
    
    /**
     * Log partition value chosen in weight(); the probability methods subtract it before
     * exponentiating, so each position's marginals sum to 1.
     */
    private double                         _Z;

    // || ------ learning-phase vars
    private final ArrayList<ArrayList<CRFStateFeatureGloss>> _theta;
    /**
     * At most one transition feature per position; slots with no feature stay null and score 0 in
     * psi().
     */
    private final ArrayList<CRFTransitionFeatureGloss>       _psi;
    private final CRFLearningRate          _learningRate;
    private final CRFLabelSet              _labelSet;
    private final FeatureValueMapping      _mapping;
    
    // || ------ keep one instance of each feature 
    private final Map<IntArray, CRFStateFeatureGloss> _store;

    /**
     * Marginals per position, as _pTheta[pos][label] and _pPsi[pos][prev][next]. Index 0 is never
     * allocated here, and the probability tasks add into _pTheta, so it must be zeroed between
     * sequences.
     */
    private double[][]                     _pTheta = ArrayUtils.EMPTY_DOUBLE_DARRAY;
    private double[][][]                 _pPsi  = ArrayUtils.EMPTY_DOUBLE_TARRAY;

    private final ExecutorService          _executor;
    
    static String getCopyright() {
        return "\n\n(C) Copyright IBM Corp. 2003, 2012.\n\n";
    }

    private static final Logger _logger = Logger.getLogger(ForwardBackward.class.getName());
            
    /**
     * Takes the learning rate, label set and feature mapping from the dictionary; a null
     * dictionary throws IllegalArgumentException.
     */
    public ForwardBackward(final CRFDictionary dictionary) throws DLTException {
        super();
        
        if (dictionary == null) {
            throw new IllegalArgumentException();
        }
        
        _store = new HashMap<IntArray, CRFStateFeatureGloss>();
        _theta = new ArrayList<ArrayList<CRFStateFeatureGloss>>();
        _psi   = new ArrayList<CRFTransitionFeatureGloss>();
        
        _learningRate  = dictionary.getLearningRate();
        _labelSet      = dictionary.getLabelSet();
        _mapping       = dictionary.getFeatureMapping();

        // Forward and backward are submitted together, and probability() queues one task per
        // position; the pool lives until close().
        _executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() + 1);
    }
    
    /**
     * Clear mutable internal states of the class.
     */
    public void clear() {
        // Zeroes the arrays rather than reallocating them, bounded by length(), which is the
        // _theta list size. Entries of _theta are emptied below but not removed, so length() does
        // not shrink.
        for (int i = 0, length = Math.min(_alpha.length, length()); i < length; ++i) {
            if (_alpha[i] != null) Arrays.fill(_alpha[i], 0.0);
        }
        for (int i = 0, length = Math.min(_beta.length, length()); i < length; ++i) {
            if (_beta[i] != null) Arrays.fill(_beta[i], 0.0);
        }
        _Z = 0.0;
        
        // _pTheta has to start at zero before each process() because the probability tasks
        // accumulate into it with +=.
        for (int i = 0, length = Math.min(_pTheta.length, length()); i < length; ++i) {
            if (_pTheta[i] != null) Arrays.fill(_pTheta[i], 0.0);
        }
        for (int i = 0, length = Math.min(_pPsi.length, length()); i < length; ++i) {
            if (_pPsi[i] != null) {
                for (final double[] matrix : _pPsi[i]) {
                    if (matrix != null) Arrays.fill(matrix, 0.0);
                }
            }
        }

        // Transition slots are dropped entirely while state-feature lists are emptied in place;
        // the shared instances in _store, and their weights, survive.
        _psi.clear();
        for (int i = 0, length = Math.min(_theta.size(), length()); i < length; ++i) {
            final ArrayList<CRFStateFeatureGloss> items = _theta.get(i);
            if (items != null) {
                items.clear();
            }
        }
    }
    
    /**
     * Waits up to timeout milliseconds for queued tasks, then exports the weights; the export runs
     * even if the wait timed out.
     */
    public void close(final long timeout) throws InterruptedException, DLTException {
        if (_executor != null) {
            _executor.shutdown();
            _executor.awaitTermination(timeout, TimeUnit.MILLISECONDS);
        }
        
        // One reusable buffer sized to the label set: each feature's weights are copied in label
        // order, passed to the mapping under the feature's key sequence, then zeroed before the
        // next entry.
        final double[] buffer = new double[_labelSet.size()];
        for (final Map.Entry<IntArray, CRFStateFeatureGloss> entry : _store.entrySet()) {
            final IntArray          key   = entry.getKey();
            final CRFStateFeatureGloss  value = entry.getValue();
            
            for (int i = 0; i < buffer.length; ++i) {
                buffer[i] = value.w(i);
            }
            
            final NetGeneric.IndexIterator.Array sequence = new NetGeneric.IndexIterator.Array(key.toArray());
            _mapping.addValue(sequence, buffer);
            Arrays.fill(buffer, 0.0);
        }
    }
    
    /**
     * Appends a state feature at a position. A feature seen before, at any position or in an
     * earlier sequence, reuses its instance from _store, so weights and gradients are shared. A
     * negative position or null value throws IllegalArgumentException.
     */
    public void addStateFeature(int sequence, NetGeneric.IndexIterator value) throws DLTException {
        if (sequence < 0 || value == null) {
            throw new IllegalArgumentException();
        }
        // Pads with nulls so the list index equals the position; this is also what grows length().
        while (sequence >= _theta.size()) {
            _theta.add(null);
        }
        ArrayList<CRFStateFeatureGloss> items = _theta.get(sequence);
        if (items == null) {
            items = new ArrayList<CRFStateFeatureGloss>();
            _theta.set(sequence, items);
        }
        // The key is the mapping's int-array form of the iterator; on first sight the feature's
        // initial weights are read from the mapping into a float buffer.
        final IntArray key = _mapping.toArray(value);
        CRFStateFeatureGloss f = _store.get(key);
        if (f == null) {
            final float[] buffer = new float[_labelSet.size()];
            _mapping.getValue(value, buffer);
            
            f = new CRFStateFeatureGloss(buffer);
            _store.put(key, f);
        }
        items.add(f);
    }
    
    /**
     * Sets the transition feature of a position, replacing any earlier one; a null item is ignored
     * without padding, while a negative position throws.
     */
    public void addTransitionFeature(final int sequence, final CRFTransitionFeatureGloss item) {
        if (sequence < 0) {
            throw new IllegalArgumentException();
        }
        if (item == null) {
            return;
        }
        while (sequence >= _psi.size()) {
            _psi.add(null);
        }
        _psi.set(sequence, item);
    }
    
    /**
     * Marginals are computed only after forward and backward agree; otherwise it returns false and
     * leaves _pTheta and _pPsi untouched.
     */
    public boolean process() throws DLTException {
        if (weight()) {
            return probability();
        }
        return false;
    }
    
    /**
     * Counts positions from 0. theta() of position 0 is never read by the passes: forward starts
     * at 1 and backward reads position sequence+1.
     */
    private int length() {
        return _theta.size();
    }
    
    /**
     * Sums the weight of label current over every state feature at the position; positions out of
     * range or with no features score 0, the identity for adding log scores.
     */
    private double theta(final int sequence, final int current) {
        if (sequence < 0 || sequence >= _theta.size()) {
            return 0.0;
        }
        final ArrayList<CRFStateFeatureGloss> items = _theta.get(sequence);
        if (items == null || items.isEmpty()) {
            return 0.0;
        }
        double result = 0.0;
        for (final CRFStateFeatureGloss item : items) {
            result += item.w(current);
        }
        return result;
    }
    
    /**
     * Weight of moving from label previous into label current at the position; a missing feature
     * scores 0.
     */
    private double psi(final int sequence, final int previous, final int current) {
        if (sequence < 0 || sequence >= _psi.size()) {
            return 0.0;
        }
        final CRFTransitionFeatureGloss psi = _psi.get(sequence);
        if (psi == null) {
            return 0.0;
        }
        return psi.w(previous, current);
    }

    /**
     * Run both the forward and backward procedures over the graph
     * and calculate the partition value for the graph.
     * 
     * <p>The method is synchronized to the degree that both forward()
     * and backward() are started concurrently.
     * 
     * @return {@code true} if the procedure was successful. Procedure
     * fails if the partition value is negative or the forward and
     * backward values differ by more than 10%.
     * @throws DLTException 
     */
    private boolean weight() throws DLTException {
        
        Future<Double> f1 = null;
        Future<Double> f2 = null;
        
        try {
            f1 = _executor.submit(
                    new Callable<Double>(){                
                        @Override public Double call() throws Exception {
                            return forward();                    
                        }                
                    }            
            );
            
            f2 = _executor.submit(
                    new Callable<Double>(){                
                        @Override public Double call() throws Exception {
                            return backward();                    
                        }                
                    }            
            );
            
            // get() blocks until each pass finishes; a failure in a pass arrives as
            // ExecutionException and is rethrown as DLTException with its cause.
            final double p = f1.get();
            final double q = f2.get();
            
            // The larger of the two log values becomes the partition.
            _Z = Math.max(p,  q);
            
            // Relative agreement test: p=10, q=9.5 gives 1-0.95=0.05 and passes; p=10, q=8 gives
            // 0.2 and fails. A negative partition fails outright.
            if (_Z < 0.0 || 1.0 - Math.min(p,  q) / Math.max(p,  q) > 0.1) {
                if (_logger.isLoggable(Level.INFO)) {
                    _logger.log(Level.INFO, Messages.format("info.fb.Z: ", Double.toString(p), Double.toString(q)));
                }
                return false;
            }
            return true;
            
        } catch (final InterruptedException e) {
            // Restores the interrupt flag so callers can see it, and reports failure instead of
            // throwing.
            Thread.currentThread().interrupt();
            
            return false;
            
        } catch (final ExecutionException e) {
            throw new DLTException(e.getCause());
        
        } finally {
            
            // Cancelling finished futures has no effect; this only stops a pass still running when
            // the other one failed or the wait was interrupted.
            if (f1 != null) f1.cancel(true);
            if (f2 != null) f2.cancel(true);
        }

    }

    /**
     * Fills _alpha for positions 1 to length()-1 and returns the final label's score at the last
     * position, floored at the learning-rate threshold. It indexes row 1 and never fills row 0, so
     * it relies on at least two positions.
     */
    double forward() {
        // Initialize the holding structures for the clique potential evaluation.
        _alpha = ArrayUtils.ensureCapacity(_alpha, length());
        // Rows are reallocated only when missing or too short for the label set.
        for (int i = 0; i < length(); ++i) {
            if (_alpha[i] == null || _alpha[i].length < _labelSet.size()) {
                _alpha [i] = new double[_labelSet.size()];
            }
        }

        // Initialize position 1 from the start label
        final int start_id = _labelSet.getStartId();
        // Position 1 has a single predecessor, the start label, so no log-sum-exp is needed there.
        for (int r = 0; r < _labelSet.size(); ++r) {
            _alpha[1][r] = psi(1, start_id, r) + theta(1, r);
        }

        final double[] psi = new double[_labelSet.size()];

        // Cycle through the sequence
        for (int sequence = 2; sequence < length(); ++sequence) {
            // p holds the previous position's scores and q is written in place; the psi array is
            // scratch space for the candidates of one label r.
            final double[] p = _alpha[sequence - 1];
            final double[] q = _alpha[sequence];

            for (int r = 0; r < _labelSet.size(); ++r) {
                final double b = theta(sequence, r);

                for (int s = 0; s < _labelSet.size(); ++s) {
                    final double a = psi(sequence, s, r);

                    // Candidate for reaching r from s: previous score plus transition weight plus
                    // state weight. The state weight b is the same for every s.
                    psi[s] = p[s] + a + b;
                }
                // Log-sum-exp over all predecessors s; the threshold is passed through to
                // MathUtils.
                q[r] = MathUtils.logsumexp(psi, _learningRate.threshold());
            }
        }

        return Math.max(
                _alpha[length() - 1][_labelSet.getFinalId()],
                _learningRate.threshold());
    }

	/*
	 * The scores are combined with log-sum-exp, which keeps the
	 * calculation numerically stable.
	 */

    double backward() {
        // Fills _beta from row length()-2 down to row 0 and returns the start label's score at row
        // 0, floored at the threshold; row length()-1 is never written.
        _beta = ArrayUtils.ensureCapacity(_beta, length());
        for (int i = 0; i < length(); ++i) {
            if (_beta[i] == null || _beta[i].length < _labelSet.size()) {
                _beta [i] = new double[_labelSet.size()];
            }
        }

        final int end_id  = _labelSet.getFinalId();

        for (int r = 0; r < _labelSet.size(); ++r) {
            // Seed: from any label r at position length()-2 the only move is into the final label
            // at the last position, so its score is that transition plus the final label's state
            // weight.
            _beta[length()-2][r] = psi(length() - 1, r, end_id) + theta(length() - 1, end_id);
        }

        final double[] psi = new double[_labelSet.size()];
        final double[] theta = new double[_labelSet.size()];

        // Each row p is built from the next row q: for label r it log-sums, over successors s, the
        // transition r to s plus s's state weight plus q[s].
        for (int sequence = length()-3; sequence >= 0; --sequence) {         
            final double[] p = _beta[sequence];
            final double[] q = _beta[sequence + 1];
                
            // The next position's state weights depend only on s, so they are computed once per
            // position instead of once per (r, s) pair.
            for (int s = 0; s < _labelSet.size(); ++s) {
                theta[s] = theta(sequence + 1, s);
            }
            
            for (int r = 0; r < _labelSet.size(); ++r) {
                
                for (int s = 0; s < _labelSet.size(); ++s) {
                    psi[s] = psi(sequence + 1, r, s) + theta[s] + q[s];
                }
                
                p[r] = MathUtils.logsumexp(psi, _learningRate.threshold());
            }
        }

        return Math.max(_beta[0][_labelSet.getStartId()],
                _learningRate.threshold());
    }

    /**
     * Calculates the marginal probabilities for each feature
     * using the values calculated in forward/backward passes. 
     * 
     * The calculation is parallelized between several threads. Each
     * task checks that the marginals of its position in {@code _pTheta}
     * sum to 1, up to rounding error.
     * 
     * @throws DLTException 
     */
    private boolean probability() throws DLTException {
        // Grows the marginal arrays only when too short; rows from 1 upward are sized to the label
        // set, and index 0 is left as it is.
        if (_pTheta.length < length()) {
            _pTheta = ArrayUtils.ensureCapacity(_pTheta, length());
        }
        if (_pPsi.length < length()) {
            _pPsi = ArrayUtils.ensureCapacity(_pPsi, length());
        }
        
        for (int i = 1; i < length(); ++i) {
            if (_pTheta[i] == null || _pTheta[i].length < _labelSet.size()) {
                _pTheta[i] = new double[_labelSet.size()];
            }
            if (_pPsi[i] == null || _pPsi[i].length < _labelSet.size()) {
                _pPsi[i] = new double[_labelSet.size()][_labelSet.size()];
            }
        }
        
        // Combined with AND, so one failed sum check makes the whole result false, yet every task
        // is still waited for.
        boolean result = true;
        
        List<Future<Boolean>> fs = new ArrayList<Future<Boolean>>(length());

        try {
        	// each task returns true if the marginal probabilities
        	// of its position sum to 1.0 within epsilon.
            fs.add(
                _executor.submit(
                    new Callable<Boolean>() {
                        @Override public Boolean call() throws Exception{
                            return probability1();
                        }
                    }
                )
            );
            fs.add(
                _executor.submit(
                    new Callable<Boolean>() {
                        @Override public Boolean call() throws Exception{
                            return probabilityN();
                        }
                    }
                )
            );
            // Positions 1 and length()-1 have their own tasks, and each interior position gets one
            // task that writes the rows of its own position.
            for (int i = 2; i < length() - 1; ++i) {
                final int sequence = i;
                fs.add(
                    _executor.submit(
                        new Callable<Boolean>() {
                            @Override public Boolean call() throws Exception{
                                return probability(sequence);
                            }
                        }
                    )
                );
            }
            
            for (final Future<Boolean> f : fs) {
                result &= f.get().booleanValue();
            }
            
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
            result = false;
            
        } catch (final ExecutionException e) {
            throw new DLTException(e.getCause());
            
        } finally {
            // Cancels tasks still running after an exception or interrupt; completed ones are
            // unaffected.
            if (!fs.isEmpty()) {
                for (final Future<Boolean> f : fs) {
                    f.cancel(true);   
                }
            }
        }
        return result;
    }
    
    /**
     * Marginals at position 1. Only the start label precedes it, so only row start_id of _pPsi[1]
     * is written, and each label's marginal equals that single transition's marginal.
     */
    boolean probability1() {
        final double[] p = _pTheta[1];
        final double[][] q = _pPsi[1];
        final ExpUtils e = new ExpUtils();

        final int start_id = _labelSet.getStartId();
        for (int j = 0; j < _labelSet.size(); ++j) {
            // exp of the log numerator minus the log partition; the numerator is the transition
            // from the start label, the state weight and the backward score at position 1.
            final double temp = e.exp(psi(1, start_id, j) + theta(1, j) + _beta[1][j] - _Z);

            p[j] += temp;
            q[start_id][j] = temp;
        }
        return verify(p); 
    }
    
    /**
     * Marginals at the last position. Only moves into the final label count, so only column end_id
     * of _pPsi[n] is written and all the mass accumulates in _pTheta[n][end_id].
     */
    boolean probabilityN() {
        final int n = length() - 1;
        final double[] p = _pTheta[n];
        final double[][] q = _pPsi[n];
        final ExpUtils e = new ExpUtils();

        final int end_id = _labelSet.getFinalId();
        // The final label's state weight does not depend on the previous label, so it is computed
        // once outside the loop.
        final double b = theta(n, end_id);

        for (int i  = 0; i < _labelSet.size(); ++i) {
            final double a = psi(n, i, end_id);
            final double temp = e.exp(_alpha[n - 1][i] + a + b - _Z);

            p[end_id] += temp;
            q[i][end_id] = temp;
        }
        return verify(p);
    }
    
    /**
     * Interior position: the edge marginal of (i, j) is exp(alpha[sequence-1][i] + psi + theta +
     * beta[sequence][j] - Z), and the label marginal of j sums it over i. Positions outside 1 to
     * length()-1 throw.
     */
    boolean probability(final int sequence) {
        if (sequence < 1 || sequence >= length()) {
            throw new IllegalArgumentException();
        }
        final double[]       p = _pTheta[sequence];
        final double[][]    q = _pPsi[sequence];
        final ExpUtils       e = new ExpUtils();

        for (int j = 0; j < _labelSet.size(); ++j) {
            final double b = theta(sequence, j);

            for (int i  = 0; i < _labelSet.size(); ++i) {
                final double a = psi(sequence, i, j);
                final double temp = e.exp(_alpha[sequence - 1][i] + a + b + _beta[sequence][j] - _Z);

                p[j] += temp;
                q[i][j] = temp;
            }
        }
        return verify(p);
    }
    
    /**
     * Accepts a sum within 0.0001 of 1: 0.99995 passes, while 0.9998 fails and its sum is printed
     * to standard output.
     */
    private static boolean verify(final double[] p) {
        final double sigma = ArrayUtils.sum(p);
        if (Math.abs(1.0 - sigma) > 0.0001) {
            System.out.println(sigma); //TODO log message
            return false;
        }
        return true;
    }

    /**
     * Parameter update member.
     */
    public void update(final int sequence, final int prev, final int next) {
        // Records one observed step, label prev then label next at the position. All three
        // arguments are range-checked before any gradient is touched, and the position must be at
        // least 1.
        if (sequence < 1 || sequence >= length()) {
            throw new IllegalArgumentException();
        }
        
        if (prev < 0 || prev >= _labelSet.size()) {
            throw new IllegalArgumentException();
        }
        if (next < 0 || next >= _labelSet.size()) {
            throw new IllegalArgumentException();
        }

        // Transition gradient first, then the state-feature gradient for the observed label; both
        // read the marginals left by the last process().
        updatePsi(sequence, prev, next);
        updateTheta(sequence, next);
    }
    
    /**
     * Adds observed minus expected counts to the transition gradient: 1 minus the marginal for the
     * observed pair, minus the marginal for every other pair. Positions without a feature or
     * marginals are skipped.
     */
    private void updatePsi(final int sequence, final int prev, final int next) {
        if (_psi.size() <= sequence) {
            return;
        }
        final CRFTransitionFeatureGloss g = _psi.get(sequence);
        if (g == null) {
            return;
        }
        final double[][] f = _pPsi[sequence];
        if (f == null || f.length == 0) {
            return;
        }
        g.ensureCapacity(f.length);
        
        for (int i = 0; i < f.length; ++i) {
            for (int j = 0; j < f.length; ++j) {
                if (i == prev && j == next) {
                    g.g(i,  j, g.g(i, j) + (1.0 - f[i][j]), _learningRate.threshold());
                }
                else {
                    g.g(i,  j, g.g(i, j) + (0.0 - f[i][j]), _learningRate.threshold());
                }
            }
        }
        
    }
    
    /**
     * Same rule for each state feature at the position: the observed label gets 1 minus the
     * marginal, the others minus the marginal. A feature shared between positions collects
     * gradient from each of them.
     */
    private void updateTheta(final int sequence, final int next) {
        if (_theta.size() <= sequence) {
            return;
        }
        final ArrayList<CRFStateFeatureGloss> gs = _theta.get(sequence);
        if (gs == null || gs.isEmpty()) {
            return;
        }
        final double[] f = _pTheta[sequence];
        if (f == null || f.length == 0) {
            return;
        }
        for (final CRFStateFeatureGloss g : gs) {
            g.ensureCapacity(f.length);
            
            for (int i = 0; i < f.length; ++i) {
                if (i == next) {
                    g.g(i, g.g(i) + (1.0 - f[i]), _learningRate.threshold());
                }
                else {
                    g.g(i, g.g(i) + (0.0 - f[i]), _learningRate.threshold());
                }
            }
        }

    }
    
    /**
     * Applies the gradients gathered by update(), transitions first, then state features.
     */
    public void commit() {
        commitPsi();
        commitTheta();        
    }
    
    /**
     * Weight update algorithm for the psi (transition) potentials.
     */
    private void commitPsi() {
        for (int i = 0; i < _psi.size(); ++i) {
            final CRFTransitionFeatureGloss g = _psi.get(i);
            if (g == null) {
                continue;
            }
            for (int j = 0; j < _labelSet.size(); ++j) {
                for (int k = 0; k < _labelSet.size(); ++k) {
                    
                    // The step is eta times the accumulated gradient. Steps smaller in magnitude
                    // than the threshold are skipped, leaving both weight and penalty untouched.
                    final double v_0 = _learningRate.eta() * g.g(j, k);
                    if (Math.abs(v_0) < _learningRate.threshold()) {
                        continue;
                    }
                     
                    /* 
                     * v_1 (the updated value of the parameter) is its present
					 * weight plus the product of the learning rate eta and the
					 * gradient g[j][k] accumulated since the last commit.
					 */
                    final double v_1 = g.w(j,  k) + v_0;
                    
                    /*
					 * Parameter constraints:
					 * 
					 * v_1 > 0: return max(0, v_1 - (u + q[j][k])).
					 * 
					 * v_1 < 0: return min(0, v_1 + (u - q[j][k])).
					 * 
					 * u is the most recent cumulative L1-penalty. q[j][k]
					 * accumulates that penalty.
					 */                    
                    
                    if (v_1 > 0.0) {
                        // A positive result is reduced by the penalty not yet applied and clipped
                        // at 0, so the L1 step never flips the sign. Example: v_1=0.7, u=0.3,
                        // q=-0.1 gives 0.7-0.2=0.5, stored as float.
                        g.w(j,  k, (float)Math.max(0.0, v_1 - (_learningRate.u() + g.q(j,  k))), _learningRate.threshold());
                    }
                    else if (v_1 < 0.0) {
                        // A negative result is raised by u - q and clipped at 0, mirroring the
                        // positive case.
                        g.w(j,  k, (float)Math.min(0.0, v_1 + (_learningRate.u() - g.q(j,  k))), _learningRate.threshold());
                    }

                    // q records the penalty actually applied: with v_1=0.7 and a new weight of
                    // 0.5, q changes by -0.2.
                    g.q(j, k, (float)(g.q(j,  k) + (g.w(j, k) - v_1)), _learningRate.threshold());
                }
            }
            // Called once every label pair of this feature has read its gradient.
            g.clear();
        }
    }
    
    /**
     * Weight update algorithm for (Lafferty's) theta potentials. 
     * 
     */
    private void commitTheta() {
        // A shared state feature sits in several position lists, so it is visited once per
        // occurrence.
        for (int i = 0; i < _theta.size(); ++i) {
            final ArrayList<CRFStateFeatureGloss> gs = _theta.get(i);
            if (gs == null || gs.isEmpty()) {
                continue;
            }
            
            for (final CRFStateFeatureGloss g : gs) {
                
                for (int j = 0; j < _labelSet.size(); ++j) {
                    
                    // Same step, threshold test and L1 clipping as in commitPsi, per label, but
                    // the new weights are passed as double with no float cast.
                    final double v_0 = _learningRate.eta() * g.g(j);
                    if (Math.abs(v_0) < _learningRate.threshold()) {
                        continue;
                    }
                    
                    final double v_1 = g.w(j) + v_0;
                    
                    if (v_1 > 0.0) {
                        g.w(j, Math.max(0.0, v_1 - (_learningRate.u() + g.q(j))), _learningRate.threshold());
                    }
                    else if (v_1 < 0.0) {
                        g.w(j, Math.min(0.0, v_1 + (_learningRate.u() - g.q(j))), _learningRate.threshold());
                    }
                    // Penalty bookkeeping as for transitions: the applied shift, new weight minus
                    // v_1, is added to q.
                    g.q(j, g.q(j) + (g.w(j) - v_1), _learningRate.threshold());
                }
                g.clear();
            }
        }
    }

}
