/*
 * Command-line tool that reads a text file named by the first argument and splits each line into
 * sentences with the Hebrew tag handler. It chunks every sentence and writes chunk listings into
 * the folder named by the second argument, one timestamped file per input line.
 */
package test;

import com.ibm.Chunk;
import com.ibm.Chunker;
import com.ibm.dltj.tagger.feature.HebrewTagHandler;
import com.ibm.dltj.tagger.impl.MorphDictionaryHe;

import io.InOut;

import java.io.File;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ChunkingTest {
	static HebrewTagHandler handler;
	static String inFile;
	static String outFolder;
	static List<LinkedHashMap<Integer, Chunk>> chunks;

	public static void main(String[] args) {
		inFile = args[0];
		outFolder = args[1];

		handler = HebrewTagHandler.getInstance();

		chunks = new ArrayList<LinkedHashMap<Integer, Chunk>>();
		Chunker chunker = new Chunker();

		List<String> lineList = InOut.readLines(inFile);

		for (int i = 0; i < lineList.size(); i++) {

			List<List<MorphDictionaryHe.TokenInfo>> tokenLists = handler.getSentencedAnalysis(lineList.get(i));
			// A line with no sentences ends main, so later lines are not processed.
			if (tokenLists == null || tokenLists.isEmpty()) // No sentences

				return;
			for (List<MorphDictionaryHe.TokenInfo> tokenList : tokenLists)
				chunks.add(chunker.chunkSentence(tokenList));

			printChunks(i);

		}
	}

	/**
	 * The shared chunks list is never cleared, so the file for a line also lists chunks from every
	 * earlier line.
	 */
	public static void printChunks(int lineNum) {

		List<String> stringList = new ArrayList<String>();

		int i;
		for (Map<Integer, Chunk> chunkMap : chunks) {
			i = 0;
			for (Map.Entry<Integer, Chunk> mapEntry : chunkMap.entrySet())
				stringList.add(mapEntry.getValue().toString(i));
		}

		InOut.printLines(stringList,
				outFolder + File.separator + "Chunks" + String.format("%02d", lineNum) + "_" + InOut.getTimeStamp() + ".txt");
	}

	public static void addChunkLine(Chunk chunk, int i, List<String> stringList) {
	}

}
