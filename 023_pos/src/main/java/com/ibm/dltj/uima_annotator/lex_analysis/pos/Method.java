package com.ibm.dltj.uima_annotator.lex_analysis.pos;

import com.ibm.dltj.DLTException;
import com.ibm.dltj.common.annotations.NonNull;
import com.ibm.dltj.common.annotations.Nullable;
import com.ibm.dltj.common.io.FileIO;
import com.ibm.dltj.tagger.TagHandler;
import com.ibm.dltj.uima_annotator.component.LanguageSpecificConfigurationParameter;
import com.ibm.dltj.uima_annotator.lex_analysis.LemmaEntryFilter;
import com.ibm.dltj.uima_annotator.lex_analysis.LexicalToken;
import com.ibm.icu.util.ULocale;
import com.ibm.langware.annotator.Messages;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.jar.Attributes;
import java.util.jar.Manifest;
import java.util.logging.Logger;
import java.util.zip.ZipInputStream;

import org.apache.uima.cas.CAS;

/**
 * Base for part-of-speech tagging methods; T is the tag type produced through _handler. Subclasses
 * must set _handler, since annotate calls it for every non-null tag.
 */
public abstract class Method <T> {

	@NonNull  protected final ULocale _ulocale;
	@NonNull  protected final URI  _uri;

	/** indicates the set of labels that this algorithm may produce */
	protected TagHandler<T>          _handler;

	/**
	 * Parsed on first use by posTagPreference, so its value must be in place before the first
	 * ambiguous tag is annotated.
	 */
	@LanguageSpecificConfigurationParameter(name="PostTagHandling",      defaultValue="FIRST")
	private String _postTagHandling;

	/**
	 * Parsed on first use by lemmaEntryFilter, so it must be set before the first token with
	 * several lemma entries is annotated.
	 */
	@LanguageSpecificConfigurationParameter(name="PostLemmaEntryHandling",      defaultValue="BEST_ONLY")
	private String _postLemmaEntryHandling;

	private TagHandler.TagSelectionPolicy _posTagPreference;

	private LemmaEntryFilter   _lemmaEntryFilter;

	/** instance logger */
	protected final Logger          _logger = Logger.getLogger(Method.class.getName());

	/**
	 * instantiate a new Method instance
	 *
	 * @param uri the location of the dictionary
	 * @param ulocale the associated locale for this method instance
	 */
	protected Method(@NonNull URI uri, @NonNull ULocale ulocale) {

		assert null != ulocale;
		assert null != uri;
		_ulocale = ulocale;
		_uri = uri;
	}

	/**
	 * instantiate the particular analyze method
	 * @param uri of the dictionary to analyze with
	 * @param ulocale of the text
	 * @return the method matching the dictionary's algorithm
	 * @throws IOException when the dictionary cannot be read
	 * @throws DLTException when the dictionary is invalid or its algorithm is unknown
	 */
	public static @NonNull Method<?>  newMethod(@NonNull URI uri, @NonNull ULocale ulocale) throws DLTException, IOException {

		if (null != uri) {
			boolean isZip = false;

			BufferedInputStream istream = null;

			// This first connection only reads the four-byte signature. It is then closed, and a
			// second connection reads the archive, because the buffered stream has already
			// consumed those bytes.
			try {
				URLConnection connection = uri.toURL().openConnection();

				// Disabling caches makes each connection read the resource itself rather than a
				// shared cached copy.
				if (connection.getUseCaches())
					connection.setUseCaches(false);

				istream = new BufferedInputStream(connection.getInputStream());

				byte[] signature = new byte[4];

				// a stream shorter than the signature is not a zip archive
				for (int offset = 0; offset < signature.length; ) {
					int count = istream.read(signature, offset, signature.length-offset);
					if (count < 0)
						break;
					offset += count;
				}

				isZip = Arrays.equals(signature, FileIO.ZIP_SIGNATURE);
			} finally {
				if (null != istream)
					istream.close();
			}

			String algorithm;

			if (isZip) {
				ZipInputStream zstream = null;

				try {
					URLConnection connection = uri.toURL().openConnection();

					if (connection.getUseCaches())
						connection.setUseCaches(false);

					zstream = new ZipInputStream(new BufferedInputStream(connection.getInputStream()));

					// get the MANIFEST entry
					if (!FileIO.seek(zstream, "META-INF/MANIFEST.MF"))
						throw new DLTException(Messages.getFormattedMessage("PartOfSpeechAnalyzer.Error_invalid_dictionary", ulocale, uri));

					Manifest manifest = new Manifest(zstream);

					Attributes attributes = manifest.getMainAttributes();

					// Null when the manifest lacks this attribute, which then ends in the
					// invalid-dictionary exception below.
					algorithm = attributes.getValue("LanguageWare-POSTaggerDictionary-Algorithm");
				} finally {
					if (null != zstream)
						zstream.close();
				}
			} else {
				// Any dictionary that is not a zip archive is taken to be a CRF dictionary.
				algorithm = "CRF";

			}


			if ("UNSUPERVISED_RULE_BASED".equals(algorithm))
				return new MethodRuleBased(uri, ulocale);
			else if ("MAPPING_BASED".equals(algorithm))
				return new MethodMappingBased(uri, ulocale);
			else if ("CRF".equals(algorithm))
				return new MethodCRF<>(uri, ulocale);

		}

		// Reached for a null uri or for an algorithm name that matches none of the three above.
		throw new DLTException(Messages.getFormattedMessage("PartOfSpeechAnalyzer.Error_invalid_dictionary", ulocale, uri));

	}

	/**
	 * establish the reference to the document being processed
	 *
	 * @param cas to retrieve the text to be processed
	 * @param text the textual content of the document being processed
	 */
	public abstract void setCas(@NonNull CAS cas, @NonNull String text);

	/**
	 * invoke the specific analyze method on the given token collection
	 * @param beginIndex start of the region to evaluate
	 * @param endIndex end of the region
	 * @param tokens to invoke
	 * @throws DLTException
	 */
	public abstract void invoke(final int beginIndex, final int endIndex, @NonNull final Iterable<LexicalToken> tokens) throws DLTException ;

	/**
	 * annotate the given token
	 *
	 * @param token the token corresponding to this tag
	 * @param tag the tag; {@code null} indicates no categorization
	 */
	@SuppressWarnings("unchecked")
	protected final void annotate(final @NonNull LexicalToken token, @Nullable T tag) {

		if (null == tag)
			return;

		// An ambiguous tag is narrowed to a single tag by the PostTagHandling policy, which
		// defaults to FIRST.
		if (_handler.isAmbiguous(tag))
			tag = posTagPreference().apply(_handler, tag);

		// Lemma entries are reordered and filtered only when there are several. When seek finds no
		// entry that fits the tag it returns -1, and then no entry is moved to the start.
		if (token.size() > 1) {
			token.moveToStart(seek(token, tag));

			lemmaEntryFilter().filter(token);
		}

		// Set last, so it holds the tag after disambiguation.
		token._posTag = tag.toString();
	}

	/**
	 *
	 * @return the pos-tag preference policy
	 */
	private @NonNull TagHandler.TagSelectionPolicy posTagPreference() {
		if (null == _posTagPreference)
			_posTagPreference = TagHandler.TagSelectionPolicy.parse(_postTagHandling);

		return _posTagPreference;
	}

	/**
	 * return the lemma-entry filter
	 * @return the filter
	 */
	private @NonNull LemmaEntryFilter lemmaEntryFilter() {

		if (null == _lemmaEntryFilter)
			_lemmaEntryFilter = LemmaEntryFilter.parse(_postLemmaEntryHandling);

		return _lemmaEntryFilter;
	}

	/**
	 * based on the tag, locate the appropriate lemma-entry... returns -1 if no match is possible
	 * @param token the lexical token
	 * @param tag the tag
	 * @return -1 if no match was possible... no candidate will be moved to the start
	 */
	protected int seek(final @NonNull LexicalToken token, final @NonNull T tag) {
		// By default no entry matches, so the lemma order is left as analysed.
		return -1;
	}

	@Override
	public String toString() {
		StringBuilder s = new StringBuilder();
		// Yields the simple class name, then the dictionary URI in parentheses, e.g. "MethodCRF("
		// + uri + ")".
		s.append(getClass().getSimpleName()).append("(").append(_uri).append(")");
		return s.toString();
	}

}
