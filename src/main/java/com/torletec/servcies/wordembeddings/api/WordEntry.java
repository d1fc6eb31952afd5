/*
 * Holds one search result as a fixed word, similarity and query-word flag.
 */
package com.torletec.servcies.wordembeddings.api;

/**
 * A word with its similarity; the highest similarity sorts first, ties sort by the word.
 */
public class WordEntry implements IWordEntry {

	private final String word;
	private final float similarity;
	private final boolean queryWord;

	public WordEntry(String word, float similarity, boolean isQueryWord) {
		this.word = word;
		this.similarity = similarity;
		this.queryWord = isQueryWord;
	}

	public String getWord() {
		return word;
	}

	public float getSimilarity() {
		return similarity;
	}

	public boolean isQueryWord() {
		return queryWord;
	}

	/**
	 * The arguments are swapped so that the higher similarity sorts first, 0.9 before 0.5. Ties
	 * fall back to word order, and a tied entry that is not a word compares equal.
	 */
	public int compareTo(ISimilarityEntry other) {
		int result = Float.compare(other.getSimilarity(), getSimilarity());
		if(result == 0 && other instanceof IWordEntry) {
			result = getWord().compareTo(((IWordEntry) other).getWord());
		}
		return result;
	}
}
