/*
 * Holds word vectors in a concurrent map whose keys are lowercased unless the model is
 * case-sensitive, and reads and writes the map in a versioned binary format. The loader reads a
 * header whose fields depend on the version and builds a model sized from the stored word count.
 * It then reads each word and its vector in one of three layouts and passes them through
 * addWordVector, which drops empty words, vectors of the wrong length and repeats. The saver
 * always writes the current version's layout, so a file loaded in an older layout is written back
 * as version 6.
 */
package com.torletec.services.wordembeddings.core.model;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WordEmbeddingsModel {

	private static final Logger log = LoggerFactory.getLogger(WordEmbeddingsModel.class);

	/**
	 * The loader returns null for any file whose version number is above this value.
	 */
	private static final int currentModelVersion = 6; //version 1: int = number of words, int = vector size, then per word the word and its float vector
	//version 2 adds info about case sensitivity of words
	//version 4 adds info about unit length vectors
	//version 5 adds info about language
	//version 6 stores the byte length before each vector
	private static final float mapLoadFactor = 0.9f;

	private int modelVersion;
	private String language;
	/**
	 * Starts as the language and can be replaced through setMainName; nothing else in this class
	 * reads it.
	 */
	private String mainName;
	private List<String> allNames;
	private int vectorSize;
	private boolean caseSensitive;
	private boolean usingUnitLengthVectors;

	/**
	 * Keys are already normalized by getWord, so every lookup must go through getWord too; values
	 * are the arrays exactly as callers passed them in.
	 */
	private Map<String, float[]> wordMap;

	/**
	 * initialSize is the expected word count and is used only to size the map; the map starts
	 * empty.
	 */
	public WordEmbeddingsModel(int modelVersion, int initialSize, int vectorSize, boolean unitLengthVectors, boolean caseSensitive, String language) {
		this.modelVersion = modelVersion;
		this.language = language;
		this.vectorSize = vectorSize;
		this.caseSensitive = caseSensitive;
		this.usingUnitLengthVectors = unitLengthVectors;
		this.mainName=language;
		initializeWordMap(initialSize);
	}

	public int getNumberOfWords() {
		return (getWordMap() == null) ? 0 : getWordMap().size();
	}

	public boolean containsWord(String word) {
		// Normalizes the word first, so in a case-insensitive model "Apple" finds the key "apple".
		return getWordMap() != null && getWordMap().containsKey(getWord(word));
	}

	
	/**
	 * Returns the stored array itself, or null when the word has no entry, so changing the
	 * returned array changes the model.
	 */
	public float[] getWordVector(String word) {
		return getWordMap().get(getWord(word));
	}

	/**
	 * Applies the key rule: null passes through, a case-sensitive model keeps the word, and
	 * otherwise it is lowercased with the default locale.
	 */
	public String getWord(String word) {
		if(word == null) {
			return word;
		}
		if(isCaseSensitive()) {
			return word;
		}
		return word.toLowerCase();
	}

	/**
	 * Uses BigInteger to find the first probable prime strictly greater than n, so 12 gives 13 and
	 * 13 gives 17.
	 */
	static long nextPrime(long n) {
		BigInteger b = new BigInteger(String.valueOf(n));
		return Long.parseLong(b.nextProbablePrime().toString());
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("language: ").append(getLanguage());
		sb.append("\nversion: ").append(getModelVersion());
		sb.append("\n#words: ").append(getNumberOfWords());
		sb.append("\n#dims: ").append(getVectorSize());
		sb.append("\ncase-sensitive: ").append(isCaseSensitive());
		sb.append("\nunit-length vectors: ").append(isUsingUnitLengthVectors());
		return sb.toString();
	}

	public void addWordVector(String word, float[] wordVector) {
		// Silently skips null or empty words, null vectors, vectors whose length differs from
		// vectorSize, and words already present after normalization, so the first vector stored
		// for a word wins; with vectorSize 300, a 299-float vector is ignored.
		if(word == null || word.length() == 0 || wordVector == null || wordVector.length != getVectorSize() || containsWord(word)) {
			return;
		}
		
		String preprocessedWord = getWord(word);
		getWordMap().put(preprocessedWord, wordVector);
	}

	protected Collection<String> getWordSet() {
		// A live key view of the map, holding normalized words.
		return (getWordMap() == null) ? null : getWordMap().keySet();
	}

	public List<String> getRandomWords(int numberOfWords) {
		// Copies the keys so the shuffle does not touch the map; asking for more words than exist
		// returns all of them in random order, and asking for 0 returns an empty list.
		List<String> randomWords = new ArrayList<String>(getWordSet());
		Collections.shuffle(randomWords);
		randomWords = new ArrayList<String>(randomWords.subList(0, Math.min(randomWords.size(), numberOfWords)));
		return randomWords;
	}

	private void initializeWordMap(int initialSize) {
		// Divides by the load factor so the expected words fit without resizing, then rounds up to
		// a prime: 1000 words give ceil(1000/0.9) = 1112, and the next prime is 1117; the
		// concurrency level comes from WordEmbeddingsLogic's thread count.
		int minimalInitialCapacity = (int) Math.ceil(initialSize/getMapLoadFactor());
		int nextPrimeCapacity = (int) nextPrime(minimalInitialCapacity);
		wordMap = new ConcurrentHashMap<String, float[]>(nextPrimeCapacity, getMapLoadFactor(), WordEmbeddingsLogic.getNumberOfThreads());
	}

	public static float[] convertByteArraytoFloatArray(byte raw[]) {

		// Reads each 4-byte group as a big-endian float, which is ByteBuffer's default order, so 8
		// bytes give 2 floats; it expects a length that is a multiple of 4.
		float f[] = new float[raw.length / 4];

		for(int x = 0; x < raw.length; x += 4) {
			f[x / 4] = ByteBuffer.wrap(raw, x, 4).getFloat();
		}

		return f;
	}

	public static byte[] convertFloatArrayToByteArray(float f[]) {
		// Reverse of the conversion above: each float becomes 4 big-endian bytes at offset 4*x, so
		// 300 floats give 1200 bytes.
		byte[] bytes = new byte[f.length * 4];
		for(int x = 0; x < f.length; x++) {
			ByteBuffer.wrap(bytes, x * 4, 4).putFloat(f[x]);
		}
		return bytes;
	}

	/**
	 * Logs and returns null both when the file is missing and when reading fails; the stream
	 * opened here is closed by the loader's try-with-resources.
	 */
	public static WordEmbeddingsModel loadWordEmbeddingsModelFromFile(String modelFilename) {
		log.info("Loading word embedding model " + modelFilename + " ...");
		if (!Files.exists(Paths.get(modelFilename))) {
			log.warn("Cannot find WordEmbedding model, because the file doesn't exists !!!");
			return null;
		}
		try {
			return loadWordEmbeddingsModel(Files.newInputStream(Paths.get(modelFilename)));
		} catch (IOException e) {
			e.printStackTrace();
			log.warn("Cannot load WordEmbedding model !!!");
			return null;
		}
	}

	//byte sequence that may precede a stored vector; it is stripped while loading
	private final static byte[] prefix = { -84, -19, 0, 5, 117, 114, 0, 2, 91, 70, 11, -100, -127, -119, 34,
			-32, 12, 66, 2, 0, 0, 120, 112, 0, 0, 1, 44 };

	/**
	 * Reads one vector's worth of bytes. If they begin with the whole prefix, the prefix is
	 * dropped and the same number of bytes is read again from the stream, so a 1200-byte read
	 * still returns 1200 bytes. Buffers shorter than the prefix, or with any byte that differs
	 * from it, come back unchanged.
	 */
	private final static byte[] getBytesAndCheckForPrefix(DataInputStream dis, int vectorSizeInBytes) throws IOException {

		byte[] byteBuffer = new byte[vectorSizeInBytes];
		dis.readFully(byteBuffer,0,vectorSizeInBytes);

		if(byteBuffer == null || byteBuffer.length < prefix.length) {
			return byteBuffer;
		}

		for(int i = 0; i < prefix.length; i++) {
			if(prefix[i] != byteBuffer[i]) {
				return byteBuffer;
			}
		}
		
		// The extra bytes are read before the result is built, which leaves the stream at the
		// start of the next word.
		byte[] additionalBytes = new byte[prefix.length];
		dis.readFully(additionalBytes, 0, prefix.length);
		byte[] cleaned = new byte[byteBuffer.length - prefix.length];
		System.arraycopy(byteBuffer, prefix.length, cleaned, 0, cleaned.length);
		
		return appendByteArrays(cleaned, additionalBytes);
	}

	private final static byte[] appendByteArrays(byte[] arr1, byte[] arr2) {
		// When the other array is null or empty, this returns an input array itself, not a copy.
		if(arr1 == null || arr1.length == 0) {
			return arr2;
		}
		if(arr2 == null || arr2.length == 0) {
			return arr1;
		}

		int newSize = arr1.length + arr2.length;
		byte[] byteBuffer = new byte[newSize];
		System.arraycopy(arr1, 0, byteBuffer, 0, arr1.length);
		System.arraycopy(arr2, 0, byteBuffer, arr1.length, arr2.length);
		return byteBuffer;
	}

	/**
	 * Reads, in order, the version, the language (version 5 and up), the word count, the vector
	 * size, the case flag (2 and up), the unit-length flag (4 and up), and then the entries.
	 * Missing fields default to a null language, case-sensitive, and not unit-length. Closing the
	 * DataInputStream also closes the stream passed in.
	 */
	public static WordEmbeddingsModel loadWordEmbeddingsModel(InputStream input) throws IOException {
		
		WordEmbeddingsModel model = null;
		try (DataInputStream dis = new DataInputStream(new BufferedInputStream(input))) {

			int modelVersion = dis.readInt();
			if (modelVersion > getCurrentModelVersion()) {
				log.warn("Unknown model version detected !!!");
				return null;
			}
			log.info("Model version: {}", modelVersion);
			String modelLanguage = null;
			if (modelVersion >= 5) {
				modelLanguage = dis.readUTF();
			}
			log.info("Model language: {}", modelLanguage);

			int numberOfWords = dis.readInt();
			log.info("#words: {}", numberOfWords);
			int vectorSize = dis.readInt();
			log.info("vector size: {}", vectorSize);
			boolean caseSensitive = true;
			if (modelVersion >= 2) {
				caseSensitive = dis.readBoolean();
			}
			log.info("case sensitive: {}", caseSensitive);
			boolean unitLengthVectors = false;
			if (modelVersion >= 4) {
				unitLengthVectors = dis.readBoolean();
			}
			log.info("unit vectors: {}", unitLengthVectors);

			// The stored word count both sizes the map and bounds the entry loop; the model can
			// hold fewer words when addWordVector skips entries.
			model = new WordEmbeddingsModel(modelVersion, numberOfWords, vectorSize, unitLengthVectors, caseSensitive, modelLanguage);

			String word = null;
			float[] wordVector = null;
			// From version 6 each vector carries its own byte length, so a vector of another
			// length is still read past and is then dropped by addWordVector.
			if (model.getModelVersion() >= 6) {
				for (int i = 0; i < numberOfWords; i++) {
					word = dis.readUTF();
					int vectorSizeInBytes = dis.readInt();
					byte[] byteBuffer = new byte[vectorSizeInBytes];
					dis.readFully(byteBuffer, 0, vectorSizeInBytes);
					wordVector = convertByteArraytoFloatArray(byteBuffer);
					// An exception from one entry is printed and loading goes on with the next
					// entry.
					try {
						model.addWordVector(word, wordVector);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (model.getModelVersion() >= 4) {
				// Versions 4 and 5 store exactly vectorSize floats as raw bytes, which may be
				// preceded by the prefix.
				int vectorSizeInBytes = model.getVectorSize() * 4;
				for (int i = 0; i < numberOfWords; i++) {
					word = dis.readUTF();
					byte[] byteBuffer = getBytesAndCheckForPrefix(dis, vectorSizeInBytes);
					wordVector = convertByteArraytoFloatArray(byteBuffer);
					try {
						model.addWordVector(word, wordVector);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				// Older versions store the floats one by one; readFloat is also big-endian, so the
				// values match the byte-based paths.
				for (int i = 0; i < numberOfWords; i++) {
					word = dis.readUTF();
					wordVector = new float[model.getVectorSize()];
					for (int j = 0; j < model.getVectorSize(); j++) {
						wordVector[j] = dis.readFloat();
					}
					try {
						model.addWordVector(word, wordVector);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} 
		// Null is returned only for a refused version; I/O errors and an early end of stream are
		// thrown as IOException.
		return model;
	}

	/**
	 * Writes the header, then per entry the word, byte length and big-endian floats, the layout
	 * the loader reads for version 6 and up. I/O errors are thrown as UncheckedIOException. The
	 * header names the current version, and an empty language where the model has
	 * none.
	 */
	public static void saveEmbeddingsModel(File file, WordEmbeddingsModel model) {
		
		// The order of writes mirrors the loader's version 6 header, and the word count written
		// must equal the number of entries that follow, because the loader reads exactly that
		// many.
		try (DataOutputStream dataOutputStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
			dataOutputStream.writeInt(getCurrentModelVersion());
			dataOutputStream.writeUTF(model.getLanguage() == null ? "" : model.getLanguage());
			dataOutputStream.writeInt(model.getNumberOfWords());
			dataOutputStream.writeInt(model.getVectorSize());
			dataOutputStream.writeBoolean(model.isCaseSensitive());
			dataOutputStream.writeBoolean(model.isUsingUnitLengthVectors());

			for(Map.Entry<String, float[]> wordEntry: model.wordMap.entrySet()) {

				String word = wordEntry.getKey();
				float[] vector = wordEntry.getValue();

				byte[] byteVector = convertFloatArrayToByteArray(vector);

				// Words are written already normalized, so a case-insensitive model reloads with
				// the same keys.
				dataOutputStream.writeUTF(word);
				dataOutputStream.writeInt(byteVector.length);
				dataOutputStream.write(byteVector);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}

		
		
	}

	public static int getCurrentModelVersion() {
		return currentModelVersion;
	}

	public static float getMapLoadFactor() {
		return mapLoadFactor;
	}

	public int getModelVersion() {
		return modelVersion;
	}

	public String getLanguage() {
		return language;
	}

	public String getMainName() {
		return mainName;
	}

	public void setMainName(String mainName) {
		this.mainName = mainName;
	}

	public List<String> getAllNames() {
		return allNames;
	}

	public void setAllNames(List<String> allNames) {
		this.allNames = allNames;
	}

	public int getVectorSize() {
		return vectorSize;
	}

	public boolean isCaseSensitive() {
		return caseSensitive;
	}

	public boolean isUsingUnitLengthVectors() {
		return usingUnitLengthVectors;
	}

	private Map<String, float[]> getWordMap() {
		return wordMap;
	}
}
