package com.ibm.dltj.common.cache;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.common.annotations.NonNull;
import com.ibm.dltj.common.io.FileIO;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeoutException;

/**
 * <code>ConcurrentFileMemoizer</code> is a memoizer that allows concurrent access to values computed from files.
 * A cached value is only returned while the file's time stamp (and, optionally, its checksum) is unchanged. The
 * user may define the type of the memoizer to hold the values, and also specify whether to validate the checksum.
 */
public final class ConcurrentFileMemoizer<V> extends
		ConcurrentMemoizer<URI, V> {

	/**
	 * An entry struct that represents a tuple of (value, time stamp, and check sum) where:
	 * <ol>
	 * <li><em>value</em> is the value that is retrieved from the file.</li>
	 * <li><em>time stamp</em> is the last modified time stamp of the file.</li>
	 * <li><em>check sum</em> is the checksum of the file.</li>
	 * </ol>
	 */
	static final class Entry<V> {
		/**
		 * The value to maintain
		 */
		@NonNull
		final V _value;
		/**
		 * The time stamp for the value
		 */
		final long _timeStamp;
		/**
		 * The checksum of the file
		 */
		final long _checksum;

		/**
		 * _checksum is 0 whenever checksum validation is off, because checksum() returns 0 then.
		 */
		Entry(@NonNull final V value,
				final long timeStamp,
				final long checksum) {
			_value = value;
			_timeStamp = timeStamp;
			_checksum = checksum;
		}

		@Override
		public String toString() {
			return String.format("%s (time stamp: %d, check sum: %d)", _value,
					_timeStamp, _checksum);
		}
	}

	/**
	 * An underlying memoizer that maintains associations between the URI of the file and the entry.
	 */
	@NonNull
	private final ConcurrentMemoizer<URI, Entry<V>> _memoizer;
	/**
	 * Validate checksum if it is set to <code>true</code>
	 */
	protected final boolean _validateChecksum;

	/**
	 * Constructor.
	 */
	public ConcurrentFileMemoizer() {
		this(new ConcurrentReferenceMemoizer<URI, Entry<V>>());
	}

	/**
	 * Constructor.
	 * 
	 * @param memoizer
	 *            memoizer that maintains associations between the URI of the file and the entry.
	 */
	public ConcurrentFileMemoizer(
			@NonNull final ConcurrentMemoizer<URI, Entry<V>> memoizer) {
		this(memoizer, false);
	}

	/**
	 * Constructor.
	 * 
	 * @param memoizer
	 *            memoizer that maintains associations between the URI of the file and the entry.
	 * @param validateChecksum
	 *            whether to validate checksum when validating value.
	 */
	public ConcurrentFileMemoizer(
			@NonNull final ConcurrentMemoizer<URI, Entry<V>> memoizer,
			final boolean validateChecksum) {
		_memoizer = memoizer;
		_validateChecksum = validateChecksum;
	}
	
	/**
	 * Return the value that is computed by <code>c</code> (<code>c.call()</code>). A cached value whose file has
	 * changed since it was computed is discarded and computed again until the timeout elapses.
	 * 
	 * @return the result object
	 * @throws DLTException
	 *             when the URI is null or an <code>IOException</code> occurs
	 * @throws TimeoutException
	 *             when no valid value could be obtained within the timeout
	 */
	@Override
	public V get(final URI uri,
			final Callable<V> c,
			final long timeout)
			throws DLTException,
			InterruptedException,
			TimeoutException {
		if (uri == null) {
			// A null key is reported as a missing file, so callers see a DLTException.
			throw new DLTException(new FileNotFoundException("null"));
		}
		long startTime = System.currentTimeMillis();
		
		// final timeout is calculated first to allow fixed amount of time
		// to process between get from memomizer and recheck of timestamp and checksum
		long endTime = startTime + timeout;
		
		// Resolved once per call. For a jar URI this is the archive itself, so any change to the
		// jar invalidates every entry read from it.
		final File file = getFile(uri);
		
		// Overwritten by the loop condition before first use. With a zero or negative timeout the
		// loop never runs, and TimeoutException is thrown without computing anything.
		long remainedTime = 0;
		
		// the remaining time is recomputed at each pass of the loop, so the internal timeout
		// is compensated for the amount of time that has already elapsed
		while ((remainedTime = endTime-System.currentTimeMillis()) > 0)
		{	
			Entry<V> entry = _memoizer.get(uri, // key
					new Callable<Entry<V>>() { // a callable object
						// The time stamp and checksum are read before c.call() runs and are
						// stored with the value.
						public Entry<V> call()
								throws Exception {
							final long timeStamp = file.lastModified();
							final long sum = checksum(file);
							V v = c.call();
							return new Entry<V>(v, timeStamp, sum);
						}
						
					},remainedTime
			);
			
			try {
				// File.lastModified() returns 0 for a missing file. A file that was missing when
				// its entry was made and is still missing keeps matching.
				if ((file.lastModified() == entry._timeStamp) && 
					(checksum(file) == entry._checksum)) {
					return entry._value;
				}
			} catch (IOException e) {
				throw new DLTException(e);
			}
			// The stale entry is dropped so the next pass computes a fresh one. Passes repeat
			// until an entry matches the file or the time runs out.
			_memoizer.remove(uri);
		}
		throw new TimeoutException();			
	}

	/**
	 * Return the file denoted by the URI; for a <code>jar</code> URI, the jar file itself.
	 * 
	 * @return the <code>File</code> object
	 * @throws DLTException
	 *             when the URI cannot be converted or an <code>IOException</code> occurs
	 */
	@NonNull
	private static File getFile(
			@NonNull
			final URI uri)
			throws DLTException {
		try {
			if ("jar".equalsIgnoreCase(uri.getScheme())) {
				final JarURLConnection connection =
						(JarURLConnection) uri.toURL().openConnection();
				// Caching is switched off before the connection is used. Only the jar file URL is
				// taken from it, and no entry inside the jar is opened.
				if (connection.getUseCaches()) {
					connection.setUseCaches(false);
				}
				final URL jarFileUrl = connection.getJarFileURL();
				return new File(jarFileUrl.toURI());
			} else {
				// new File(URI) accepts only absolute hierarchical file URIs. Anything else throws
				// IllegalArgumentException, which is not wrapped in DLTException.
				return new File(uri);
			}
		} catch (URISyntaxException e) {
			throw new DLTException(e);
		} catch (MalformedURLException e) {
			throw new DLTException(e);
		} catch (IOException e) {
			throw new DLTException(e);
		}
	}

	/**
	 * Return the checksum of the file if checksum validation is enabled, else 0.
	 * 
	 * @return the checksum
	 * @throws IOException
	 *             if an I/O error occurs
	 */
	protected final long checksum(
			@NonNull
			final File file)
			throws IOException {
		// With validation off, both sides of the comparison in get are 0, so only the time stamp
		// decides.
		return _validateChecksum ? FileIO.getChecksum(file) : 0;
	}

	@Override
	public final void remove(final URI uri) {
		// A null URI is ignored here, while get rejects it.
		if (uri != null) {
			_memoizer.remove(uri);
		}
	}

	@Override
	public final void clear() {
		_memoizer.clear();
	}

}
