package com.ibm.dltj.crf;

import java.io.BufferedInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Classifies character sequences into values by walking a transition network.
 */
public class FeatureValueClassifier {
	/**
	 * Transition network that returns values for character classes.
	 */
	private final char[]	_net;	

	/**
	 * Mapping to character class.
	 */
	private final byte[]	_charMap;	

	/**
	 * First node in _net.
	 */
	private static final int FIRST_NODE = 1;	// first node

	/**
	 * Size of _charMap.
	 */
	private static final int CHAR_SIZE = (int) Character.MAX_VALUE + 1;		

	/**
	 * copyright
	 * 
	 * @return copyright
	 */
	static String getCopyright() {
		return "\n\n(C) Copyright Sample Vendor Ltd. 2003, 2012.\n\n";
	}
	
	/**
	 * Creates this class with dictionary stream.
	 * @param input
	 * @throws IOException
	 */
	private FeatureValueClassifier(DataInput input) throws IOException {
		assert input != null;
		
		
		// Layout: int version, 65536 class bytes, int version, int length, then that many chars.
		// The long signature that save writes first is not read here, so input must already be
		// past it.
		int charVer = input.readInt();
		assert charVer == BYTE_SER_VERSION;
		
		_charMap = new byte[ CHAR_SIZE ];
		input.readFully(_charMap);
		
		int netVer = input.readInt();
		assert netVer == CHAR_SER_VERSION;
		_net = new char[input.readInt()];
		for ( int i=0; i<_net.length; i++)
			_net[i] = input.readChar();
	}
	/**
	 * Creates new instance.
	 * 
	 * @return new instance of FeatureValueClassifier
	 * @throws IOException
	 */
	static FeatureValueClassifier newInstance() throws IOException {
		DataInputStream input = null;
		try {
			// The stream is closed even when parsing fails.
			input = new DataInputStream( new BufferedInputStream( FeatureValueClassifier.class.getResourceAsStream("numsym.rule.dat")));
			return new FeatureValueClassifier(input);
		} finally {
			if ( input != null) input.close();
		}
	}
	
	/**
	 * Creates new instance from data input.
	 * 
	 * @param input
	 *            data input
	 * @return new instance of FeatureValueClassifier
	 * @throws IOException
	 */
	static FeatureValueClassifier newInstance(DataInput input) throws IOException {
		return new FeatureValueClassifier(input);
	}

	/**
	 * Serialization version for byte data.
	 */
	private static final int BYTE_SER_VERSION = 8;
	
	/**
	 * serialization version for char data.
	 */
	private static final int CHAR_SER_VERSION = 16;
	
	/** signature of FeatureValueCLassifier */
	static final long	SIGNATURE			= 4851017004026524531L;

	/**
	 * Saves ruleset into file.
	 * 
	 * @param output
	 *            file output
	 * @throws IOException
	 */
	void save(DataOutput output) throws IOException {
		assert output != null;

		output.writeLong( SIGNATURE);
		
		output.writeInt(BYTE_SER_VERSION);
		output.write( _charMap, 0, _charMap.length);
		
		output.writeInt(CHAR_SER_VERSION);
		output.writeInt( _net.length);
		for ( int i=0; i<_net.length; i++)
			output.writeChar( _net[i]);
	}
	
	/**
	 * Gets map value with looking up given sequence.
	 * 
	 * @param seq
	 *            character sequence
	 * @param start inclusive start position
	 * @param end exclusive end position
	 * @return map value.
	 */
	public int valueOf(CharSequence seq, int start, int end) {
		// Each character's class byte, which may be negative, is added to the current node. Any
		// step outside 1..length-1 yields 0.
		char node = FIRST_NODE;
		
		for ( int i=start; i<end; i++) {
			int next = node + _charMap[seq.charAt(i)];
			
			if ( next < FIRST_NODE || next >= _net.length)
				return 0;
			
			node = _net[ next ];
		}
		
		// A node's value sits in the slot just before it. For example, an empty range leaves node
		// 1, so value index 0 is below FIRST_NODE and the result is 0.
		final int value = node -1;
		
		return (value < FIRST_NODE || value >= _net.length) ? 0 : _net[ value];
	}
}
