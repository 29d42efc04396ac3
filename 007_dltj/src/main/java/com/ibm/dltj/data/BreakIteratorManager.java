package com.ibm.dltj.data;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Dictionary;
import com.ibm.dltj.Messages;
import com.ibm.dltj.common.annotations.NonNull;
import com.ibm.dltj.common.annotations.Nullable;
import com.ibm.icu.util.ULocale;

import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.logging.Level;

/**
 * Static entry points that load dictionaries through two shared caches: one keyed by file path or
 * URI, one keyed by locale for resources bundled next to this class. Each lookup method either
 * returns a dictionary or throws DLTException, so none of them returns null.
 */
public abstract class BreakIteratorManager {
    @NonNull
    private static final String RESOURCE_PREFIX = "dltb_";    // NON-NLS
    @NonNull
    private static final String RESOURCE_SUFFIX = ".dic";     // NON-NLS

    @NonNull
    private static final FileResourceMemoizer<Dictionary> FILE_RESOURCE_CACHE = new FileResourceMemoizer<Dictionary>() {
        @Override
        protected Callable<Object> newResourceLoadTask(final URI uri) {
            return new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    // The level check avoids formatting the message when FINE logging is off.
                    if (_logger.isLoggable(Level.FINE)) {
                        _logger.log(Level.FINE, Messages.format("info.load", uri)); // NON-NLS
                    }
                    // The dictionary is built straight from the URI, and the cache decides when
                    // this task runs.
                    return new Dictionary(uri);
                }
            };
        }
    };

    /**
     * A cache of dictionaries for the built in segmenters.
     */
    @NonNull
    private static final ClassResourceMemoizer<Dictionary> CLASS_RESOURCE_CACHE = new ClassResourceMemoizer<Dictionary>() {
        @Override
        protected Callable<Object> newResourceLoadTask(final String locale) {
            return new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    if (locale != null) {
                        // The name has no leading slash, so it resolves relative to this class's
                        // package. For example, locale "th" looks up "dltb_th.dic".
                        URL url = BreakIteratorManager.class.getResource(RESOURCE_PREFIX + locale + RESOURCE_SUFFIX);
                        if (url != null) {
                            if (_logger.isLoggable(Level.FINE)) {
                                _logger.log(Level.FINE, Messages.format("info.check", url)); // NON-NLS
                            }
                            InputStream istream = null;
                            try {
                                istream = url.openStream();
                                if (istream != null) {
                                    if (_logger.isLoggable(Level.FINE)) {
                                        _logger.log(Level.FINE, Messages.format("info.load", url)); // NON-NLS
                                    }
                                    // The finally block closes the stream as soon as the
                                    // constructor returns, so the dictionary must read everything
                                    // it needs here.
                                    return new Dictionary(istream, 0);
                                }
                            } finally {
                                if (istream != null) {
                                    istream.close();
                                }
                            }
                        }
                    }
                    // A null locale or a missing resource ends here with VOID rather than an
                    // exception.
                    return VOID;
                }
            };
        }
    };

    /**
     * Construct (or retrieve from a cache) a Dictionary given the filename for a dictionary resource.
     * 
     * @param fname
     *            a filesystem path to a dltj resource.
     * @return An appropriately constructed dictionary
     */
    public static @Nullable
    Dictionary constructBreakIteratorByFile(@Nullable final String fname) throws DLTException {
        Dictionary dic = FILE_RESOURCE_CACHE.getByFile(fname);
        if (dic != null) {
            return dic;
        }
        // The message tags the path with "*file*". A null path reads as "null: *file*".
        throw new DLTException(Messages.format("cannot.loadresource", fname + ": *file*")); // NON-NLS
    }

    /**
     * Construct (or retrieve from a cache) a Dictionary given the URI for a dictionary resource.
     * 
     * @param uri
     *            a URI to a dltj resource.
     * @return An appropriately constructed dictionary
     */
    public static @Nullable
    Dictionary constructBreakIteratorByURI(@Nullable final URI uri) throws DLTException {
        Dictionary dic = FILE_RESOURCE_CACHE.getByURI(uri);
        if (dic != null) {
            return dic;
        }
        throw new DLTException(Messages.format("cannot.loadresource", uri + ": *file*")); // NON-NLS
    }

    /**
     * Does nothing; cached dictionaries are not cleared.
     * 
     * @param entryName
     *            the name of an entry; ignored.
     */
    public static void clearEntry(@Nullable final String entryName) {
    }

    /**
     * Construct (or retrieve from a cache) a Dictionary given an locale.
     * 
     * @param ulocale
     *            the value for the locale.
     * @return An appropriately constructed dictionary
     */
    public static @Nullable
    Dictionary constructBreakIterator(@Nullable final ULocale ulocale) throws DLTException {
        Dictionary dic = CLASS_RESOURCE_CACHE.getByLocale(ulocale, null);
        if (dic != null) {
            return dic;
        }
        throw new DLTException(Messages.format("cannot.loadresource", ulocale + ": *locale*")); // NON-NLS
    }
}
