/*
 * Runs every mostSimilarWords overload against one shared two-dimensional, case-insensitive model
 * of five words. Results are limited either by a count or by a minimum similarity, and either all
 * words or a given subset are searched. The tests check ordering, which results carry the
 * query-word flag, and empty results for unknown words or a null vector.
 */
package com.torletec.services.wordembeddings.core.model;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.torletec.servcies.wordembeddings.api.IWordEntry;

public class WordEmbeddingsLogicTest {

	/**
	 * Static and shared by all tests, so no test may change the model itself.
	 */
	private static final WordEmbeddingsModel model = new WordEmbeddingsModel(6, 5, 2, false, false, "en");

	static {
		model.addWordVector("a", new float[] {1, 0});
		model.addWordVector("b", new float[] {1, 0.1f});
		model.addWordVector("c", new float[] {1, 0.5f});
		model.addWordVector("d", new float[] {0, 1});
		model.addWordVector("e", new float[] {-1, 0});
	}

	@Test
	public void findsTheMostSimilarWordsToAWord() {
		// "A" finds "a" case-insensitively and leaves it out of the result: b 0.995 and c 0.894
		// rank ahead of d 0 and e -1.
		assertEquals(Arrays.asList("b", "c"), words(WordEmbeddingsLogic.mostSimilarWords(model, "A", 2)));
		assertEquals(Arrays.asList("b", "c"), words(WordEmbeddingsLogic.mostSimilarWords(model, "a", 0.5f)));
		// Without a count, the default of 10 applies, which returns all four other words.
		assertEquals(Arrays.asList("b", "c", "d", "e"), words(WordEmbeddingsLogic.mostSimilarWords(model, "a")));
		// The default is global state, so it is restored in finally to keep the other tests
		// independent of this one.
		WordEmbeddingsLogic.setDefaultTopN(1);
		try {
			assertEquals(Arrays.asList("b"), words(WordEmbeddingsLogic.mostSimilarWords(model, "a")));
		} finally {
			WordEmbeddingsLogic.setDefaultTopN(10);
		}
		assertTrue(WordEmbeddingsLogic.mostSimilarWords(model, "x", 2).isEmpty());
		assertTrue(WordEmbeddingsLogic.mostSimilarWords(model, "x", 0.5f).isEmpty());
	}

	@Test
	public void findsTheMostSimilarWordsToTheMeanOfWords() {
		// The mean of a and d points at 45 degrees: c 0.95, b 0.77, a and d 0.71, e -0.71.
		Set<String> words = set("a", "d");
		// A word set searches from the mean of its vectors. Unlike a single word, the set's own
		// words stay in the results and carry the query flag.
		List<IWordEntry> top = WordEmbeddingsLogic.mostSimilarWords(model, words, 4);
		assertEquals(Arrays.asList("c", "b", "a", "d"), words(top));
		assertEquals(Arrays.asList(false, false, true, true), top.stream().map(IWordEntry::isQueryWord).collect(Collectors.toList()));
		// The mean is (0.5,0.5): c gives (0.5+0.25)/(0.7071·1.118) = 0.9487.
		assertEquals(0.9487f, top.get(0).getSimilarity(), 1e-4f);
		// The threshold keeps only c 0.95 and b 0.77.
		assertEquals(Arrays.asList("c", "b"), words(WordEmbeddingsLogic.mostSimilarWords(model, words, 0.75f)));
		assertEquals(5, WordEmbeddingsLogic.mostSimilarWords(model, words).size());
		assertTrue(WordEmbeddingsLogic.mostSimilarWords(model, set("x"), 4).isEmpty());
	}

	@Test
	public void comparesOnlyTheGivenWords() {
		Set<String> compareWords = set("b", "d", "e");
		// Only b, d and e are candidates: b 0.77, d 0.71 and e -0.71, so the top two are b and d.
		assertEquals(Arrays.asList("b", "d"), words(WordEmbeddingsLogic.mostSimilarWords(model, set("a", "d"), 2, compareWords)));
		assertEquals(Arrays.asList("b", "d"), words(WordEmbeddingsLogic.mostSimilarWords(model, set("a", "d"), 0.7f, compareWords)));
		// Once compare words are given, the query word itself becomes a candidate, and it is
		// ranked first with similarity 1.
		List<IWordEntry> toWord = WordEmbeddingsLogic.mostSimilarWords(model, "a", 2, set("a", "c", "d"));
		assertEquals(Arrays.asList("a", "c"), words(toWord));
		assertTrue(toWord.get(0).isQueryWord());
		// A negative threshold lets a (1), c (0.89) and d (0) through.
		assertEquals(Arrays.asList("a", "c", "d"), words(WordEmbeddingsLogic.mostSimilarWords(model, "a", -0.5f, set("a", "c", "d"))));
	}

	@Test
	public void findsTheMostSimilarWordsToAVector() {
		// [0,2] points along d (1.0), then c (0.447). A raw vector has no query word, so no entry
		// is flagged.
		List<IWordEntry> result = WordEmbeddingsLogic.mostSimilarWords(model, new float[] {0, 2}, 2);
		assertEquals(Arrays.asList("d", "c"), words(result));
		assertFalse(result.get(0).isQueryWord());
		// The cast selects the float[] overload, and a null vector yields an empty list.
		assertTrue(WordEmbeddingsLogic.mostSimilarWords(model, (float[]) null, 2).isEmpty());
	}

	private static Set<String> set(String... words) {
		return new HashSet<>(Arrays.asList(words));
	}

	private static List<String> words(List<IWordEntry> entries) {
		return entries.stream().map(IWordEntry::getWord).collect(Collectors.toList());
	}
}
