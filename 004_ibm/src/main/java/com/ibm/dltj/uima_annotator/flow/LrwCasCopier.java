/*
 * Copies feature structures from a source UIMA CAS into a destination CAS. It can copy every view,
 * with or without its sofa data and optionally skipping listed types, or only the annotations of
 * one type. Each static entry point builds a copier for one source and destination pair.
 * copyFullCas walks the source sofas view by view, copyCasView copies each index of a view, and
 * copyIndex hands every feature structure to copyFS. copyFS recurses through references and
 * arrays, and its map from source to copy makes sure a structure reached twice is copied once. The
 * string pool and that map live for the copier instance, so they are shared across all views of
 * one run.
 */
package com.ibm.dltj.uima_annotator.flow;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.uima.UIMAFramework;
import org.apache.uima.UIMARuntimeException;
import org.apache.uima.cas.ArrayFS;
import org.apache.uima.cas.BooleanArrayFS;
import org.apache.uima.cas.ByteArrayFS;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.CASRuntimeException;
import org.apache.uima.cas.DoubleArrayFS;
import org.apache.uima.cas.FSIndex;
import org.apache.uima.cas.FSIterator;
import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.FloatArrayFS;
import org.apache.uima.cas.IntArrayFS;
import org.apache.uima.cas.LongArrayFS;
import org.apache.uima.cas.ShortArrayFS;
import org.apache.uima.cas.SofaFS;
import org.apache.uima.cas.StringArrayFS;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.TypeSystem;
import org.apache.uima.cas.impl.CASImpl;
import org.apache.uima.cas.impl.Heap;
import org.apache.uima.cas.impl.LowLevelCAS;
import org.apache.uima.cas.impl.LowLevelIterator;
import org.apache.uima.cas.impl.LowLevelTypeSystem;
import org.apache.uima.cas.impl.TypeImpl;
import org.apache.uima.cas.text.AnnotationFS;

/**
 * Utility for copying a CAS.
 * <p>
 * Besides a map of source feature structures to their copies, a map of string
 * feature values to destination string references is kept, in order to save
 * copying the same strings repeatedly.
 * </p>
 */
public class LrwCasCopier {
	static String getCopyright() {
		return "\n\n(C) Copyright Acme Works 2003, 2010.\n\n";
	}

	private final CAS _sourceCas;

	private final CAS _destCas;

	private final LowLevelCAS _llSourceCas;

	private final LowLevelCAS _llDestCas;

	private final LowLevelTypeSystem _llSourceTypeSystem;

	private final LowLevelTypeSystem _llDestTypeSystem;

	private final Feature _destSofaFeature;

	/**
	 * Type codes from the source type system. copyPrimitiveFeature compares a feature's range code
	 * against them to choose the matching low-level getter and setter.
	 */
	private final int _intTypeCode;

	private final int _stringTypeCode;

	private final int _floatTypeCode;

	private final int _byteTypeCode;

	private final int _booleanTypeCode;

	private final int _shortTypeCode;

	private final int _longTypeCode;

	private final int _doubleTypeCode;

	/**
	 * Maps a string value to the int that ll_setStringValue left in the destination feature slot
	 * the first time that string was written. Later features with the same value get that int
	 * through ll_setIntValue and point at the already stored string.
	 */
	private final Map<String, Integer> _stringPool = new HashMap<String, Integer>();

	/**
	 * Maps each source feature structure to its copy. copyFS adds a non-array entry before copying
	 * its features, so a reference back to a structure still being copied resolves to the copy in
	 * progress.
	 */
	private final Map<FeatureStructure, FeatureStructure> _copiedFS = new HashMap<FeatureStructure, FeatureStructure>();

	private static final Method GET_CELLS_USED;
	static {
		Method tmp = null;

		try {
			// setAccessible lets the method be invoked even if it is not public. If the lookup
			// fails, the exception is swallowed and the field stays null, which makes getHeapSize
			// return -1.
			tmp = Heap.class.getDeclaredMethod("getCellsUsed", (Class<?>[]) null);
			tmp.setAccessible(true);
		} catch (SecurityException e) {
		} catch (NoSuchMethodException e) {
		}

		GET_CELLS_USED = tmp;
	}

	/**
	 * Returns the default tuning properties, with the initial heap size set to the cells in use by
	 * existingCas when that can be measured. For example, 5000 cells in use gives "5000".
	 * Otherwise the defaults are returned unchanged. Reflection failures from invoke propagate to
	 * the caller.
	 */
	public static Properties getPerformancePropertiesForCopy(CAS existingCas) throws IllegalArgumentException,
			IllegalAccessException, InvocationTargetException {
		Properties performanceTuningProperties = UIMAFramework.getDefaultPerformanceTuningProperties();

		final int heapSize = LrwCasCopier.getHeapSize(existingCas);
		if (heapSize > 0) {
			performanceTuningProperties.setProperty(UIMAFramework.CAS_INITIAL_HEAP_SIZE, Integer.toString(heapSize));
		}

		return performanceTuningProperties;
	}

	private static int getHeapSize(CAS cas) throws IllegalArgumentException, IllegalAccessException,
			InvocationTargetException {
		// Measurement needs both a CASImpl and the reflective handle. A result that is not an
		// Integer also falls through to -1.
		if ((cas instanceof CASImpl) && GET_CELLS_USED != null) {
			Heap h = ((CASImpl) cas).getHeap();
			Object numCellsUsed = GET_CELLS_USED.invoke(h, (Object[]) null);
			if (numCellsUsed instanceof Integer) {
				return ((Integer) numCellsUsed).intValue();
			}
		}
		return -1;
	}

	/**
	 * With keepSofas true, each view's sofa text, URI or array is copied as well. With false, the
	 * destination sofa data is left as it is.
	 */
	public static void copyFullCas(CAS sourceCas, CAS destCas, boolean keepSofas) {
		LrwCasCopier cc = new LrwCasCopier(sourceCas, destCas);
		cc.copyFullCas(keepSofas, null);
	}

	/**
	 * Type names are turned into codes using the source type system, in the same order as the
	 * names. A resulting code of 0 is ignored by the discard filter in copyIndex.
	 */
	public static void copyAnnotationsWithDiscard(CAS sourceCas, CAS destCas, String[] typesToDiscard) {
		int[] typesToDiscardCodes = new int[typesToDiscard.length];
		LowLevelTypeSystem ts = sourceCas.getLowLevelCAS().ll_getTypeSystem();
		int i = 0;
		for (String typeName : typesToDiscard) {
			typesToDiscardCodes[i++] = ts.ll_getCodeForTypeName(typeName);
		}
		LrwCasCopier cc = new LrwCasCopier(sourceCas, destCas);
		cc.copyFullCas(false, typesToDiscardCodes);
	}

	public static void copyAnnotationsWithDiscard(CAS sourceCas, CAS destCas, int[] typesToDiscard) {
		LrwCasCopier cc = new LrwCasCopier(sourceCas, destCas);
		cc.copyFullCas(false, typesToDiscard);
	}

	/**
	 * Copies only what the standard annotation index yields for the given type code in the source
	 * CAS. The copies are indexed in the view that destCas refers to.
	 */
	public static void copyAnnotationType(CAS sourceCas, CAS destCas, int annotationTypeCode) {
		LrwCasCopier cc = new LrwCasCopier(sourceCas, destCas);
		cc.copyAnnotationType(annotationTypeCode);
	}

	public LrwCasCopier(CAS sourceCas, CAS destCas) {
		_sourceCas = sourceCas;
		_destCas = destCas;
		_llDestCas = _destCas.getLowLevelCAS();
		_llSourceCas = _sourceCas.getLowLevelCAS();
		_llSourceTypeSystem = _llSourceCas.ll_getTypeSystem();
		_llDestTypeSystem = _llDestCas.ll_getTypeSystem();
		TypeSystem destTypeSystem = destCas.getTypeSystem();
		// Looked up in the destination type system, because copyIndex sets it on copies that
		// belong to the destination.
		_destSofaFeature = destTypeSystem.getFeatureByFullName("uima.tcas.Annotation:sofa");

		_intTypeCode = _llSourceTypeSystem.ll_getCodeForTypeName("uima.cas.Integer");
		_stringTypeCode = _llSourceTypeSystem.ll_getCodeForTypeName("uima.cas.String");
		_floatTypeCode = _llSourceTypeSystem.ll_getCodeForTypeName("uima.cas.Float");
		_byteTypeCode = _llSourceTypeSystem.ll_getCodeForTypeName("uima.cas.Byte");
		_booleanTypeCode = _llSourceTypeSystem.ll_getCodeForTypeName("uima.cas.Boolean");
		_shortTypeCode = _llSourceTypeSystem.ll_getCodeForTypeName("uima.cas.Short");
		_longTypeCode = _llSourceTypeSystem.ll_getCodeForTypeName("uima.cas.Long");
		_doubleTypeCode = _llSourceTypeSystem.ll_getCodeForTypeName("uima.cas.Double");
	}

	/**
	 * Unlike copyIndex, this does not fill in a missing sofa reference and does not skip the
	 * document annotation before adding the copy to the indexes.
	 */
	private void copyAnnotationType(int annotationTypeCode) {
		final LowLevelIterator iter = _llSourceCas.ll_getIndexRepository()
				.ll_getIndex(CAS.STD_ANNOTATION_INDEX, annotationTypeCode).ll_iterator();

		while (iter.isValid()) {
			int sourceAnnot = iter.ll_get();
			// must get the FS instance because copyFS requires it
			FeatureStructure fs = _llSourceCas.ll_getFSForRef(sourceAnnot);

			// copy, which also copies features
			FeatureStructure copiedAnnot = copyFS(fs);
			_destCas.addFsToIndexes(copiedAnnot);

			iter.moveToNext();
		}
	}

	/**
	 * Every sofa yields one view, so all views of the source are visited. The copied-structure map
	 * is shared across views, so a structure referenced from two views is copied only once.
	 */
	private void copyFullCas(boolean keepSofas, int[] typesToDiscard) {
		FSIterator<SofaFS> iter = _sourceCas.getSofaIterator();
		while (iter.hasNext()) {
			final SofaFS sourceSofa = iter.next();

			final CAS sourceView = _sourceCas.getView(sourceSofa);
			copyCasView(sourceView, keepSofas, typesToDiscard);
		}
	}

	private void copyCasView(CAS sourceView, boolean keepSofas, int[] typesToDiscard) {
		// The destination view is created if it does not exist yet, so views are matched by name.
		CAS destView = findView(_destCas, sourceView.getViewName());

		if (keepSofas) {
			copySofa(sourceView, destView);
		}

		// Kept per view, because one structure usually appears in several indexes of the same
		// view. Without it, the structure would be added to the destination indexes once per
		// index.
		Set<FeatureStructure> copiedAnnotations = new HashSet<FeatureStructure>();
		Iterator<FSIndex<FeatureStructure>> iter = sourceView.getIndexRepository().getIndexes();
		while (iter.hasNext()) {
			final FSIndex<FeatureStructure> sourceIndex = iter.next();
			copyIndex(sourceIndex, destView, typesToDiscard, copiedAnnotations);
		}
	}

	private void copyIndex(FSIndex<FeatureStructure> sourceIndex, CAS destView, int[] typesToDiscard,
			Set<FeatureStructure> copiedAnnotations) {
		LowLevelTypeSystem sourceTypeSystem = _llSourceCas.ll_getTypeSystem();
		FSIterator<FeatureStructure> iter = sourceIndex.iterator();

		nextFs: while (iter.hasNext()) {
			FeatureStructure fs = iter.next();

			if (copiedAnnotations.contains(fs)) {
				// skip annotations already copied through a different index
				continue;
			}

			// exclude types to discard
			if (typesToDiscard != null && typesToDiscard.length > 0) {
				// The discard check also covers subtypes through ll_subsumes. For example, listing
				// the Annotation type code skips every annotation subtype as well.
				int typeCodeOfFsInSource = ((TypeImpl) fs.getType()).getCode();
				for (int type : typesToDiscard) {
					if (type != 0) {
						if (type == typeCodeOfFsInSource || sourceTypeSystem.ll_subsumes(type, typeCodeOfFsInSource)) {
							// skip this FS!
							continue nextFs;
						}
					}
				}
			}

			FeatureStructure copiedAnnot = copyFS(fs);
			// A copied annotation whose sofa feature is still empty is attached to the sofa of the
			// destination view it is being indexed in.
			if ((fs instanceof AnnotationFS) && (((AnnotationFS) copiedAnnot).getFeatureValue(_destSofaFeature) == null)) {
				copiedAnnot.setFeatureValue(_destSofaFeature, destView.getSofa());
			}

			// The document annotation's features were written into the existing destination
			// document annotation by copyFS, so it is not indexed a second time.
			if (!isDocumentAnnotation(copiedAnnot)) {
				destView.addFsToIndexes(copiedAnnot);
			}
			copiedAnnotations.add(fs);
		}
	}

	/**
	 * Only the first non-null source among text, URI and array is copied, checked in that order. A
	 * sofa array goes through copyFS like any other array.
	 */
	private void copySofa(CAS sourceView, CAS destView) {
		// the copied sofa should have same MIME type as source
		String sofaMime = sourceView.getSofa().getSofaMime();

		if (sourceView.getDocumentText() != null) {
			destView.setSofaDataString(sourceView.getDocumentText(), sofaMime);
		} else if (sourceView.getSofaDataURI() != null) {
			destView.setSofaDataURI(sourceView.getSofaDataURI(), sofaMime);
		} else if (sourceView.getSofaDataArray() != null) {
			destView.setSofaDataArray(copyFS(sourceView.getSofaDataArray()), sofaMime);
		}
	}

	/**
	 * Returns the destination copy of sourceFS and creates it on first request. Sofas, document
	 * annotations and arrays each take their own path before the general case.
	 */
	public FeatureStructure copyFS(FeatureStructure sourceFS) {
		// if already copied, return it
		FeatureStructure c = _copiedFS.get(sourceFS);
		if (null != c) {
			return c;
		}

		// Sofas are never copied. A reference resolves to the sofa of the destination view named
		// by the sofa ID, and that view is created if absent. The initial view of a new CAS has no
		// sofa until one is asked for: getSofaRef makes it.
		if (sourceFS instanceof SofaFS) {
			// The sofa ID is used as the destination view name.
			String viewName = ((SofaFS) sourceFS).getSofaID();
			CAS destView = findView(_destCas, viewName);
			((CASImpl) destView).getSofaRef();
			return destView.getSofa();
		}

		Type type = sourceFS.getType();

		// handle DocumentAnnotation: its features are copied into the
		// document annotation of the corresponding destination view.
		if (isDocumentAnnotation(sourceFS)) {
			// The source annotation's own view name selects the destination view. If that view has
			// no document annotation, nothing is copied and null is returned. This result is not
			// recorded in the memo map.
			String viewName = ((AnnotationFS) sourceFS).getView().getViewName();
			AnnotationFS destDocumentAnnotation = _destCas.getView(viewName).getDocumentAnnotation();
			if (null != destDocumentAnnotation) {
				copyFeatures(sourceFS, type, destDocumentAnnotation);
			}
			return destDocumentAnnotation;
		}

		int ref;
		FeatureStructure fs;
		// An array is recorded only after all its elements have been copied, unlike the general
		// case below.
		if (type.isArray()) {
			// create the array
			fs = copyArray(sourceFS);
			_copiedFS.put(sourceFS, fs);
			return fs;
		}
		// Types are matched by full name. A name that is missing from the destination type system
		// stops the copy with an exception.
		Type destType = _destCas.getTypeSystem().getType(type.getName());
		if (null == destType) {
			throw new UIMARuntimeException(UIMARuntimeException.TYPE_NOT_FOUND_DURING_CAS_COPY,
					new Object[] { type.getName() });
		}
		final int destTypeCode = _llDestCas.ll_getTypeSystem().ll_getCodeForType(destType);
		ref = _llDestCas.ll_createFS(destTypeCode);
		fs = _llDestCas.ll_getFSForRef(ref);
		// Registered before copyFeatures, so recursive references back to sourceFS return this
		// copy instead of recursing without end.
		_copiedFS.put(sourceFS, fs);
		// copy features
		copyFeatures(sourceFS, type, fs);
		return fs;
	}

	/**
	 * Features are read from the source type. The matching destination feature is the same object
	 * when both structures share one Type, and otherwise it is found by short name. A missing
	 * destination feature throws. A null reference value is left unset in the copy.
	 */
	private void copyFeatures(FeatureStructure sourceFS, Type type, FeatureStructure fs) {
		// copy each feature
		Type destType = fs.getType();
		for (Feature sourceFeat : type.getFeatures()) {
			Feature destFeat;
			if (destType == sourceFS.getType()) {
				destFeat = sourceFeat;
			} else {
				destFeat = destType.getFeatureByBaseName(sourceFeat.getShortName());
				if (null == destFeat) {
					throw new UIMARuntimeException(UIMARuntimeException.TYPE_NOT_FOUND_DURING_CAS_COPY,
							new Object[] { sourceFeat.getName() });
				}
			}
			final Type sourceFeatRangeType = sourceFeat.getRange();
			if (sourceFeatRangeType.isPrimitive()) {
				copyPrimitiveFeature(fs, destFeat, sourceFS, sourceFeat, sourceFeatRangeType);
			} else {
				FeatureStructure sourceSubFS = sourceFS.getFeatureValue(sourceFeat);
				if (null != sourceSubFS) {
					FeatureStructure subFS = copyFS(sourceSubFS);
					fs.setFeatureValue(destFeat, subFS);
				}
			}
		}
	}

	/**
	 * Copies and sets the value of the given range type sourceFeat.
	 * <p>
	 * The given fs values are not null. 'rangeType' MUST BE a primitive that is,
	 * boolean, byte, short, int, long, float, double, string, or sofa!
	 */
	private void copyPrimitiveFeature(FeatureStructure destFS, Feature destFeat, FeatureStructure sourceFS,
			Feature sourceFeat, Type rangeType) {

		// Works on low-level refs and feature codes. Source codes come from the source type system
		// and destination codes from the destination type system.
		final int sourceFSRef = _llSourceCas.ll_getFSRef(sourceFS);
		final int destFSRef = _llDestCas.ll_getFSRef(destFS);

		final int rangeTypeCode = _llSourceTypeSystem.ll_getCodeForType(rangeType);
		final int sourceFeatureCode = _llSourceTypeSystem.ll_getCodeForFeature(sourceFeat);
		final int destFeatureCode = _llDestTypeSystem.ll_getCodeForFeature(destFeat);

		if (rangeTypeCode == _intTypeCode) {
			final int v = _llSourceCas.ll_getIntValue(sourceFSRef, sourceFeatureCode);
			_llDestCas.ll_setIntValue(destFSRef, destFeatureCode, v);
		} else if (rangeTypeCode == _booleanTypeCode) {
			final boolean v = _llSourceCas.ll_getBooleanValue(sourceFSRef, sourceFeatureCode);
			_llDestCas.ll_setBooleanValue(destFSRef, destFeatureCode, v);
		} else if ((_stringTypeCode == rangeTypeCode) || _llSourceTypeSystem.ll_subsumes(_stringTypeCode, rangeTypeCode)) {
			final String v = _llSourceCas.ll_getStringValue(sourceFSRef, sourceFeatureCode);
			Integer destIntRef = _stringPool.get(v);
			if (null != destIntRef) {
				_llDestCas.ll_setIntValue(destFSRef, destFeatureCode, destIntRef.intValue());
			} else {
				_llDestCas.ll_setStringValue(destFSRef, destFeatureCode, v);
				// The int now stored in the slot is read back so that later features with the same
				// string can reuse it.
				destIntRef = _llDestCas.ll_getIntValue(destFSRef, destFeatureCode);
				_stringPool.put(v, destIntRef);
			}
		} else if (rangeTypeCode == _byteTypeCode) {
			final byte v = _llSourceCas.ll_getByteValue(sourceFSRef, sourceFeatureCode);
			_llDestCas.ll_setByteValue(destFSRef, destFeatureCode, v);
		} else if (rangeTypeCode == _shortTypeCode) {
			final short v = _llSourceCas.ll_getShortValue(sourceFSRef, sourceFeatureCode);
			_llDestCas.ll_setShortValue(destFSRef, destFeatureCode, v);
		} else if (rangeTypeCode == _longTypeCode) {
			final long v = _llSourceCas.ll_getLongValue(sourceFSRef, sourceFeatureCode);
			_llDestCas.ll_setLongValue(destFSRef, destFeatureCode, v);
		} else if (rangeTypeCode == _floatTypeCode) {
			final float v = _llSourceCas.ll_getFloatValue(sourceFSRef, sourceFeatureCode);
			_llDestCas.ll_setFloatValue(destFSRef, destFeatureCode, v);
		} else if (rangeTypeCode == _doubleTypeCode) {
			final double v = _llSourceCas.ll_getDoubleValue(sourceFSRef, sourceFeatureCode);
			_llDestCas.ll_setDoubleValue(destFSRef, destFeatureCode, v);
		} else {
			// Any other primitive range is copied by going through its string form.
			String valString = sourceFS.getFeatureValueAsString(sourceFeat);
			destFS.setFeatureValueFromString(destFeat, valString);
		}
	}

	/**
	 * Picks the array kind by interface. For arrays of feature structures, each non-null element
	 * is copied recursively through copyFS, and null elements are left empty. Primitive and string
	 * arrays are copied element by element, and these strings do not use the string pool.
	 */
	private FeatureStructure copyArray(FeatureStructure sourceFS) {
		if (sourceFS instanceof ArrayFS) {
			ArrayFS srcArray = (ArrayFS) sourceFS;
			final int length = srcArray.size();
			ArrayFS array = _destCas.createArrayFS(length);
			// copy the feature structures in the array
			for (int i = 0; i < length; i++) {
				FeatureStructure fs = srcArray.get(i);
				if (fs != null) {
					FeatureStructure copyFS = copyFS(fs);
					array.set(i, copyFS);
				}
			}
			return array;
		}
		if (sourceFS instanceof StringArrayFS) {
			StringArrayFS srcArray = (StringArrayFS) sourceFS;
			final int length = srcArray.size();
			StringArrayFS array = _destCas.createStringArrayFS(length);
			for (int i = 0; i < length; i++) {
				array.set(i, srcArray.get(i));
			}
			return array;
		}
		if (sourceFS instanceof IntArrayFS) {
			IntArrayFS srcArray = (IntArrayFS) sourceFS;
			final int length = srcArray.size();
			IntArrayFS array = _destCas.createIntArrayFS(length);
			for (int i = 0; i < length; i++) {
				array.set(i, srcArray.get(i));
			}
			return array;
		}
		if (sourceFS instanceof BooleanArrayFS) {
			BooleanArrayFS srcArray = (BooleanArrayFS) sourceFS;
			final int length = srcArray.size();
			BooleanArrayFS array = _destCas.createBooleanArrayFS(length);
			for (int i = 0; i < length; i++) {
				array.set(i, srcArray.get(i));
			}
			return array;
		}
		if (sourceFS instanceof ByteArrayFS) {
			ByteArrayFS srcArray = (ByteArrayFS) sourceFS;
			final int length = srcArray.size();
			ByteArrayFS array = _destCas.createByteArrayFS(length);
			for (int i = 0; i < length; i++) {
				array.set(i, srcArray.get(i));
			}
			return array;
		}
		if (sourceFS instanceof ShortArrayFS) {
			ShortArrayFS srcArray = (ShortArrayFS) sourceFS;
			final int length = srcArray.size();
			ShortArrayFS array = _destCas.createShortArrayFS(length);
			for (int i = 0; i < length; i++) {
				array.set(i, srcArray.get(i));
			}
			return array;
		}
		if (sourceFS instanceof LongArrayFS) {
			LongArrayFS srcArray = (LongArrayFS) sourceFS;
			final int length = srcArray.size();
			LongArrayFS array = _destCas.createLongArrayFS(length);
			for (int i = 0; i < length; i++) {
				array.set(i, srcArray.get(i));
			}
			return array;
		}
		if (sourceFS instanceof FloatArrayFS) {
			FloatArrayFS srcArray = (FloatArrayFS) sourceFS;
			final int length = srcArray.size();
			FloatArrayFS array = _destCas.createFloatArrayFS(length);
			for (int i = 0; i < length; i++) {
				array.set(i, srcArray.get(i));
			}
			return array;
		}
		if (sourceFS instanceof DoubleArrayFS) {
			DoubleArrayFS srcArray = (DoubleArrayFS) sourceFS;
			final int length = srcArray.size();
			DoubleArrayFS array = _destCas.createDoubleArrayFS(length);
			for (int i = 0; i < length; i++) {
				array.set(i, srcArray.get(i));
			}
			return array;
		}
		assert (false);
		return null;
	}

	/**
	 * A CASRuntimeException from getView is taken to mean the view is absent, and a view with that
	 * name is then created.
	 */
	private static CAS findView(CAS existingCas, String viewName) {
		try {
			return existingCas.getView(viewName);
		} catch (CASRuntimeException e) {
			/*
			 * Exception ignored (we assume that it really does not exist and use this
			 * exception to figure this out)
			 */
		}

		return existingCas.createView(viewName);
	}

	private static boolean isDocumentAnnotation(FeatureStructure fs) {
		// True only when fs is the document annotation of the view it belongs to, so another
		// annotation of the same type does not count.
		return (fs instanceof AnnotationFS) && fs.equals(((AnnotationFS) fs).getView().getDocumentAnnotation());
	}
}
