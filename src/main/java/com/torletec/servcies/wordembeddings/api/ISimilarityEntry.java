package com.torletec.servcies.wordembeddings.api;

/**
 * An entry of a similarity search; entries sort by their natural order, strongest first.
 */
public interface ISimilarityEntry extends Comparable<ISimilarityEntry> {

	public float getSimilarity();
}
