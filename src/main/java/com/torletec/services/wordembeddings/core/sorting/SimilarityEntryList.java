/*
 * Contract for collectors that gather similarity entries and expose them as a sorted set.
 */
package com.torletec.services.wordembeddings.core.sorting;

import com.torletec.servcies.wordembeddings.api.ISimilarityEntry;

import java.util.TreeSet;

public interface SimilarityEntryList<T extends ISimilarityEntry> {
	
	public void addSimilarEntry(T entry);
	public TreeSet<T> getSimilarityEntries();
}
