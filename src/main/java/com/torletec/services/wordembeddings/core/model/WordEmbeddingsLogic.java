package com.torletec.services.wordembeddings.core.model;

import com.torletec.servcies.wordembeddings.api.IWordEntry;
import com.torletec.servcies.wordembeddings.api.WordEntry;
import com.torletec.services.wordembeddings.core.helper.EmbeddingsMath;
import com.torletec.services.wordembeddings.core.sorting.MinSimilarityEntryList;
import com.torletec.services.wordembeddings.core.sorting.SimilarityEntryList;
import com.torletec.services.wordembeddings.core.sorting.TopSimilarEntryList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Static similarity search over a WordEmbeddingsModel; each query splits the compared words across
 * getNumberOfThreads() tasks on a shared pool and waits for all of them.
 */
public class WordEmbeddingsLogic {
	
	// Thread settings
	private static final int numberOfThreads; 
	private static ThreadPoolExecutor threadPool;
	
	// Query settings
	private static int defaultTopN = 10;
	
	// INIT
	static {
		// Clamped to 2..10: one core still gives 2 tasks, 16 cores give 10.
		numberOfThreads = Math.min(Math.max(Runtime.getRuntime().availableProcessors(), 2), 10);

		// The cached pool creates threads on demand and reuses idle ones; every query in the
		// process shares it.
		threadPool = (ThreadPoolExecutor)Executors.newCachedThreadPool();
	}

	/**
	 * Returns the most similar words with higher similarity 
	 * than the given minSimilarity value for the word in the model
	 * 
	 * @param model
	 * @param word
	 * @param minSimilarity
	 * @param compareWords
	 * @return
	 */
	public static List<IWordEntry> mostSimilarWords(WordEmbeddingsModel model, String word, float minSimilarity, 
			Set<String> compareWords) {
		
		float[] center = model.getWordVector(word);
		// The word is passed as the only query word so its entry is flagged in the result.
		return new ArrayList<>(mostSimilarWords(model, center, new HashSet<>(
				Collections.singletonList(word)), minSimilarity, compareWords));
	}
	
	/**
	 * Returns the first N most similar words of the word in
	 * the given model.
	 * 
	 * @param model
	 * @param word
	 * @param topN
	 * @param compareWords
	 * @return
	 */
	public static List<IWordEntry> mostSimilarWords(WordEmbeddingsModel model, String word, int topN, 
			Set<String> compareWords) {
		
		float[] center = model.getWordVector(word);
		return new ArrayList<>(mostSimilarWords(model, center, new HashSet<>(
				Collections.singletonList(word)), topN, compareWords));
	}
	
	/**
	 * Returns the most similar words with higher similarity 
	 * than the given minSimilarity value to the mean vector of the words
	 * 
	 * @param words
	 * @param minSimilarity
	 * @return
	 */
	public static List<IWordEntry> mostSimilarWords(WordEmbeddingsModel model, Set<String> words, 
			float minSimilarity, Set<String> compareWords) {
		
		float[] center = getMeanVector(model, words);
		return new ArrayList<>(mostSimilarWords(model, center, words, minSimilarity, compareWords));
	}
	
	/**
	 * Returns the first N most similar words of the words in
	 * the given model.
	 * 
	 * @param words
	 * @param topN
	 * @return
	 */
	public static List<IWordEntry> mostSimilarWords(WordEmbeddingsModel model, Set<String> words, 
			int topN, Set<String> compareWords) {
		
		float[] center = getMeanVector(model, words);
		return new ArrayList<>(mostSimilarWords(model, center, words, topN, compareWords));
	}
	
	/**
	 * Returns the most similar words with higher similarity 
	 * than the given minSimilarity value to the mean vector of the words
	 * 
	 * @param words
	 * @param minSimilarity
	 * @return
	 */
	public static List<IWordEntry> mostSimilarWords(WordEmbeddingsModel model, Set<String> words, 
			float minSimilarity) {
		
		float[] center = getMeanVector(model, words);
		return new ArrayList<>(mostSimilarWords(model, center, words, minSimilarity));
	}
	
	/**
	 * Returns the words with highest similarity to this word
	 * 
	 * @param queryWord     - The word to find most similar words to
	 * @return              - List of similar words
	 */
	public static List<IWordEntry> mostSimilarWords(WordEmbeddingsModel model, String queryWord) {
		// Uses the current default, which setDefaultTopN can change at any time.
		return mostSimilarWords(model, queryWord, getDefaultTopN());
	}
	
	/**
	 * Returns the topN words with the highest similarity to this word
	 * 
	 * @param queryWord    - The word to find most similar words to
	 * @param topN         - The number of top similar words returned
	 * @return             - List of similar words
	 */
	public static List<IWordEntry> mostSimilarWords(WordEmbeddingsModel model, String queryWord, int topN) {
		return mostSimilarWords(model, queryWord, topN, true);
	}
	
	public static List<IWordEntry> mostSimilarWords(WordEmbeddingsModel model, float[] wordVector, int topN) {
		// No query words are passed, so no entry is flagged and none is removed.
		final TreeSet<IWordEntry> result = mostSimilarWords(model, wordVector, null, topN);
		if(result == null) {
			return Collections.emptyList();
		}
		
		return new ArrayList<>(result);
	}
	
	/**
	 * Returns the topN most similar words for the given word
	 * 
	 * @param queryWord   - The word to find most similar words to
	 * @param topN        - The number of top similar words returned
	 * @param cutQueryWord - If true, the first entry of the result is removed
	 * @return            - List of similar words
	 */
	public static List<IWordEntry> mostSimilarWords(WordEmbeddingsModel model, String queryWord, int topN, boolean cutQueryWord) {

		float[] wordVector = model.getWordVector(queryWord);
		// One extra entry is fetched because pollFirst drops one; topN 10 fetches 11 and returns
		// 10.
		TreeSet<IWordEntry> result = mostSimilarWords(model, wordVector, 
				new HashSet<>(Collections.singletonList(queryWord)), topN + (cutQueryWord ? 1 : 0));
		
		if(result == null) {
			return Collections.emptyList();
		}
		
		// pollFirst removes the first entry in the set's order, whichever word that is; the query
		// word itself is not looked up.
		if(result.size() > 0 && cutQueryWord) {
			result.pollFirst();
		}
		
		return new ArrayList<>(result);
	}
	
	/**
	 * Returns all words with a higher similarity than the given minSimilarity
	 * value for this word.
	 * 
	 * @param queryWord
	 * @param minSimilarity
	 * 
	 * @return
	 */
	public static List<IWordEntry> mostSimilarWords(WordEmbeddingsModel model, String queryWord, float minSimilarity) {
		
		float[] wordVector = model.getWordVector(queryWord);
		TreeSet<IWordEntry> result = mostSimilarWords(model, wordVector, 
				new HashSet<>(Collections.singletonList(queryWord)), minSimilarity);
		
		if(result == null) {
			return Collections.emptyList();
		}
		
		// Unlike the topN variant, the first entry is always removed here and no extra entry is
		// fetched to make up for it.
		if(result.size() > 0) {
			result.pollFirst();
		}
		
		return new ArrayList<>(result);
	}
	
	/**
	 * Returns the words with highest similarity to this words mean vector
	 * 
	 * @param words         - The words to find most similar words to
	 *                        (mean vector is used)
	 * @return              - List of similar words
	 */
	public static List<IWordEntry> mostSimilarWords(WordEmbeddingsModel model, Set<String> words) {
		return mostSimilarWords(model, words, getDefaultTopN());
	}
	
	/**
	 * Returns the topN words with the highest similarity to the mean vector of the words
	 * 
	 * @param words        - The words to find most similar words to
	 * @param topN         - The number of top similar words returned
	 * 
	 * @return             - List of similar words
	 */
	public static List<IWordEntry> mostSimilarWords(WordEmbeddingsModel model, Set<String> words, int topN) {
		
		float[] wordVector = getMeanVector(model, words);   // -> use the mean vector of the words
		return new ArrayList<>(mostSimilarWords(model, wordVector, words, topN));
	}
	
	/**
	 * Words without a vector are skipped; if none has one, the mean is null and the search returns
	 * an empty result.
	 */
	private static float[] getMeanVector(WordEmbeddingsModel model, Set<String> words) {
		
		List<float[]> wordVectors = new LinkedList<>();
		for(String word : words) {
			float[] wordVector = model.getWordVector(word);
			if(wordVector == null) {
				continue;
			}

			wordVectors.add(wordVector);
		}
		
		return EmbeddingsMath.getMeanVector(wordVectors.toArray(new float[0][]));
	}

	/**
	 * Searches the topN most similar words to the given word vector.
	 * 
	 * @param wordVector  - The word vector used as center to find most similar words to
	 * @param queryWords  - The query words, flagged as query words in the result
	 * @param topN        - The number of words to find
	 * 
	 * @return            - The most similar word entries
	 */
	private static TreeSet<IWordEntry> mostSimilarWords(WordEmbeddingsModel model, float[] wordVector,  Set<String> queryWords, int topN) {
		return mostSimilarWords(model, wordVector, queryWords, topN, model.getWordSet());
	}
	
	
	/**
	 * Method to get the most similar words with the highest similarity over a given
	 * entry list, a word vector and a set of query words.
	 * 
	 * @param model          - The current model to get word vectors out of
	 * @param wordVector     - The word vector used as center to find most similar words to
	 * @param queryWords     - The query words, flagged as query words in the result
	 * @param result         - The SimilarityEntry list
	 * 
	 * @param compareWords   - The words to compare with the wordVector
	 * 
	 * @return               - The result list
	 */
	private static TreeSet<IWordEntry> mostSimilarWords(WordEmbeddingsModel model, float[] wordVector,  Set<String> queryWords, 
			SimilarityEntryList<IWordEntry> result, Collection<String> compareWords) {
		
		// A null center, from an unknown word or from no known words, gives an empty set rather
		// than an error.
		if(wordVector == null || compareWords == null) {
			return new TreeSet<>();
		}
		
		// Copied into a list so the tasks can address words by index.
		final ArrayList<String> wordList = new ArrayList<>(compareWords);
		
		// Resolve the query words via the model
		final Set<String> correctedQueryWords = new HashSet<>();
		if(queryWords != null) {
			for(String queryWord : queryWords) {
				// The flag compares the values model.getWord returns for the query words, not the
				// raw input strings.
				correctedQueryWords.add(model.getWord(queryWord));
			}
		}

		// reduceLatch
		final CountDownLatch latch = new CountDownLatch(getNumberOfThreads());
		
		// Create thread for parallel mapping
		for (int i = 0; i < getNumberOfThreads(); i++) {
			
			// Task i handles indices i, i+n, i+2n, ... where n is getNumberOfThreads(); with n =
			// 4, task 1 takes 1, 5, 9.
			final int current = i;
			// Every task adds to the same result list at the same time, so the list passed in must
			// accept concurrent adds.
			getThreadPool().submit(() -> {

				for (int k = current; k < wordList.size(); k += getNumberOfThreads()) {
					final String word = wordList.get(k);
					
					boolean isQueryWord = correctedQueryWords != null && correctedQueryWords.contains(word);
					// A word with no vector scores 0, since cosineSimilarity rejects null vectors.
					float[] compareVector = model.getWordVector(word);
					
					// SIMILARITY
					float similarity = EmbeddingsMath.cosineSimilarity(wordVector, compareVector, model.isUsingUnitLengthVectors());
					
					// Add word to list
					result.addSimilarEntry(new WordEntry(word, similarity, isQueryWord));
				}

				// Count down the latch
				latch.countDown();

			});
		}

		// Await result
		try {
			// Blocks until every task has counted down once; the latch count must equal the number
			// of submitted tasks.
			latch.await();
			
		} catch (InterruptedException e) {
			// On interruption the flag is restored and an empty set returned, as the tasks may
			// still be adding.
			e.printStackTrace();
			Thread.currentThread().interrupt();
			return new TreeSet<>();
		}
		
		return result.getSimilarityEntries();
	}
	
	/**
	 * Method to mostSimilarWords given a specific min similarity value
	 * 
	 * @param model
	 * @param wordVector
	 * @param queryWords
	 * @param minSimilarity
	 * @param compareWords
	 * 
	 * @return
	 */
	private static TreeSet<IWordEntry> mostSimilarWords(WordEmbeddingsModel model, float[] wordVector, Set<String> queryWords, 
			float minSimilarity, Collection<String> compareWords) {
		
		return mostSimilarWords(model, wordVector, queryWords, new MinSimilarityEntryList<>(minSimilarity), compareWords);
	}
		
	/**
	 * Method to mostSimilarWords given a specific top n
	 * 
	 * @param model
	 * @param wordVector
	 * @param queryWords
	 * @param topN
	 * @param compareWords
	 * @return
	 */
	private static TreeSet<IWordEntry> mostSimilarWords(WordEmbeddingsModel model, float[] wordVector, Set<String> queryWords, 
			int topN, Collection<String> compareWords) {

		// Capacity is the smaller of topN and the number of compared words; 5 words with topN 10
		// give 5.
		return mostSimilarWords(model, wordVector, queryWords, new TopSimilarEntryList<>(
				(compareWords != null && compareWords.size() < topN ? compareWords.size() : topN)), compareWords);
	}
	
	/**
	 * Method to mostSimilarWords
	 * @param model
	 * @param wordVector
	 * @param queryWords
	 * @param minSimilarity
	 * @return
	 */
	private static TreeSet<IWordEntry> mostSimilarWords(WordEmbeddingsModel model, float[] wordVector, Set<String> queryWords, 
			float minSimilarity) {

		return mostSimilarWords(model, wordVector, queryWords, minSimilarity, model.getWordSet());
	}

	/**
	 * Returns the number of threads to use for similarity comparison
	 * @return
	 */
	public static int getNumberOfThreads() {
		// Fixed when the class loads; the latch count and the stride both read it, so they always
		// match.
		return numberOfThreads;
	}
	
	/**
	 * Returns the ThreadPool to use
	 * @return
	 */
	public static ThreadPoolExecutor getThreadPool() {
		return threadPool;
	}
	
	/**
	 * Returns the default topN size
	 * @return
	 */
	public static int getDefaultTopN() {
		return defaultTopN;
	}

	/**
	 * Sets the default top n size.
	 * @param defaultTopN
	 */
	public static void setDefaultTopN(int defaultTopN) {
		WordEmbeddingsLogic.defaultTopN = defaultTopN;
	}

}
