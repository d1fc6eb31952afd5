/*
 * Gathers every similarity entry at or above a fixed threshold into a sorted set with no size
 * limit. Null entries and entries below the threshold are dropped, and adds lock on the set.
 */
package com.torletec.services.wordembeddings.core.sorting;

import com.torletec.servcies.wordembeddings.api.ISimilarityEntry;

import java.util.TreeSet;

public class MinSimilarityEntryList<T extends ISimilarityEntry> implements SimilarityEntryList<T> {

	
	private float minSimilarity = 0f;
	private final TreeSet<T> topList = new TreeSet<T>();
	
	public MinSimilarityEntryList(float minSimilarity) {
		this.setMinimumSimilarity(minSimilarity);
	}
	
	private void setMinimumSimilarity(float minSimilarity) {
		this.minSimilarity = minSimilarity;
	}

	private float getMinimumSimilarity() {
		return minSimilarity;
	}

	public TreeSet<T> getSimilarityEntries() {
		return topList;
	}

	public void addSimilarEntry(T entry) {
		if (entry == null) {
			return;
		}
		// An entry equal to the threshold is kept, so 0.5 passes a threshold of 0.5.
		if (entry.getSimilarity() < getMinimumSimilarity()) {
			return;
		}
		
		synchronized (topList) {
			topList.add(entry);
		}
	}
}
