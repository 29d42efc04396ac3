/*
 * Static helpers for UIMA analysis code. They filter string arrays, read the question id and
 * string features from annotations, and locate a file through three fallbacks. They also build,
 * extend, measure and read the linked FSList structures of a CAS. The list helpers treat null and
 * an EmptyFSList alike as an empty list, and walk NonEmptyFSList nodes through their tails until
 * some other kind of node ends the chain.
 */
package com.ibm.watson.langware.util;

import com.ibm.langware.MappingAnnotator;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import org.apache.uima.UimaContext;
import org.apache.uima.cas.CAS;
import org.apache.uima.cas.CASException;
import org.apache.uima.cas.CASRuntimeException;
import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.impl.LowLevelCAS;
import org.apache.uima.cas.text.AnnotationIndex;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.cas.DoubleArray;
import org.apache.uima.jcas.cas.EmptyFSList;
import org.apache.uima.jcas.cas.FSArray;
import org.apache.uima.jcas.cas.FSList;
import org.apache.uima.jcas.cas.NonEmptyFSList;
import org.apache.uima.jcas.cas.TOP;
import org.apache.uima.jcas.tcas.Annotation;
import org.apache.uima.util.Level;
import org.apache.uima.util.Logger;

/**
 * Assorted utility methods.
 */
public class Utils {

	/**
	 * Returns a new list of the non-null, non-empty strings, in their original order.
	 */
	public static List<String> arrayToList(String[] strings) {
		List<String> list = new ArrayList<String>();
		for (String s : strings) {
			// skip null and empty entries
			if (s == null || s.isEmpty())
				continue;
			list.add(s);
		}
		return list;
	}

	public static String getQuestionId(JCas jcas) {
		String qid = "unknown";
		// If the type system has no JClue type, getType returns null and the id stays "unknown";
		// otherwise the id feature of the first indexed JClue is read as a string.
		Type jClueType = jcas.getTypeSystem().getType("com.ibm.bluej.model.JClue");
		if (jClueType != null) {
			AnnotationIndex<Annotation> jClueAnnos = jcas.getAnnotationIndex(jClueType);
			if (jClueAnnos.size() > 0)
				qid = jClueAnnos.iterator().next().getFeatureValueAsString(jClueType.getFeatureByBaseName("id"));
		}
		return qid;
	}
	
	/**
	 * Searches in this order: the classpath, each directory of the context's data path, then the
	 * plugin through EclipseProxy. Returns null when all three fail.
	 */
	public static File findFile(UimaContext aContext, String fileName) {
		// first search the classpath.
		URL fileNameURL = MappingAnnotator.class.getResource(fileName);
		if (fileNameURL != null) {
			try {
				URI uri = fileNameURL.toURI();
				// new File(URI) throws IllegalArgumentException for a URI that is not a plain
				// file, such as a resource inside a jar; the search then falls through to the data
				// path.
				return new File(uri);
			} catch (URISyntaxException e) {
				aContext.getLogger().log(Level.FINE,
						"Mapping file " + fileNameURL + " was found in the classpath, but its URI could not be resolved: " + e.getMessage());
			} catch (IllegalArgumentException e) {
				aContext.getLogger().log(Level.FINE,
						"Mapping file " + fileNameURL + " was found in the classpath, but its URI could not be resolved: " + e.getMessage());
			}
		}

		// then search the path set in the Data Path parameter.
		String datapath = aContext.getDataPath();
		// The data path joins directories with the platform path separator. For example, "a:b" on
		// Unix tries a/fileName, then b/fileName, and the first file that exists wins.
		String[] paths = datapath.split(System.getProperty("path.separator"));
		for (String path : paths) {
			File file = new File(path, fileName);
			if (file.exists())
				return file;
		}

		try {
			// A missing plugin class or an exception thrown inside the plugin is swallowed
			// silently; any other reflection failure is logged at FINE.
			return EclipseProxy.getFile(fileName);
		} catch (InvocationTargetException | ClassNotFoundException e) {
		} catch (Exception e) {
			aContext.getLogger().log(Level.FINE, "Didn't find mapping file in ICA either: " + e.getCause());
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Gets the first element of the specified annotation's array feature,
	 * descending one more level if that element is itself an array. Returns
	 * null if the feature is not set, not an array, or empty.
	 */
	public static FeatureStructure getFirstElementFromArrayFeature(Annotation annotation, Feature arrayFeature) {
		FeatureStructure arrayFS = annotation.getFeatureValue(arrayFeature);
		if (arrayFS == null)
			return null;
		if (!arrayFS.getType().isArray())
			return null;
		FSArray array = (FSArray) arrayFS;
		if (array.size() == 0)
			return null;
		FeatureStructure firstElement = array.get(0);
		// Only one extra level is unwrapped, so for an array nested three deep the inner array
		// itself is returned.
		if (firstElement != null && firstElement.getType().isArray()) {
			// second level of nesting
			array = (FSArray) firstElement;
			if (array.size() == 0)
				return null;
			firstElement = array.get(0);
		}
		return firstElement;
	}

	public static String getFeatureValue(FeatureStructure annotation, String featureName, Logger logger) {
		// The feature is looked up by base name on the structure's own type. If it is absent, the
		// method logs at FINE when a logger is given and returns null.
		Feature feature = annotation.getType().getFeatureByBaseName(featureName);
		if (feature == null) {
			if (logger != null)
				logger.log(Level.FINE, "Type " + annotation.getType() + " does not have feature '" + featureName + "'");
			return null;
		}
		else
			return annotation.getStringValue(feature);
	}

	/**
	 * Convenience method for setting a feature value on a low-level FS.
	 */
	public static void setLowLevelFeatureValue(LowLevelCAS llCas, int llAddr, String type, String featureName,
			String value, Logger logger) {
		if (featureName.contains("."))
			throw new IllegalArgumentException("The given feature name '" + featureName
					+ "' does not look like a valid feature name. It has periods dots in it.");
		// Low-level feature names take the form type:feature; a code of 0 means the type has no
		// such feature, so nothing is set.
		int featureCode = llCas.ll_getTypeSystem().ll_getCodeForFeatureName(type + ":" + featureName);
		if (featureCode == 0) {
			if (logger != null)
				logger.log(Level.FINE, "Type " + type + " does not have feature '" + featureName + "'");
			return;
		}
		llCas.ll_setStringValue(llAddr, featureCode, value);
	}

	public static String defaultString(String s) {
		return s == null ? "" : s;
	}

	/**
	 * Appends fs after the last node and returns the list head. That head is the same object as
	 * list unless list was null or empty. Finding the end takes time proportional to the list
	 * length.
	 */
	public static NonEmptyFSList addToFSListEnd(CAS cas, FSList list, TOP fs) {
		JCas jcas;
		try {
			jcas = cas.getJCas();
		} catch (CASException e) {
			throw new CASRuntimeException(e);
		}
		NonEmptyFSList newTail = new NonEmptyFSList(jcas);
		NonEmptyFSList newList;
		FSList emptyTail;
		if (list == null || list instanceof EmptyFSList) {
			newList = newTail;
			// An existing EmptyFSList is reused as the terminator rather than replaced.
			emptyTail = (list != null) ? list : new EmptyFSList(jcas);
		} else {
			FSList curList;
			newList = (NonEmptyFSList) list;
			// The empty-bodied loop advances curList until its tail is an EmptyFSList. On exit,
			// curList is the last node and emptyTail is the terminator, which the new node then
			// takes over.
			for (curList = newList; !((emptyTail = ((NonEmptyFSList) curList).getTail()) instanceof EmptyFSList); curList = (NonEmptyFSList) emptyTail) {
			}
			((NonEmptyFSList) curList).setTail(newTail);
		}
		newTail.setHead(fs);
		newTail.setTail(emptyTail);
		return newList;
	}

	/**
	 * Inserts fs as the second node, not at either end: for [a, c] the result is [a, fs, c]. The
	 * head a is returned, so existing references to the list stay valid. Only a null or empty list
	 * makes fs the head.
	 */
	public static NonEmptyFSList addToFSList(CAS cas, FSList list, TOP fs) {
		JCas jcas;
		try {
			jcas = cas.getJCas();
		} catch (CASException e) {
			throw new CASRuntimeException(e);
		}
		NonEmptyFSList entry = new NonEmptyFSList(jcas);
		entry.setHead(fs);
		NonEmptyFSList newList;
		if (list == null || list instanceof EmptyFSList) {
			newList = entry;
			entry.setTail(list != null ? list : new EmptyFSList(jcas));
		} else {
			newList = (NonEmptyFSList) list;
			entry.setTail(newList.getTail());
			newList.setTail(entry);
		}
		return newList;
	}

	/**
	 * Performs the same second-position insertion as the CAS overload, but takes the JCas
	 * directly.
	 */
	public static NonEmptyFSList addToFSList(JCas jcas, FSList list, TOP fs) {
		NonEmptyFSList entry = new NonEmptyFSList(jcas);
		entry.setHead(fs);
		NonEmptyFSList newList;
		if (list == null || list instanceof EmptyFSList) {
			newList = entry;
			entry.setTail(list != null ? list : new EmptyFSList(jcas));
		} else {
			newList = (NonEmptyFSList) list;
			entry.setTail(newList.getTail());
			newList.setTail(entry);
		}
		return newList;
	}

	public static FSList makeFsList(List<? extends TOP> list, JCas jcas) {
		return makeFsList(list.iterator(), jcas);
	}

	/**
	 * Builds from the back: the EmptyFSList is created first, then the node of the last element,
	 * and so on toward the front. The recursion depth equals the number of elements.
	 */
	private static FSList makeFsList(Iterator<? extends TOP> iterator, JCas jcas) {
		if (!iterator.hasNext())
			return new EmptyFSList(jcas);
		TOP head = iterator.next();
		FSList tail = makeFsList(iterator, jcas);
		NonEmptyFSList list = new NonEmptyFSList(jcas);
		list.setHead(head);
		list.setTail(tail);
		return list;
	}

	public static <T extends TOP> List<T> makeList(FSList fsList) {
		List<T> list = new ArrayList<T>();
		if (fsList == null)
			return list;
		while (fsList instanceof NonEmptyFSList) {
			NonEmptyFSList neList = (NonEmptyFSList) fsList;
			// The cast is unchecked, so a head of another type only fails with ClassCastException
			// where the caller uses it as T.
			@SuppressWarnings("unchecked")
			T head = (T) neList.getHead();
			list.add(head);
			fsList = neList.getTail();
		}
		return list;
	}

	/**
	 * Copies each value in index order into boxed Doubles.
	 */
	public static List<Double> makeList(DoubleArray stringArray) {
		List<Double> list = new ArrayList<Double>();
		for (int i = 0; i < stringArray.size(); i++) {
			double head = stringArray.get(i);
			list.add(head);
		}
		return list;
	}

	/**
	 * Counts NonEmptyFSList nodes until another kind of node ends the chain; null counts as 0.
	 */
	public static int fsListSize(FSList fsList) {
		int size = 0;
		if (fsList == null)
			return size;
		while (fsList instanceof NonEmptyFSList) {
			NonEmptyFSList neList = (NonEmptyFSList) fsList;
			size++;
			fsList = neList.getTail();
		}
		return size;
	}

	/**
	 * Walks an FSList node by node without copying it. A null or empty list yields no elements,
	 * and remove is not supported.
	 */
	static class FsListIterator<E> implements Iterator<E> {
		private FSList currentFsListNode;

		public FsListIterator(FSList aFsList) {
			currentFsListNode = aFsList;
		}

		@Override
		public boolean hasNext() {
			return currentFsListNode instanceof NonEmptyFSList;
		}

		@SuppressWarnings("unchecked")
		@Override
		public E next() {
			if (!hasNext())
				throw new NoSuchElementException();
			NonEmptyFSList neList = (NonEmptyFSList) currentFsListNode;
			// The iterator moves to the tail before returning the head, so the following hasNext()
			// sees the next node.
			currentFsListNode = neList.getTail();
			return (E) neList.getHead();
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}

	}

}
