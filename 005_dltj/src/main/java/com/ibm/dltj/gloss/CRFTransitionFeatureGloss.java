package com.ibm.dltj.gloss;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;
import com.ibm.dltj.util.ArrayUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * A CRF transition feature set.
 * 
 * <p>
 * The features here are stored in three matrices: the weights $w$, and $q$ and $g$, which are
 * lazily initialized.
 * </p>
 * 
 * @see Gloss
 * 
 */
public class CRFTransitionFeatureGloss extends Gloss {

	static String getCopyright() { return "\n\n(C) Copyright Example Holdings 2003, 2012.\n\n"; }
	
	
	public CRFTransitionFeatureGloss() {
		this(0);
	}
	
	public CRFTransitionFeatureGloss(int size) {
		if (size < 0) {
			throw new IllegalArgumentException();
		} else if (size == 0) {
			_w = ArrayUtils.EMPTY_FLOAT_DARRAY;
		} else {
			// Each row has two leading slack slots, 0 and 1, holding the row's minimum and maximum
			// weight. Weight j lives at column j + 2.
			_w = new float[size][size + 2];
		}
	}
	
	@Override
	public int getType() {
		return TYPE_CRF_TRANSITION_FEATURE;
	}

	public float[][] w() {
		// Min and max are recomputed only when w(i, j, ...) changed a weight since the last
		// calculation. Writes made directly into the returned array do not mark them stale.
		calcMaxes(_w);
		return _w;
	}
	
	private static double get(float[][] array, int i, int j) {
		if (i < 0 || i >= array.length) {
			return 0;
		} else if (j < 0 || j + 2 >= array[i].length) { // add two to account for slack space 
			return 0;
		} else {
			return array[i][j + 2];
		}
	}
	
	/**
	 * Unlike get, there is no bounds check here, so out-of-range indices throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private static void set(float[][] array, int i, int j, double d, double threshold) {
		if (d == 0 || Math.abs(d) < threshold) {
			array[i][j + 2] = 0;
		} else {
			array[i][j + 2] = (float)d;
		}
	}
	
	public double w(int i, int j) {
		return get(_w, i, j);
	}
	
	public void w(int i, int j, double d, double threshold) {
		set(_w, i, j, d, threshold);
		_wMaxCalculated = false;
	}
	
	public double q(int i, int j) {
		return get(_q, i, j);
	}
	
	public void q(int i, int j, double d, double threshold) {
		// Allocated on first write, sized to _w's row count at that moment.
		if (_q == ArrayUtils.EMPTY_FLOAT_DARRAY) {
			_q = new float[_w.length][_w.length + 2]; // add two to account for slack space AND so sizes match.
		}
		set(_q, i, j, d, threshold);
	}
	
	public double g(int i, int j) {
		return get(_g, i, j);
	}
	
	public void g(int i, int j, double d, double threshold) {
		if (_g == ArrayUtils.EMPTY_FLOAT_DARRAY) {
			_g = new float[_w.length][_w.length + 2]; // add two to account for slack space AND so sizes match.
		}
		set(_g, i, j, d, threshold);
	}
	
	public void clear() {
		for (float[] a : _g) {
			Arrays.fill(a, 0);
		}
	}
	
	public void ensureCapacity(int capacity) {
		assert capacity >= 0;
		_w = ensureCapacity(_w, capacity);			
		_q = ensureCapacity(_q, capacity);
		_g = ensureCapacity(_g, capacity);
	}
	
	private static float[][] ensureCapacity(float[][] array, int capacity) {
		// Only grows. When rows are added, existing rows are widened to capacity + 2 and new rows
		// are allocated; an array already large enough is returned unchanged.
		if (array.length < capacity) {
			array = ArrayUtils.resize(array, capacity);
			for (int i = 0; i < array.length; i += 1) {
				if (array[i] == null) {
					array[i] = new float[capacity + 2]; // add two to account for slack space
				} else if (array[i].length < capacity + 2) { // add two to account for slack space
					array[i] = ArrayUtils.resize(array[i], capacity + 2);
				}
			}
		}
		return array;
	}
	
	public void trimToSize(double threshold) {
		for (int i = 0; i < _w.length; i += 1) {
			for (int j = 0; j < _w[i].length; j += 1) {
				if (Math.abs(_w[i][j]) < threshold) {
					_w[i][j] = 0;
				}
			}
		}
		// With q and g dropped, q(i, j) and g(i, j) return 0 until written again.
		_q = ArrayUtils.EMPTY_FLOAT_DARRAY;
		_g = ArrayUtils.EMPTY_FLOAT_DARRAY;
	}
	
	public boolean isEmpty(double threshold) {
		for (float[] w : _w) {
			for (float e : w) {
				if (Math.abs(e) > threshold) {
					return false;
				}
			}
		}
		return true;		
	}

	/**
	 * Read the {@code CRFTransitionFeatureGloss} weights, a {@code size} by {@code size} matrix.
	 * 
	 */
	public void read(DataInputStream dis, int size) throws IOException, DLTException {
		// After the gloss index and the row count that write emits, size rows of size weights are
		// read row-major; size = 2 reads 4 floats into rows of length 4.
		dis.readInt();
		size = dis.readInt();
		_w = new float[size][size + 2]; // add two to account for slack space
		for (int i = 0; i < _w.length; i += 1) {
			for (int j = 2; j < _w[i].length; j += 1) {
				_w[i][j] = dis.readFloat();
			}
		}
		_wMaxCalculated = false;
		calcMaxes(_w);
	}

	// Stores the minimum and maximum weight of each row in its two slack slots.
	private void calcMaxes(float[][] matrix) {
		// Guarded by _wMaxCalculated alone, whatever matrix is passed.
		if (!_wMaxCalculated) {
			for (int row = 0; row < matrix.length; row += 1)  {
				float[] array = matrix[row];
				// Note: minIndexKeyInRow is default start to skip over slack slots
				int minIndexKeyInRow = 2;
				int maxIndexKeyInRow = 2;
				// Both indices start at the first weight column, so slack slots never count. For
				// weights 0.5, -1, 2 the row gets -1 and 2 in slots 0 and 1.
				for (int k = 3; k < array.length; k += 1) {
					if (array[maxIndexKeyInRow] < array[k]) {
						maxIndexKeyInRow = k;
					}
					if (array[minIndexKeyInRow] > array[k]) {
						minIndexKeyInRow = k;
					}
				} 
				array[0] = array[minIndexKeyInRow];
				array[1] = array[maxIndexKeyInRow];
			}
			_wMaxCalculated = true;
		}
	}
	
	/**
	 * Write the {@code CRFTransitionFeatureGloss} weights, preceded by the number of rows.
	 * 
	 */
	public void write(DataOutputStream dos, GlossMapper mapper)
			throws IOException, DLTException {
		dos.writeInt(mapper.getGlossIndex(this));
		dos.writeInt(_w.length);
		for (float[] matrix : _w) {
			// Slack columns are skipped because they are rebuilt from the weights after reading.
			for (int col = 2; col < matrix.length; col += 1) {
				dos.writeFloat(matrix[col]);
			}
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
		sb.append("CRF");
		sb.append("(");
		for (float[] w : _w) {
			sb.append(Arrays.toString(w));
		}
		sb.append(")");
		sb.trimToSize();
		return sb.toString();
	}

	private float[][] _w;
	private float[][] _q = ArrayUtils.EMPTY_FLOAT_DARRAY;
	private float[][] _g = ArrayUtils.EMPTY_FLOAT_DARRAY;
	
	private boolean _wMaxCalculated = false;
}
