/*
 * Command-line driver for entity extraction whose arguments are a text file, a data folder and an
 * output folder. main loads the extractor's bundled data, then prints each entity found in each
 * text line to standard output, next to the substring it covers. extractFolder instead chunks
 * every file in the data folder and writes one timestamped chunk listing for each line that has
 * sentences.
 */
package test;

import com.ibm.Chunk;
import com.ibm.EntityExtractor;
import com.ibm.NamedEntity;

import io.InOut;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EntityTest {
	static String inTextFile;
	static String inFolder;
	static String outFolder;
	static EntityExtractor entityExtractor;

	static List<LinkedHashMap<Integer, Chunk>> chunks;

	public static void main(String[] args) {

		inTextFile = args[0];
		inFolder = args[1];
		outFolder = args[2];

		List<String> compList = InOut.readLines(inFolder + "WordComponent.txt");
		List<String> precursorList = InOut.readLines(inFolder + "EntityPrecursors_20181014.txt");
		List<String> slot1List = InOut.readLines(inFolder + "EntityTokenslots_20181014.txt");
		List<String> slot2List = InOut.readLines(inFolder + "EntityTokenslotsAdd_20181108.txt");
		List<String> entityNamesList = InOut.readLines(inFolder + "EntityNames_20181113.txt");

		List<String>[] slotsListS = new List[] { precursorList, slot1List, slot2List };

		// init is static, so it runs even while entityExtractor is still null; the instance is
		// fetched afterwards.
		entityExtractor.init();
		entityExtractor = entityExtractor.getInstance();

		extractFile();

	}

	private static void extractFile() {
		List<String> lineList = InOut.readLines(inTextFile);
		for (int i = 0; i < lineList.size(); i++) {
			String line = lineList.get(i);
			List<NamedEntity> entityList = entityExtractor.ExtractEntities(line);
			for (NamedEntity entity : entityList) {
				// Onset and Length index into the same line passed to ExtractEntities, so the
				// substring recovers the entity's text.
				String entityText = line.substring(entity.Onset, entity.Onset + entity.Length);
				System.out.println(entity + "\t" + entityText);
			}
		}
	}

	private static void extractFolder() {
		String fileName;
		List<String> lineList;
		File folder = new File(inFolder);
		for (final File fileEntry : folder.listFiles()) {
			// The name before the first dot labels the output files, so news.txt gives news.
			fileName = fileEntry.getName().split("\\.")[0];
			lineList = InOut.readLines(fileEntry.getAbsolutePath());

			for (int i = 0; i < lineList.size(); i++) {
				chunks = entityExtractor.getChunks(lineList.get(i));

				if (chunks != null)
					printChunks(fileName, i);
			}
		}

	}

	public static void printChunks(String fileName, int lineNum) {

		List<String> stringList = new ArrayList<String>();

		int i;
		for (Map<Integer, Chunk> chunkMap : chunks) {
			i = 0;
			for (Map.Entry<Integer, Chunk> mapEntry : chunkMap.entrySet())
				stringList.add(mapEntry.getValue().toString(i));
		}

		InOut.printLines(stringList, outFolder + File.separator + "Chunks_" + InOut.getTimeStamp() + "_" + fileName + "-"
				+ String.format("%02d", lineNum) + ".txt");
	}
}
