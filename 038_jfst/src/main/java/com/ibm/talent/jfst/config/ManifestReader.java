package com.ibm.talent.jfst.config;

import com.ibm.talent.jfst.JFSTAEProcessException;
import com.ibm.talent.jfst.Messages;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.uima.util.Level;
import org.apache.uima.util.Logger;

/**
 * Reads in the manifest file. The main class functionality is to support
 * 'flat-file'-style parsing of a manifest file, done in a self-contained way.
 */
public class ManifestReader {

	public static final String LOOP_START = "loop_start";

	public static final String LOOP_END = "loop_end";

	public static final String LOOP_ARROW = "->";

	private static final String MESSAGE_BUNDLE_NAME = "com.ibm.talent.jfst.Fst_Annotator_Messages";

	/**
	 * This matches one or two characters followed by a colon at the start of the name, such as
	 * "C:\rules\a.fst".
	 */
	private static final Pattern absoluteWindowsPathPattern = Pattern.compile("^.{1,2}[:]");

	/**
	 * This matches a leading slash or backslash.
	 */
	private static final Pattern absoluteUnixPathPattern = Pattern.compile("^[/\\\\]");

	private static final int NO_LOOP_SET = -1;

	private Pattern maxRunnableGrammarPattern;

	private int maxRunnableCascadeLevel;

	private String subDirectory = "";

	private String sourceUrl = "";

	private Logger logger;

	private BufferedReader reader;

	// 'cascade index' of the grammar where the current loop starts
	private int currentLoopStart = NO_LOOP_SET;

	private List<CascadeInfo> cascades = null;

	public ManifestReader(BufferedReader aReader) {
		reader = aReader;
	}

	static String getCopyright() {
		return "\n\n(C) Copyright Example Corp. 2006, 2013.\n\n";
	}

	public void setMaxRunnableGrammarPattern(Pattern aPattern) {
		this.maxRunnableGrammarPattern = aPattern;
	}

	public int getMaxRunnableCascadeLevel() throws JFSTAEProcessException {
		if (cascades == null) {
			// The manifest is parsed only on the first call. If no grammar name matches the
			// pattern, the level keeps its int default of 0.
			getCascades();
		}
		return maxRunnableCascadeLevel;
	}

	public String getSubDirectory() {
		return subDirectory;
	}

	public void setSubDirectory(String subDirectory) {
		this.subDirectory = subDirectory;
	}

	public String getSourceUrl() {
		return sourceUrl;
	}

	public void setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl;
	}

	public Logger getLogger() {
		return logger;
	}

	public void setLogger(Logger logger) {
		this.logger = logger;
	}

	public List<CascadeInfo> getCascades() throws JFSTAEProcessException {
		// Each call starts from an empty list and no open loop, then reads the reader to its end
		// and closes it.
		cascades = new ArrayList<CascadeInfo>();
		currentLoopStart = NO_LOOP_SET;
		try {
			return tryToReadCascades();
		} catch (IOException e) {
			// The IOException is replaced by a manifest error that names sourceUrl. The original
			// exception is not kept as the cause.
			throw createManifestReadingException();
		}
	}

	private JFSTAEProcessException createManifestReadingException() {
		return new JFSTAEProcessException(MESSAGE_BUNDLE_NAME, "error.cascade_manifest.in", new Object[] { sourceUrl });
	}

	private List<CascadeInfo> tryToReadCascades() throws IOException, JFSTAEProcessException {
		String line;
		try {
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (lineNotEmptyOrComment(line)) {
					processManifestLine(line);
				}
			}
		} finally {
			reader.close();
		}
		return cascades;
	}

	private boolean lineNotEmptyOrComment(String line) {
		return (line.length() > 0) && !line.startsWith("#");
	}

	private void processManifestLine(String line) throws MalformedURLException, JFSTAEProcessException {

		String lineString = line.trim();
		// Loop markers must match exactly, with the same letter case.
		if (LOOP_START.equals(lineString)) {
			processLoopStart();
		} else if (LOOP_END.equals(lineString)) {
			processLoopEnd();
		} else {
			processLineAsFileName(lineString);
		}
	}

	private void processLoopStart() throws JFSTAEProcessException {
		// Loops cannot be nested. A second loop_start before loop_end throws.
		if (currentlyInALoop()) {
			throw createManifestReadingException();
		}
		// cascades.size() is the index that the next added cascade will receive. For example, with
		// 3 cascades already read, the loop starts at cascade 3.
		currentLoopStart = indexOfHighestCascade();
		doLog(Level.CONFIG, Messages.getFormattedMessage("info.cascade_loop_start", currentLoopStart));
	}

	private boolean currentlyInALoop() {
		return (currentLoopStart != NO_LOOP_SET);
	}

	private void processLoopEnd() throws JFSTAEProcessException {
		// A loop_end with no open loop throws.
		if (!currentlyInALoop()) {
			throw createManifestReadingException();
		}
		doLog(Level.CONFIG, Messages.getFormattedMessage("info.cascade_loop_end", currentLoopStart));
		currentLoopStart = NO_LOOP_SET;
	}

	private void processLineAsFileName(String line) throws MalformedURLException {
		CascadeInfo cascade = new CascadeInfo();
		CascadeInfo parsedManifestItem = splitLineIntoFilenameAndCascade(line);

		String[] fullFileNameAndShortname = getFullFileNameAndShortname(parsedManifestItem.getFileName());
		String fullFileName = fullFileNameAndShortname[0];
		cascade.setFileName(fullFileName);
		doLog(Level.CONFIG, Messages.getFormattedMessage("info.grammar_file", fullFileName));
		// This is computed before the add, so the size still equals this cascade's own index.
		int nextCascadeLvl = calculateNextCascadeLevel(parsedManifestItem.getNextCascadeLevel());
		cascade.setNextCascadeLevel(nextCascadeLvl);
		// finally, add the given cascade to the list of legitimate cascades
		cascades.add(cascade);

		// Now we can finally do a test against the calculated filenames...
		if (maxGrammarPatternMatches(fullFileNameAndShortname[1])) {
			// This runs after the add, so the level is the count of cascades up to and including
			// the matching one. For example, a match on the third grammar gives 3. If several
			// grammars match, the last one wins.
			maxRunnableCascadeLevel = indexOfHighestCascade();
		}
	}

	private CascadeInfo splitLineIntoFilenameAndCascade(String line) {
		String fileName = line;
		int nextCascadeIndex = -1;
		// Two ways of specifying the name of the file that we're looking to
		// process - simple name with no specific decision on next cascade,
		// and a tricky 'has an arrow in it' possibility that designates an
		// explicit link on which cascade should be
		// considered 'next' instead of the default continue-to-work-on-the-next
		// cascade-down-the-line explanation.
		int linkingIndex = line.indexOf(LOOP_ARROW);

		// An arrow at position 0 is not treated as a link, and the whole line is kept as the file
		// name. The number must follow the arrow directly. Spaces or other text make parseInt
		// throw NumberFormatException.
		if (linkingIndex > 0) {
			fileName = line.substring(0, linkingIndex);
			nextCascadeIndex = Integer.parseInt(line.substring(linkingIndex + LOOP_ARROW.length()));
		}
		return new CascadeInfo(fileName, nextCascadeIndex);
	}

	private String[] getFullFileNameAndShortname(String filename) throws MalformedURLException {

		String fullFileName;
		String shortName;
		// Test whether the filename is an absolute path name.
		if (isAbsolutePath(filename)) {
			// It was an absolute path name
			// Absolute file path may have spaces, i.e., be "unsafe".
			// Let the framework encode it into an safe URI or url string
			File file = new File(filename);
			// An absolute path becomes a file URL string, and its short name is the final path
			// segment.
			fullFileName = file.toURI().toURL().toString();
			shortName = file.getName();
		} else {
			// It was a relative path name - use relative to the sub directory
			fullFileName = subDirectory + filename;
			shortName = filename;
		}
		return new String[] { fullFileName, shortName };
	}

	/**
	 * check if the file name is an absolute path name
	 * 
	 * @param fileName
	 * @return true if file name in 'absolute path' format
	 **/
	private boolean isAbsolutePath(String fileName) {
		// Check for absolute Windows path that follows the pattern
		// "<drive letter>:"
		boolean absolutePath = false;
		Matcher matchWindowsPath = absoluteWindowsPathPattern.matcher(fileName);
		if (matchWindowsPath.find()) {
			absolutePath = true;
		}
		// Check if we have a absolute path that starts with / or \
		Matcher matchUnixPath = absoluteUnixPathPattern.matcher(fileName);
		if (matchUnixPath.find()) {
			absolutePath = true;
		}
		return absolutePath;
	}

	private boolean maxGrammarPatternMatches(String shortGrammarName) {
		boolean matches = false;
		// The pattern must match the whole short name. A null pattern never matches.
		if ((maxRunnableGrammarPattern != null) && maxRunnableGrammarPattern.matcher(shortGrammarName).matches()) {
			matches = true;
		}
		return matches;
	}

	private int calculateNextCascadeLevel(int setNextCascadeIndex) {
		int newCascadeLevel;

		if (currentlyInALoop()) {
			// We always make the next cascade after this one the one
			// identified by the currentLoopStart.
			newCascadeLevel = currentLoopStart;
		} else {
			// -1 marks a line without an arrow.
			if (setNextCascadeIndex == -1) {
				// We just increment the level counter by one if there was no
				// arrow setting.
				newCascadeLevel = indexOfNextExpectedCascade();
			} else {
				// If there was an arrow and we are not in the middle of a
				// loop, use the value that was set.
				newCascadeLevel = setNextCascadeIndex;
			}
		}
		return newCascadeLevel;
	}

	private int indexOfNextExpectedCascade() {
		// For example, with 2 cascades already read, the new cascade gets index 2 and points to 3.
		return (indexOfHighestCascade() + 1);
	}

	private int indexOfHighestCascade() {
		return cascades.size();
	}

	private void doLog(Level level, String message) {
		if (logger != null) {
			logger.log(level, message);
		}
	}
}
