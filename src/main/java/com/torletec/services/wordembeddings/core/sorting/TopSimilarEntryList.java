/*
 * Keeps at most maxSize entries in a sorted set, and the code treats the set's last element as the
 * lowest similarity kept. minSimilarity caches that value, so once the list is full a quick check
 * without the lock turns away most entries. The synchronized method then checks again before
 * changing the set.
 */
package com.torletec.services.wordembeddings.core.sorting;

import com.torletec.servcies.wordembeddings.api.ISimilarityEntry;

import java.util.TreeSet;

public class TopSimilarEntryList<T extends ISimilarityEntry> implements SimilarityEntryList<T> {

	private int maxSize;
	private float minSimilarity = 0f;
	private final TreeSet<T> topList = new TreeSet<T>();
	
	public TopSimilarEntryList(int numberOfNearestNeighbors) {
		this.setMaxSize(numberOfNearestNeighbors);
	}
	
	private void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}

	private int getMaxSize() {
		return maxSize;
	}

	private int getSize() {
		return topList.size();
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
		// While the list is not full every entry goes through; after that an entry must be
		// strictly above the cached minimum.
		if (getSize() < getMaxSize() || entry.getSimilarity() > getMinimumSimilarity()) {
			addSimilarityEntrySynchronized(entry);
		}
	}

	private synchronized void addSimilarityEntrySynchronized(T entry) {
		if (getSize() < getMaxSize()) {
			topList.add(entry);
			setMinimumSimilarity(topList.last().getSimilarity());
		} else if (entry.getSimilarity() > getMinimumSimilarity()) {
			topList.add(entry);
			// The size is checked again because the set can refuse an entry it treats as already
			// present, and then nothing should be removed.
			if (getMaxSize() < getSize()) {
				topList.pollLast();
			}
			setMinimumSimilarity(topList.last().getSimilarity());
		}
	}
}
