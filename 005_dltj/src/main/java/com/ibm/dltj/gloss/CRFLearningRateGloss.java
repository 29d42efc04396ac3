package com.ibm.dltj.gloss;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Gloss;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Learning rate implementation.
 * 
 */
public class CRFLearningRateGloss extends Gloss implements CRFLearningRate {

	static String getCopyright() { return "\n\n(C) Copyright Example Holdings 2003, 2012.\n\n"; }

	@Override
	public int getType() { return TYPE_CRF_LEARNING_RATE; }

	/**
	 * Construct a learning rate with typical values for the various loss metaparmeters. These values are:
	 * <dl>
	 * <dt>C</dt><dd>0.3</dd>
	 * <dt>$\eta_0$</dt><dd>1</dd>
	 * <dt>$\alpha$</dt><dd>0.95</dd>
	 * <dt>N</dt><dd>1</dd>
	 * </dl>
	 * 
	 */
	public CRFLearningRateGloss() {
		this(DEFAULT_C, DEFAULT_ETA0, DEFAULT_ALPHA, CRFLearningRate.THRESHOLD);
	}

	/**
	 * Construct a learning rate with the provided values for the loss metaparmeters.
	 * 
	 */
	public CRFLearningRateGloss(double C, double eta0, double alpha, double threshold) {
		// These values are not checked for NaN or infinity; only the setters check. _k keeps its
		// initial -1 until reset().
		_C = C;
		_alpha = alpha;
		_eta = _eta0 = eta0;
		_u = 0;
		_threshold = threshold;
	}

	public void reset() {
		_eta = _eta0;
		_u = 0;
		_k = 0;
	}

	/**
	 * Uses C as the weight norm.
	 */
	public void next() {
		next(_C);
	}
	
	public void next(double weightsMaxNorm) {
		// On a fresh object _k goes from -1 to 0, so the first step gives eta = eta0. After
		// reset(), the first step gives eta0 * alpha.
		++_k;
		// The sign flip makes eta shrink for alpha above 1 as well, and alpha = 1 keeps eta at
		// eta0. With defaults, N = 1 and a fresh object, eta is 1 then 0.95, and next() adds 0.3
		// then 0.285, so u is 0.3 then 0.585.
		final double exponent = (_alpha < 1) ? ((double)_k) / _N : ((double)-_k) / _N;
		 _eta = _eta0 * Math.pow(_alpha, exponent); // _eta0, then (_alpha * _eta0), then (_alpha^2 * _eta0), etc...
		 _u += _eta * weightsMaxNorm / _N;
	}

	public void C(double C) {
		if (Double.isNaN(C) || Double.isInfinite(C)) {
			throw new IllegalArgumentException();
		}
		_C = C;
	}

	public void alpha(double alpha) {
		if (Double.isNaN(alpha) || Double.isInfinite(alpha)) {
			throw new IllegalArgumentException();
		}
		_alpha = alpha;
	}
	
	public double C() { return _C; }

	/**
	 * Only the base changes; eta takes the new value at the next next() or reset().
	 */
	public void eta0(double eta0) {
		if (Double.isNaN(eta0) || Double.isInfinite(eta0)) {
			throw new IllegalArgumentException();
		}
		_eta0 = eta0;
	}
	
	public double u() { return _u; }

	public double eta() { return _eta; } 
	
	public double threshold() { return _threshold; }

	/**
	 * Read the state of a {@code CRFLearningRate} from the stream.
	 * 
	 */
	public void read(DataInputStream stream, int numberOfBytes)
			throws IOException, DLTException {
		// Fields must be read in exactly the order write emits them, the leading gloss index first.
		stream.readInt();
		_rt = stream.readInt();
		_C = stream.readDouble();
		_eta = stream.readDouble();
		_eta0 = stream.readDouble();
		_alpha = stream.readDouble();
		_k = stream.readInt();
		_u = stream.readDouble();
		_N = stream.readDouble();
		stream.readInt();
		_threshold = stream.readDouble();
	}
		
	/**
	 * Write the state of a {@code CRFLearningRate} to the stream.
	 * 
	 */
	public void write(DataOutputStream stream, GlossMapper mapper)
			throws IOException, DLTException {
		stream.writeInt(mapper.getGlossIndex(this));
		stream.writeInt(_rt);
		stream.writeDouble(_C);
		stream.writeDouble(_eta);
		stream.writeDouble(_eta0);
		stream.writeDouble(_alpha);
		stream.writeInt(_k);
		stream.writeDouble(_u);
		stream.writeDouble(_N);
		stream.writeInt(0); // placeholder, skipped on read
		stream.writeDouble(_threshold);
	}

	/**
	 * Equality of two learning rate object is tested using identity.
	 * 
	 * @return {@code this == o}
	 * 
	 */
	@Override
	public boolean equals(Object o) {
		return this == o;
	}

	/**
	 * The hash code of a learning rate object is computed by using the object's identity hash code.
	 * 
	 * @see System#identityHashCode(Object)
	 * 
	 */
	@Override
	public int hashCode() {
		return System.identityHashCode(this);
	}

	@Override
	public String toString() {
		final StringBuilder buf = new StringBuilder();
		buf.append("LearningRate(").append("C=").append(_C).append(", ");
		buf.append("eta0=").append(_eta0).append(", ");
		buf.append("eta=").append(_eta).append(", ");
		buf.append("u=").append(_u).append(", ");
		buf.append("alpha=").append(_alpha).append(", ");
		buf.append("N=").append(_N).append(", ");
		buf.append("Threshold=").append(_threshold);
		buf.append(")");
		buf.trimToSize();
		return buf.toString();
	}

	private double _C;
	private double _eta;
	private double _eta0;
	private double _alpha;
	private int _k = -1;
	private double _u;
	private double _N = 1;
	private double _threshold;
	
	private int _rt = 0;
	
	private static final double DEFAULT_C		= 0.3;
	private static final double DEFAULT_ETA0	= 1;
	private static final double DEFAULT_ALPHA	= 0.95;
}
