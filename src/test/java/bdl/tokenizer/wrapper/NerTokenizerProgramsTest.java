/*
 * Checks the tokenizer's mains, which read input file paths from standard input and turn each JSON
 * line of annotations into one token per line with its tag. Inputs are written under the JUnit
 * temporary directory, and withStdin feeds the path and restores System.in afterwards. The
 * assertions show that a file named name_tmp_.jsonl is consumed and its result appears as
 * name.jsonl, while a file without the _tmp_ marker is left unchanged. One test sets static fields
 * of the wrapper directly.
 */
package bdl.tokenizer.wrapper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** JSON-lines annotations turned into token-per-line training and gold files. */
class NerTokenizerProgramsTest {

	/**
	 * Entity offsets and lengths count characters of the line: Person at 3 with length 7, Location
	 * at 15 with length 7.
	 */
	static final String JSON = "{\"line\": \"מר דוד כהן גר בתל אביב.\", \"entities\": [{\"type\": \"Person\", \"offset\": 3, \"length\": 7},"
			+ " {\"type\": \"Location\", \"offset\": 15, \"length\": 7}]}";

	@TempDir
	Path dir;

	private Path input(String name) throws Exception {
		Path in = dir.resolve(name + "_tmp_.jsonl");
		Files.write(in, List.of(JSON), StandardCharsets.UTF_8);
		return in;
	}

	private static void withStdin(String text, Runnable program) {
		InputStream in = System.in;
		try {
			System.setIn(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
			program.run();
		} finally {
			System.setIn(in);
		}
	}

	@Test
	void wrapperWritesBeginEndTagsAndASummary() throws Exception {
		Path in = input("a");
		withStdin(in + "\n", () -> NerTokenizerWrapper.main(new String[] { "summary" }));
		// The input carrying the marker is removed once it has been converted.
		assertFalse(Files.exists(in));
		List<String> lines = Files.readAllLines(dir.resolve("a.jsonl"), StandardCharsets.UTF_8);
		// Only the first eight lines are compared; a one-letter prefix becomes its own No_tag
		// token just before the location's begin tag.
		assertEquals(List.of("מר No_tag", "דוד Person_begin", "כהן Person_end", "גר No_tag", "ב No_tag", "תל Location_begin",
				"אביב Location_end", ". No_tag"), lines.subList(0, 8));
		String summary = Files.readString(dir.resolve("a_summary.txt"), StandardCharsets.UTF_8);
		// Spaces, including horizontal ones such as no-break spaces, collapse to one, so the check
		// ignores how the summary aligns its counts.
		assertTrue(summary.replaceAll("[\\s\\h]+", " ").contains("Person 1 Location 1 Organization 0"), summary);
	}

	@Test
	void wrapperKeepsAnInputWithoutTheMarker() throws Exception {
		Path in = dir.resolve("c.jsonl");
		Files.write(in, List.of(JSON), StandardCharsets.UTF_8);
		withStdin(in + "\n", () -> NerTokenizerWrapper.main(new String[0]));
		assertEquals(List.of(JSON), Files.readAllLines(in, StandardCharsets.UTF_8));
	}

	@Test
	void wrapperCountsALineItFailsOn() {
		// Saves the static counters; countLines is put back afterwards, while countErrors must
		// have grown by exactly one.
		int lines = NerTokenizerWrapper.countLines, errors = NerTokenizerWrapper.countErrors;
		NerTokenizerWrapper.writer = new PrintWriter(new StringWriter());
		NerTokenizerWrapper.heHandler = null; // tagging the line throws
		// A failure while tagging the line makes writeTokens return null instead of throwing.
		assertNull(new NerTokenizerWrapper().writeTokens("{\"line\": \"גר\", \"entities\": []}"));
		NerTokenizerWrapper.countLines = lines;
		assertEquals(errors + 1, NerTokenizerWrapper.countErrors);
	}

	@Test
	void saverWritesIobTags() throws Exception {
		Path in = input("b");
		withStdin(in + "\n", () -> NerTokenizerSaver.main(new String[] { "IOB" }));
		List<String> lines = Files.readAllLines(dir.resolve("b.jsonl"), StandardCharsets.UTF_8);
		assertTrue(lines.containsAll(List.of("דוד B-PER", "כהן I-PER", "תל B-LOC", "אביב I-LOC", "גר O")), lines.toString());
	}

	@Test
	void saverKeepsTokensOfALineWithABar() throws Exception {
		Path in = dir.resolve("d_tmp_.jsonl");
		Files.write(in, List.of("{\"line\": \"דוד | כהן\", \"entities\": []}"), StandardCharsets.UTF_8);
		withStdin(in + "\n", () -> NerTokenizerSaver.main(new String[] { "IOB" }));
		List<String> lines = Files.readAllLines(dir.resolve("d.jsonl"), StandardCharsets.UTF_8);
		// A bar in the line stays a token of its own, tagged O like the word after it.
		assertTrue(lines.containsAll(List.of("| O", "כהן O")), lines.toString());
	}
}
