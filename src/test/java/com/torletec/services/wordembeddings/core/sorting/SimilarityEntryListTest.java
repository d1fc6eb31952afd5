/*
 * Checks the two SimilarityEntryList kinds. The top-N list keeps only the N strongest entries, and
 * the minimum list keeps every entry at or above its threshold. Both return entries in WordEntry
 * order, with the highest similarity first and ties broken by word.
 */
package com.torletec.services.wordembeddings.core.sorting;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.torletec.servcies.wordembeddings.api.IWordEntry;
import com.torletec.servcies.wordembeddings.api.WordEntry;

public class SimilarityEntryListTest {

	@Test
	public void topListKeepsTheBestEntries() {
		TopSimilarEntryList<IWordEntry> list = new TopSimilarEntryList<>(2);
		// With room for 2, only b 0.9 and d 0.7 survive out of the five entries.
		add(list, "a", 0.1f, "b", 0.9f, "c", 0.5f, "d", 0.7f, "e", 0.2f);
		assertEquals(Arrays.asList("b", "d"), words(list));
	}

	@Test
	public void minListKeepsEntriesThatReachTheMinimum() {
		MinSimilarityEntryList<IWordEntry> list = new MinSimilarityEntryList<>(0.5f);
		// 0.5 meets the minimum while 0.4 does not. Tied entries come back as b before c despite
		// the insertion order, and a null entry is ignored.
		add(list, "a", 0.4f, "c", 0.5f, "b", 0.5f, "d", 0.9f);
		list.addSimilarEntry(null);
		assertEquals(Arrays.asList("d", "b", "c"), words(list));
	}

	private static void add(SimilarityEntryList<IWordEntry> list, Object... wordsAndSimilarities) {
		for(int i = 0; i < wordsAndSimilarities.length; i += 2) {
			// The float literals arrive boxed as Float and unbox into the constructor.
			list.addSimilarEntry(new WordEntry((String) wordsAndSimilarities[i], (Float) wordsAndSimilarities[i + 1], false));
		}
	}

	private static List<String> words(SimilarityEntryList<IWordEntry> list) {
		return list.getSimilarityEntries().stream().map(IWordEntry::getWord).collect(Collectors.toList());
	}
}
