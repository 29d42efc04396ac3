/*
 * Runs the entity engine's command-line mains in-process and checks what they print or write. run
 * swaps System.in and System.out for in-memory streams around one program and restores both in
 * finally, so a failing program still leaves the real streams in place. Each test feeds SENTENCE
 * or a small file under the JUnit temporary directory and asserts only on fragments of the output,
 * so other output may change freely. Since the streams are process-wide, these tests must not run
 * in parallel with others that use them.
 */
package bdl.nerengine.wrapper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The entity engine's programs, run as their users run them, on the shipped sample data. */
class NerEngineProgramsTest {

	/**
	 * The expectations rely on character positions in this sentence, such as the location at
	 * offset 15 with length 7.
	 */
	static final String SENTENCE = "מר דוד כהן גר בתל אביב ועובד בחברת אינטל.";

	@TempDir
	Path dir;

	/** Runs the program with the text on standard input and returns what it printed. */
	static String run(String stdin, Runnable program) {
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		try {
			System.setIn(new ByteArrayInputStream(stdin.getBytes(StandardCharsets.UTF_8)));
			// Autoflush with UTF-8 makes everything printed land in the buffer in the same
			// encoding that the return line decodes.
			System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
			program.run();
		} finally {
			System.setIn(in);
			System.setOut(out);
		}
		return buffer.toString(StandardCharsets.UTF_8);
	}

	@Test
	void wrapperPrintsTheEntitiesOfEachLineAndStopsAtEnd() {
		// Output is one JSON line per input line up to the +END+ marker: two lines come back, so
		// the line after the marker is never processed, and the second input line yields an empty
		// entity list.
		String out = run(SENTENCE + "\nהיום היה שם.\n+END+\nמר משה לוי.\n", () -> NerEngineWrapper.main(new String[0]));
		String[] lines = out.split("\n");
		assertEquals(2, lines.length, out);
		assertTrue(lines[0].contains("{\"line\": 0, \"type\": \"location\", \"text\": \"תל אביב\", \"offset\": 15, \"length\": 7}"), out);
		assertTrue(lines[0].contains("\"type\": \"person\"") && lines[0].contains("\"text\": \"אינטל\""), out);
		assertEquals("{\"entities\": []}", lines[1]);
	}

	@Test
	void saverWritesIobTagsPerToken() throws Exception {
		Path out = dir.resolve("iob.txt");
		run(SENTENCE + "\n", () -> NerEngineSaver.main(new String[] { out.toString() }));
		List<String> lines = Files.readAllLines(out, StandardCharsets.UTF_8);
		// Per-token IOB tags: B- opens an entity, I- continues it, and O marks a token outside any
		// entity.
		assertTrue(lines.contains("תל B-LOC") && lines.contains("אביב I-LOC") && lines.contains("אינטל B-ORG"), lines.toString());
		assertTrue(lines.contains("גר O"), lines.toString());
	}

	@Test
	void checkerScoresTheEngineAgainstAGoldFile() throws Exception {
		Path gold = dir.resolve("gold.txt");
		Files.write(gold, List.of("מר No_tag", "דוד Person_begin", "כהן Person_end", "גר No_tag", "ב No_tag",
				"תל Location_begin", "אביב Location_end", ". No_tag", ""), StandardCharsets.UTF_8);
		// The checker prints its score to standard output and writes its details to a log named
		// after the gold file plus ".log".
		String out = run("", () -> NerEngineChecker.main(new String[] { gold.toString() }));
		String log = Files.readString(Path.of(gold + ".log"), StandardCharsets.UTF_8);
		// The engine takes the title into the person: partly found; the place exactly.
		assertTrue(log.contains("TP - exactly :1") && log.contains("TP - partially: 1"), log);
		assertTrue(out.contains("F1: 100.00"), out);
	}

	@Test
	void chunkingAndEntityTestsWriteTheirOutputs() throws Exception {
		Path text = dir.resolve("text.txt");
		Files.write(text, List.of("מר דוד כהן גר בתל אביב."), StandardCharsets.UTF_8);
		test.ChunkingTest.main(new String[] { text.toString(), dir.toString() });
		// Exactly one file with the Chunks00_ prefix is expected from this one-line text.
		File[] chunks = dir.toFile().listFiles((d, name) -> name.startsWith("Chunks00_"));
		assertEquals(1, chunks.length);
		assertTrue(Files.readString(chunks[0].toPath()).contains("אביב"));

		// EntityTest needs these resource files in the directory; empty files are enough for the
		// location in the text to be found, and the directory is passed with a trailing separator.
		for (String name : new String[] { "WordComponent.txt", "EntityPrecursors_20181014.txt", "EntityTokenslots_20181014.txt",
				"EntityTokenslotsAdd_20181108.txt", "EntityNames_20181113.txt" }) {
			Files.createFile(dir.resolve(name));
		}
		String out = run("", () -> test.EntityTest.main(new String[] { text.toString(), dir + File.separator, dir.toString() }));
		assertTrue(out.contains("\tתל אביב"), out);
	}
}
