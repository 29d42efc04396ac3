/*
 * Keeps sparse per-label values w, q and g for label indices 0 to 63. The bitset _bits records
 * which labels are present, and a label's rank among the set bits is its slot in all three
 * parallel arrays. Setters first insert a missing label into every array, which keeps the arrays
 * aligned, then store the value, or 0 when it is below threshold. Only _bits and _w are
 * serialized.
 */
package com.ibm.dltj.gloss;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.util.ArrayUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * A very typical CRF state feature set.
 * 
 * @see Gloss
 * 
 */
public class CRFStateFeatureGloss extends Gloss {

	static String getCopyright() { return "\n\n(C) Copyright Example Holdings 2003, 2012.\n\n"; }
	
	public CRFStateFeatureGloss() {
		this(0);
	}
	
	public CRFStateFeatureGloss(int capacity) {
		// Only _w is presized here; _q and _g stay empty until insertAt grows them.
		if (capacity > 0) {
			_w = new double[capacity];
		}
	}
	
	public CRFStateFeatureGloss(float[] w) {
		this(w.length);
		for (int i = 0; i < w.length; i += 1) {
			// Only non-zero entries become labels, so a zero leaves its bit clear.
			if (w[i] != 0) {
				w(i, w[i], 0);
			}
		}
	}

	@Override
	public int getType() {
		return TYPE_CRF_STATE_FEATURE;
	}
	
	// Converts the label index into an internal array index.
	private final int internalIndex(int k) {
		// Example: _bits 0b10110 holds labels 1, 2 and 4; for k = 4, _bits & (mask - 1) is
		// 0b00110, so the slot is 2, while k = 3 gives -1.
		final long mask = 1l << k;
		if ((_bits & mask) == 0) {
			return -1;
		} else {
			return Long.bitCount(_bits & (mask - 1));
		}
	}
	
	public long bits() {
		return _bits;
	}
	
	public int first() {
		return Long.numberOfTrailingZeros(_bits); 
	}
	
	public int last() {
		// One past the highest label, or 0 for an empty set, where first returns 64.
		return 64 - Long.numberOfLeadingZeros(_bits);
	}
	
	/**
	 * The number of features.
	 * 
	 * @see CRFLabeling
	 * 
	 */
	private int size() {
		return Long.bitCount(_bits);
	}
	
	public double w(int k) {
		return get(_w, k);
	}
	
	public void w(int k, double w, double threshold) {
		if (internalIndex(k) < 0) insertAt(k);
		set(_w, k, w, threshold);
	}
	
	public double q(int k) {
		return get(_q, k);
	}
	
	public void q(int k, double w, double threshold) {
		if (internalIndex(k) < 0) insertAt(k);
		set(_q, k, w, threshold);
	}
	
	public double g(int k) {
		return get(_g, k);
	}
	
	public void g(int k, double g, double threshold) {
		if (internalIndex(k) < 0) insertAt(k);
		set(_g, k, g, threshold);
	}
	
	public void clear() {
		// Only the g values are zeroed; w and q keep theirs.
		Arrays.fill(_g, 0);
	}
	
	public boolean isEmpty(double threshold) {
		for (double w : _w) {
			// Only _w is checked, and only values strictly above threshold count.
			if (Math.abs(w) > threshold) {
				return false;
			}
		}
		return true;
	}
	
	public void ensureCapacity(int capacity) {
		_w = ArrayUtils.resize(_w, capacity);
		_q = ArrayUtils.resize(_q, capacity);
		_g = ArrayUtils.resize(_g, capacity);		
	}
	
	private int insertAt(int k) {
		// The bit is set first so that internalIndex returns the new slot. An array too short for
		// n entries grows by insertion; otherwise its slots from i on are rotated right and slot i
		// is zeroed. Example: labels {1, 4} with _w [a, b]; inserting 2 gives i = 1 and _w [a, 0,
		// b].
		_bits |= (1l << k); // Add it to the bitset.
		final int i = internalIndex(k);
		final int n = size();
		if (n > _w.length) {
			_w = ArrayUtils.insertAt(_w, i, 0);
		} else {
			ArrayUtils.rotateRight(_w, i, _w.length);
			_w[i] = 0;
		}
		if (n > _q.length) {
			_q = ArrayUtils.insertAt(_q, i, 0);
		} else {
			ArrayUtils.rotateRight(_q, i, _q.length);
			_q[i] = 0;
		}
		if (n > _g.length) {
			_g = ArrayUtils.insertAt(_g, i, 0);
		} else {
			ArrayUtils.rotateRight(_g, i, _g.length);
			_g[i] = 0;
		}
		return i;
	}
	
	private double get(double[] d, int k) {
		final int i = internalIndex(k);
		// Absent labels, and slots past the end of a shorter array, read as 0.
		if (i < 0 || i >= d.length) {
			return 0;
		}
		return d[i];
	}
	
	private void set(double[] d, int k, double v, double threshold) {
		int i = internalIndex(k);
		if (i < 0) {
			i = insertAt(k);
		}
		// A small value is stored as 0, but the label keeps its bit and slot.
		if (v == 0 || Math.abs(v) < threshold) {
			d[i] = 0;
		} else {
			d[i] = v;
		}
	}

	public void read(DataInputStream dis, int size) throws IOException, DLTException {
		size = dis.readInt();
		this._bits = dis.readLong();
		size = dis.readInt();
		if (size == 0) {
			_w = ArrayUtils.EMPTY_DOUBLE_ARRAY;
		} else {
			_w = new double[size];
			for (int i = 0; i < _w.length; i += 1) {
				_w[i] = dis.readFloat();
			}
		}
	}

	
	public void write(DataOutputStream dos, GlossMapper mapper) throws IOException, DLTException {		
		dos.writeInt(mapper.getGlossIndex(this));
		// Weights are written as floats, losing precision; _q and _g are not written.
		dos.writeInt(64);
		dos.writeLong(_bits);
		dos.writeInt(_w.length);
		for (double d : _w) {
			dos.writeFloat((float)d);
		}
	}
	

	/**
	 * Identity equality.
	 * 
	 */
	@Override
	public boolean equals(Object obj) {
		return this == obj;
	}

	/**
	 * Identity hash code.
	 * 
	 */
	@Override
	public int hashCode() {
		return System.identityHashCode(this);
	}

	
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("CRFStateFeaturegloss(").append(Arrays.toString(_w)).append(")");
		sb.trimToSize();
		return sb.toString();
	}
	
	private long _bits = 0;
	
	private double[] _w = ArrayUtils.EMPTY_DOUBLE_ARRAY;
	private double[] _q = ArrayUtils.EMPTY_DOUBLE_ARRAY;
	private double[] _g = ArrayUtils.EMPTY_DOUBLE_ARRAY;
}
