/*
 * Exercises how WordEmbeddingsModel adds and looks up words, saves files and loads them. Older
 * stream versions are built byte by byte with a helper that mirrors the header layout: version,
 * language from version 5, word count, dimension, and flags from versions 2 and 4. Each word then
 * follows with its floats. The checks cover version-dependent case sensitivity and language, a
 * serialization prefix before the first vector, null for missing or newer files, and re-saving old
 * versions in the current format.
 */
package com.torletec.services.wordembeddings.core.model;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class WordEmbeddingsModelTest {

	/**
	 * Seven values with signs and fractions, so a lossy round trip would show.
	 */
	private static final float[] V0 = {1, 2, 3, 4, 5, 6, 7};
	private static final float[] V1 = {-1, 0.5f, 0, 2, 9, -3, 0.25f};

	/**
	 * JUnit injects a fresh temporary directory for each test.
	 */
	@TempDir
	Path dir;

	@Test
	public void addsAndLooksUpWords() {
		WordEmbeddingsModel model = new WordEmbeddingsModel(6, 10, 2, false, false, "en");
		model.addWordVector("Apple", new float[] {1, 2});
		// After lowercasing this collides with "Apple". The first vector is kept, as the [1,2]
		// lookup below shows.
		model.addWordVector("apple", new float[] {3, 4});
		// A vector of the wrong length and an empty word are both rejected, which leaves two
		// words.
		model.addWordVector("pear", new float[] {1, 2, 3});
		model.addWordVector("", new float[] {1, 2});
		model.addWordVector("plum", new float[] {5, 6});

		assertEquals(2, model.getNumberOfWords());
		assertTrue(model.containsWord("APPLE"));
		assertArrayEquals(new float[] {1, 2}, model.getWordVector("apple"));
		assertFalse(model.containsWord("pear"));
		// Asking for more random words than exist returns every word.
		assertEquals(new HashSet<>(Arrays.asList("apple", "plum")), new HashSet<>(model.getRandomWords(5)));
		assertEquals(1, model.getRandomWords(1).size());

		WordEmbeddingsModel caseSensitive = new WordEmbeddingsModel(6, 10, 2, false, true, "en");
		caseSensitive.addWordVector("Apple", new float[] {1, 2});
		assertTrue(caseSensitive.containsWord("Apple"));
		assertFalse(caseSensitive.containsWord("apple"));
	}

	@Test
	public void savesAndLoadsAFile() {
		WordEmbeddingsModel model = new WordEmbeddingsModel(WordEmbeddingsModel.getCurrentModelVersion(), 2, 7, true, false, "en");
		model.addWordVector("one", V0);
		model.addWordVector("two", V1);
		File file = dir.resolve("model.bin").toFile();
		WordEmbeddingsModel.saveEmbeddingsModel(file, model);

		WordEmbeddingsModel loaded = WordEmbeddingsModel.loadWordEmbeddingsModelFromFile(file.getPath());
		// The toString summaries are compared to check the reloaded header values.
		assertEquals(model.toString(), loaded.toString());
		assertArrayEquals(V0, loaded.getWordVector("ONE"));
		assertArrayEquals(V1, loaded.getWordVector("two"));
	}

	@Test
	public void loadsOlderVersions() throws IOException {
		// Version 1 carries no flags and loads case-sensitive, so only "W1" matches, not "w1".
		WordEmbeddingsModel v1 = load(1, false, V0, V1);
		assertTrue(v1.isCaseSensitive());
		assertArrayEquals(V1, v1.getWordVector("W1"));
		assertFalse(v1.containsWord("w1"));

		// Version 3 has one flag, written false, and loads case-insensitive. It has no language
		// field, so the language is null.
		WordEmbeddingsModel v3 = load(3, false, V0, V1);
		assertFalse(v3.isCaseSensitive());
		assertNull(v3.getLanguage());
		assertArrayEquals(V1, v3.getWordVector("w1"));

		WordEmbeddingsModel v4 = load(4, false, V0, V1);
		assertArrayEquals(V0, v4.getWordVector("w0"));
		assertArrayEquals(V1, v4.getWordVector("w1"));

		// Version 5 adds the language and, in the prefixed form, extra bytes before the first
		// vector. The V0 check shows they are skipped.
		WordEmbeddingsModel v5 = load(5, true, V0, V1);
		assertEquals("en", v5.getLanguage());
		assertArrayEquals(V0, v5.getWordVector("w0"));
		assertArrayEquals(V1, v5.getWordVector("w1"));
	}

	@Test
	public void rejectsMissingFilesAndNewerVersions() throws IOException {
		// A missing file and a version above the current one both give null rather than an
		// exception.
		assertNull(WordEmbeddingsModel.loadWordEmbeddingsModelFromFile(dir.resolve("missing.bin").toString()));
		assertNull(load(WordEmbeddingsModel.getCurrentModelVersion() + 1, false, V0));
	}

	@Test
	public void savesOlderVersionsInTheCurrentFormat() throws IOException {
		for(int version : new int[] {3, 5}) {
			WordEmbeddingsModel model = load(version, version == 5, V0, V1);
			File file = dir.resolve("v" + version + ".bin").toFile();
			WordEmbeddingsModel.saveEmbeddingsModel(file, model);

			WordEmbeddingsModel loaded = WordEmbeddingsModel.loadWordEmbeddingsModelFromFile(file.getPath());
			// Words are compared as sets, so their order in the saved file does not matter.
			assertEquals(new HashSet<>(model.getWordSet()), new HashSet<>(loaded.getWordSet()));
			for(String word : model.getWordSet()) {
				assertArrayEquals(model.getWordVector(word), loaded.getWordVector(word));
			}
		}
	}

	/**
	 * Loads a stream of the given version holding the words W0, W1, ... with a case-insensitive
	 * header; the first vector optionally follows the serialization header of a float[300].
	 */
	private static WordEmbeddingsModel load(int version, boolean prefixed, float[]... vectors) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(version);
		if(version >= 5) {
			out.writeUTF("en");
		}
		out.writeInt(vectors.length);
		// The dimension is taken from the first vector, so all vectors passed in must share its
		// length.
		out.writeInt(vectors[0].length);
		if(version >= 2) {
			out.writeBoolean(false);
		}
		if(version >= 4) {
			out.writeBoolean(false);
		}
		for(int i = 0; i < vectors.length; i++) {
			out.writeUTF("W" + i);
			// Writes the leading bytes of a serialized float[300] ahead of the first vector's own
			// floats.
			if(i == 0 && prefixed) {
				ByteArrayOutputStream serialized = new ByteArrayOutputStream();
				// The stream is closed before toByteArray, so buffered serialized data has been
				// flushed.
				try (ObjectOutputStream objects = new ObjectOutputStream(serialized)) {
					objects.writeObject(new float[300]);
				}
				out.write(serialized.toByteArray(), 0, 27);
			}
			for(float value : vectors[i]) {
				out.writeFloat(value);
			}
		}
		return WordEmbeddingsModel.loadWordEmbeddingsModel(new ByteArrayInputStream(bytes.toByteArray()));
	}
}
