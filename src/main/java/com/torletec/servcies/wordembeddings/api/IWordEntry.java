package com.torletec.servcies.wordembeddings.api;

/**
 * A word found by a similarity search.
 */
public interface IWordEntry extends ISimilarityEntry {

	public String getWord();
	public boolean isQueryWord();
}
