package com.ibm.dltj.data;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.Messages;
import com.ibm.dltj.common.annotations.NonNull;
import com.ibm.dltj.common.annotations.Nullable;
import com.ibm.dltj.decomposition.DecompositionRuleSet;
import com.ibm.icu.util.ULocale;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.Callable;
import java.util.logging.Level;

/**
 * Static entry points for decomposition rule sets, cached by file path or URI, and by locale for
 * ".dcr" resources bundled next to this class. Each lookup method returns a rule set or throws
 * DLTException.
 */
public abstract class DecompositionRuleSetFactory {
    @NonNull
    private static final String RESOURCE_SUFFIX = ".dcr"; // NON-NLS

    @NonNull
    private static final FileResourceMemoizer<DecompositionRuleSet> FILE_RESOURCE_CACHE = new FileResourceMemoizer<DecompositionRuleSet>() {
        @Override
        protected Callable<Object> newResourceLoadTask(final URI uri) {
            return new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    if (_logger.isLoggable(Level.FINE)) {
                        _logger.log(Level.FINE, Messages.format("info.load", uri)); // NON-NLS
                    }
                    DataInputStream istream = null; // exposed to "finally"
                    try {
                        // File URIs are read directly from disk. Any other scheme goes through a
                        // URL connection.
                        if ("file".equalsIgnoreCase(uri.getScheme())) {
                            istream = new DataInputStream(new BufferedInputStream(new FileInputStream(new File(uri))));
                        } else {
                            final URLConnection connection = uri.toURL().openConnection();
                            // Turning off caches makes the connection fetch the resource itself
                            // instead of reusing cached content.
                            if (connection.getUseCaches()) {
                                connection.setUseCaches(false);
                            }
                            istream = new DataInputStream(new BufferedInputStream(connection.getInputStream()));
                        }
                        // The finally block closes the stream right after the constructor returns,
                        // so the rule set must be fully read here.
                        return new DecompositionRuleSet(istream);
                    } finally {
                        if (istream != null) {
                            istream.close();
                        }
                    }
                }
            };
        }
    };

    /**
     * A cache of decomposition rule sets loaded from class resources.
     */
    @NonNull
    private static final ClassResourceMemoizer<DecompositionRuleSet> CLASS_RESOURCE_CACHE = new ClassResourceMemoizer<DecompositionRuleSet>() {
        @Override
        protected Callable<Object> newResourceLoadTask(final String locale) {
            return new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    // Unlike the dictionary resources, the name has no prefix, and it resolves
                    // relative to this class's package. For example, locale "de" looks up
                    // "de.dcr".
                    URL url = DecompositionRuleSetFactory.class.getResource(locale + RESOURCE_SUFFIX);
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
                                DataInputStream dstream = null; // exposed to "finally"
                                // The outer finally closes the raw stream even if wrapping or
                                // parsing fails. The inner one closes the wrapper.
                                try {
                                    dstream = new DataInputStream(new BufferedInputStream(istream));
                                    return new DecompositionRuleSet(dstream);
                                } finally {
                                    if (dstream != null) {
                                        dstream.close();
                                    }
                                }
                            }
                        } finally {
                            if (istream != null) {
                                istream.close();
                            }
                        }
                    }
                    // Reached when the resource is absent, and no exception is raised here.
                    return VOID;
                }
            };
        }
    };

    /**
     * Returns the default RuleSet for decomposition
     * 
     * @return a non-null RuleSet.
     */
    public static DecompositionRuleSet getDefaultDecompositionRules() {
        try {
            // With no locale and no modifier, the result is whatever the locale cache gives for
            // that pair.
            return getDecompositionRules(null, null);
        } catch (DLTException e) {
            // The checked failure is rethrown as an unchecked Error. Callers need no handler, and
            // a missing default rule set is not treated as recoverable.
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * Returns an appropriate RuleSet for decomposition
     * 
     * @param ulocale
     *            the locale for the returned ruleset. May be null
     * @param modifier
     *            a ruleset modifier. May be null.
     * @return a non-null RuleSet.
     */
    public static DecompositionRuleSet getDecompositionRules(@Nullable final ULocale ulocale,
                    @Nullable final String modifier) throws DLTException {
        // The modifier goes to the cache together with the locale, and either may be null.
        DecompositionRuleSet dcr = CLASS_RESOURCE_CACHE.getByLocale(ulocale, modifier);
        if (dcr != null) {
            return dcr;
        }
        // Only the locale appears in the message, so a failure caused by the modifier is reported
        // under the locale alone.
        throw new DLTException(Messages.format("cannot.loadresource", ulocale + ": *locale*")); // NON-NLS
    }

    /**
     * Construct (or retrieve from a cache) a RuleSet given the filename for a RuleSet resource.
     * 
     * @param fname
     *            a filesystem path to a dltj resource.
     * @return An appropriately constructed RuleSet
     */
    public static @Nullable
    DecompositionRuleSet getDecompositionRulesByFilename(@Nullable final String fname) throws DLTException {
        DecompositionRuleSet dcr = FILE_RESOURCE_CACHE.getByFile(fname);
        if (dcr != null) {
            return dcr;
        }
        throw new DLTException(Messages.format("cannot.loadresource", fname + ": *file*")); // NON-NLS
    }

    /**
     * Construct (or retrieve from a cache) a RuleSet given the URI for a RuleSet resource.
     * 
     * @param uri
     *            a URI to a dltj resource.
     * @return An appropriately constructed RuleSet
     */
    public static @Nullable
    DecompositionRuleSet getDecompositionRulesByURI(@Nullable final URI uri) throws DLTException {
        DecompositionRuleSet dcr = FILE_RESOURCE_CACHE.getByURI(uri);
        if (dcr != null) {
            return dcr;
        }
        throw new DLTException(Messages.format("cannot.loadresource", uri + ": *file*")); // NON-NLS
    }

}
