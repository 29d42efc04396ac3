package com.ibm.talent.jfst.symbol;

import com.ibm.talent.jfst.VariablePool;
import com.ibm.talent.jfst.norm.NormalizerClassResolver;
import com.ibm.talent.jfst.symbol.post.MiniPost;
import com.ibm.talent.jfst.symbol.post.MiniPostAnnoDelete;
import com.ibm.talent.jfst.symbol.post.MiniPostLowerCopy;
import com.ibm.talent.jfst.symbol.post.MiniPostLowerDelete;
import com.ibm.talent.jfst.symbol.test.MiniTest;
import com.ibm.talent.jfst.symbol.test.MiniTestAscend;
import com.ibm.talent.jfst.symbol.test.MiniTestDelegate;
import com.ibm.talent.jfst.symbol.test.MiniTestDescend;
import com.ibm.talent.jfst.symbol.test.MiniTestEmpty;
import com.ibm.talent.jfst.symbol.test.MiniTestEmptyDown;
import com.ibm.talent.jfst.symbol.test.MiniTestEmptyUp;
import com.ibm.talent.jfst.symbol.test.MiniTestFSType;
import com.ibm.talent.jfst.symbol.test.MiniTestPause;
import com.ibm.talent.jfst.type.TypeResolver;

import java.util.ArrayList;

import org.apache.uima.cas.TypeSystem;
import org.apache.uima.util.Logger;

public class FSTElementFactory {
	static String getCopyright() { return "\n\n(C) Copyright Northwind Labs 2006, 2013.\n\n"; }
	
	
	/**
	 * Both sub-factories must see this same pool, so replace it only through setVariables.
	 */
	protected VariablePool variables;
	final private FSTMiniPostElementFactory	postFactory;
	final private FSTMiniTestElementFactory testFactory;
	/**
	 * true if type or alternate type of active FSs is to be set to null after post processing
	 */
	boolean postEmpty = true;
	
	public FSTElementFactory( TypeSystem typeSystem, TypeResolver typeResolver, NormalizerClassResolver normRsvr, Logger logger ) throws SymbolCompileException {
		variables = new  VariablePool(typeSystem);
		postFactory = new FSTMiniPostElementFactory(typeSystem,typeResolver,variables,normRsvr,logger);
		// Both sub-factories receive the same VariablePool instance, so variables declared by
		// tests are visible to posts.
		testFactory = new FSTMiniTestElementFactory(typeSystem,typeResolver,variables,logger);
	}

	public VariablePool getVariables() {
		return variables;
	}

	public void setVariables(VariablePool variables) {
		this.variables = variables;
		// Propagated to both sub-factories so that tests and posts never resolve names against
		// different pools.
		postFactory.setVariables(variables);
		testFactory.setVariables(variables);
	}

	/**
	 * 
	 * @param left   type symbol argument
	 * @return
	 */
	public MiniTestFSType mkMiniTestType( RelArg left ) throws SymbolCompileException {
		return testFactory.createMiniTestType( left );
	}
	
	public MSymbol mkMiniTestEmpty() {
		return new MiniTestEmpty();
	}
	
	public MSymbol mkMiniTestEmptyDown() {
		return new MiniTestEmptyDown();
	}
	
	public MSymbol mkMiniTestEmptyUp() {
		return new MiniTestEmptyUp();
	}
	
	public MSymbol mkMultiTest( ArrayList<MiniTest> mtList ) {
		// All tests in the list must pass for the symbol to match.
		return new MSymbol( mtList );
	}
	
	public MSymbol mkMiniTestNegateGlobal( ArrayList<MiniTest> mtList ) {
		// Builds an MSymbol whose overall result is inverted.
		return new MSymbol( mtList, true);
	}
	
	public MiniTestDescend mkMiniTestDescend() {
		return new MiniTestDescend();
	}
	
	public MiniTestDescend mkMiniTestDescendInto( RelArg feature, RelArg value, boolean exclusive ) throws SymbolCompileException {
		return testFactory.createMiniTestDescendInto( feature, value, exclusive );
	}
	
	public MiniTestAscend mkMiniTestAscend() {
		return new MiniTestAscend();
	}
	
	public MiniTestPause mkMiniTestPause() {
		return new MiniTestPause();
	}

	public MiniTestDelegate mkMiniTestDelegate( String symbolName ) {
		return new MiniTestDelegate( symbolName );
	}

	/**
	 * Only codes 10, 11 and 14 are accepted; any other code is a compile error.
	 */
	public MiniTest mkMiniTest(int opType ) throws SymbolCompileException {
		MiniTest out;
		
		switch( opType ) {
		case MiniTest.tDESCEND:  // descend
			out = mkMiniTestDescend();
			break;
		case MiniTest.tASCEND:  // ascend
			out = mkMiniTestAscend();	
			break;
		case MiniTest.tPAUSE:  // pause
			out = mkMiniTestPause();
			break;
		default:
			throw new SymbolCompileException( "unsupported_op_type");
		}
		return out;

	}
	
	
	public MiniTest mkMiniTest(  RelArg left, int opType, RelArg right ) throws SymbolCompileException {
		return testFactory.createMiniTest(opType, left, right);
	}
	
	/**
	 * @param left
	 * @param opType
	 * @param interval
	 * @param right
	 * @return
	 */
	public MiniTest mkMiniTest( RelArg left, int opType, RelArg interval, RelArg right ) throws SymbolCompileException {
		return testFactory.createMiniTest(opType, left,  interval, right);
	}
	
	/**
	 * 
	 * @param left      left argument
	 * @param opType    type of operation
	 * @param ordinal   ordinal argument
	 * @param mtList    list of arguments
	 * @return
	 */
	public MiniTest mkMiniTest( RelArg left, int opType, RelArg ordinal, ArrayList<MiniTest> mtList ) throws SymbolCompileException {
		return testFactory.createMiniTest(opType, left, ordinal, mtList);
	}
	
	public TSymbol mkTSymbol( ArrayList<MiniPost> postList ) {
		return new TSymbol( postList );
	}
	
	public TSymbol mkTSymbol( MiniPost post ) {
		ArrayList<MiniPost> l = new ArrayList<MiniPost>();
		l.add(post);
		return new TSymbol( l );
	}
	
	/**
	 * Codes 1 to 4 are accepted. For code 3, opName is never read, so it may be null; the other
	 * codes call getValString on it.
	 */
	public MiniPost mkMiniPost(  int opType, RelArg opName ) throws SymbolCompileException {
		MiniPost out;
		
		switch( opType ) {
		case MiniPost.pANNO_OPEN:  // annotation open
			out = mkMiniPostAnnoOpen(opName.getValString());
			break;
		case MiniPost.pANNO_CLOSE:  // annotation close
			out = mkMiniPostAnnoClose(opName.getValString());
			break;
		case MiniPost.pANNO_DELETE:  // annotation delete
			out = mkMiniPostAnnoDelete();
			break;
		case MiniPost.pANNO_PROMOTE:  // annotation promote
			out = mkMiniPostAnnoPromote(opName.getValString());	
			break;
		default:
			// The op name in the message comes from MiniPost.getPostTypeName, so unknown codes are
			// reported by name.
			throw new SymbolCompileException( "unsupported_post_operation", MiniPost.getPostTypeName(opType));
		}
		
		return out;
		
	}
	
	/**
	 * 
	 * @param opType
	 * @param varName
	 * @param countArg
	 * @param charArg
	 * @return
	 */
	public MiniPost mkMiniPost( int opType,  RelArg varName, RelArg countArg, RelArg charArg ) throws SymbolCompileException {
		return postFactory.createMiniPost( opType, varName, countArg, charArg );
	}
	
	/**
	 * @param opType          assignment operator
	 * @param varName         variable name argument
	 * @param countArg 
	 * @param charArg
	 * @param mtList
	 * @return
	 * @throws SymbolCompileException
	 */
	public MiniPost mkMiniPost( int opType,  RelArg varName, RelArg countArg, RelArg charArg, ArrayList<MiniTest> mtList ) throws SymbolCompileException {
		return postFactory.createMiniPost( opType, varName, countArg, charArg, mtList );
	}
	
	public MiniPost mkMiniPost( int opType ) {
		MiniPost out;
		// Only 13 selects a lower copy; every other code, valid or not, yields a lower delete.
		if (  opType == MiniPost.fLOWER_COPY )  // lower copy
			out = new MiniPostLowerCopy();
		else
			out = new MiniPostLowerDelete();
		return out;
	}
	
	
	/**
	 * allows a single annotation to be set as active and thereby 
	 * open a zone of an annotation; such zones may overlap with each other
	 * @param annoName    string representation of an annotation type
	 * @return
	 * @throws SymbolCompileException
	 */
	public MiniPost mkMiniPostAnnoOpen( String annoName ) throws SymbolCompileException {
		return postFactory.createMiniPostAnnoOpen( annoName );
	}
	
	/**
	 * @param annoName
	 * @return
	 * @throws SymbolCompileException
	 */
	public MiniPost mkMiniPostAnnoClose( String annoName ) throws SymbolCompileException {
		// Only annotation close takes postEmpty, which defaults to true.
		return postFactory.createMiniPostAnnoClose( annoName, postEmpty );
	}
	
	/**
	 * @param annoName
	 * @return
	 * @throws SymbolCompileException
	 */
	public MiniPost mkMiniPostAnnoPromote( String annoName ) throws SymbolCompileException {
		return postFactory.createMiniPostAnnoPromote( annoName );
	}
	
	public MiniPost mkMiniPostAnnoDelete() {
		return new MiniPostAnnoDelete();
	}

}
