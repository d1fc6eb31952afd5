package com.torletec.services.wordembeddings.core.helper;

/**
 * Simple helper class to provide more vector methods
 * 
 *
 */
public class EmbeddingsMath {
	
	/**
	 * Returns the similarity between the given vectors 
	 *  -> either using normal cosine similarity or if the 
	 *     given vectors have unit length the dot product
	 * 
	 * @param v1 - The first vector
	 * @param v2 - The second vector
	 * @param unitLengthVectors
	 * 
	 * @return - The similarity between the vectors as float value
	 */
	public static float cosineSimilarity(float[] v1, float[] v2, boolean unitLengthVectors) {
		
		// Null vectors or vectors of different length score 0 instead of throwing.
		if(!validVectors(v1, v2)) {
			return 0f;
		}
		
		// For unit vectors both norms are 1, so the dot product already equals the cosine and the
		// square roots are skipped.
		if(unitLengthVectors) {        // Vectors have unit length -> use dot product
			return dotProduct(v1, v2);
		}
		
		return cosineSimilarity(v1, v2);
	}
	
	/**
	 * Returns the vector as unit length vector
	 * 
	 * @param vector - The vector
	 * @return - The unit length vector
	 */
	public static float[] getUnitLengthVector(float[] vector) {
		
		float length = getVectorLength(vector);
		
		// Covers null, empty and all-zero input, which have no direction; callers get null rather
		// than a division by zero.
		if(length <= 0f) {
			return null;
		}
		
		// Example: [3, 4] has length 5 and becomes [0.6, 0.8].
		return scalarMultiply(vector, 1f / length);
	}
	
	/**
	 * Check if two vectors are technically valid
	 * 
	 * @param v1 - The first vector
	 * @param v2 - The second vector
	 * @return   - True if the vectors have the same length
	 *             and if they both are not null objects
	 */
	public static boolean validVectors(float[] v1, float[] v2) {
		if(v1 == null || v2 == null) {
			return false;
		}
		
		return v1.length == v2.length;
	}
	
	/**
	 * Returns the sum of the given vectors.
	 * 
	 * @param v1
	 * @param v2
	 * @return
	 */
	public static float[] sum(float[] v1, float[] v2) {
		
		if(v1 == null && v2 == null) {
			return null;
		}
		// A null operand yields a copy of the other, so the result is never one of the input
		// arrays.
		if(v1 == null) {
			return v2.clone();
		}
		if(v2 == null) {
			return v1.clone();
		}
		// Mismatched lengths give null, not a partial sum.
		if(v1.length != v2.length) {
			return null;
		}
		
		float[] result = new float[v1.length];
		for(int i = 0; i < v1.length; i++) {
			result[i] = v1[i] + v2[i];
		}
		
		return result;
	}
	
	/**
	 * Returns v1 - v2
	 * 
	 * @param v1
	 * @param v2
	 * @return
	 */
	public static float[] diff(float[] v1, float[] v2) {
		if(v1 == null && v2 == null) {
			return null;
		}
		if(v1 == null) {
			return diff(new float[v2.length], v2);
		}
		if(v2 == null) {
			return v1.clone();
		}
		if(v1.length != v2.length) {
			return null;
		}
		
		float[] result = new float[v1.length];
		for(int i = 0; i < v1.length; i++) {
			result[i] = v1[i] - v2[i];
		}
		
		return result;
	}
	
	/**
	 * Multiplies the vector with a given scalar value
	 * 
	 * @param vector - The vector
	 * @param scalar - The scalar to multiply the vector with
	 * @return       - A new scalar multiplied vector
	 */
	public static float[] scalarMultiply(float[] vector, float scalar) {
		
		if(vector == null) {
			return null;
		}
		
		final float[] scalarVector = new float[vector.length];
		for(int i = 0; i < vector.length; i++) {
			scalarVector[i] = vector[i] * scalar;
		}
		
		return scalarVector;
	}
	
	/**
	 * Calculates the dot product of two vectors.
	 * 
	 * @param v1 - The first vector
	 * @param v2 - The second vector
	 * @return   - The dot product
	 */
	public static float dotProduct(float[] v1, float[] v2) {
		
		// No null or length check here: v1 must be non-null and v2 at least as long as v1, which
		// cosineSimilarity(v1, v2, true) ensures through validVectors.
		float dotProduct = 0f;
		for(int i = 0; i < v1.length; i++) {
			dotProduct += v1[i] * v2[i];
		}
		
		return dotProduct;
		
	}
	
	/**
	 * Calculates the similarity between two vectors as float value
	 * 
	 * @param v1 - The first vector
	 * @param v2 - The second vector
	 * @return   - The similarity
	 */
	public static float cosineSimilarity(float[] v1, float[] v2) {
		
		float length1 = 0f;
		float length2 = 0f;
		float similarity = 0f;
		
		for(int i = 0; i < v1.length; i++) {
			length1 += v1[i] * v1[i];
			length2 += v2[i] * v2[i];
			similarity += v1[i] * v2[i];
		}
		
		// Both norms are multiplied before the division, so neither vector may be all zero if the
		// result is to be finite.
		similarity /= (float) (Math.sqrt(length1) * Math.sqrt(length2));
		
		return similarity;
	}
	
	/**
	 * Returns the mean vector of the given vectors
	 * 
	 * @param vectors - The vectors to calculate the mean vector of
	 * @return        - The mean vector of the given vectors
	 */
	public static float[] getMeanVector(float[]... vectors) {
		
		float[] meanVector = getSumVector(vectors);
		if(meanVector == null) {
			return null;
		}
		// Divides in place without touching a caller's array: with two or more inputs sum has
		// allocated a new array, and with one input the divisor is 1.
		for (int i = 0; i < meanVector.length; i++) {
			meanVector[i] /= vectors.length;
		}
		
		return meanVector;
	}
	
	/**
	 * Returns the sum vector of the given vectors
	 * @param vectors
	 * @return
	 */
	public static float[] getSumVector(float[]... vectors) {
		if (vectors == null || vectors.length == 0) {
			return null;
		}

		float[] sumVector = null;
		int vectorLength = -1;
		for (float[] vector : vectors) {
			if (vector == null || vector.length == 0) {
				return null;
			}
			
			if(sumVector == null) {
				vectorLength = vector.length;
				// The first vector is kept by reference; the next sum call replaces it with a new
				// array.
				sumVector = vector;
				continue;
			}
			
			if(vectorLength != vector.length) {
				return null;
			}
			
			sumVector = sum(sumVector, vector);
		}
		
		return sumVector;
	}
	
	/**
	 * Returns the length of the vector
	 * @param vector
	 * @return
	 */
	public static float getVectorLength(float[] vector) {
		if(vector == null || vector.length == 0) {
			return 0f;
		}
		
		float length = 0f;
		for(float entry : vector) {
			// Example: [3, 4] gives sqrt(9 + 16) = 5.
			length += (float) Math.pow(entry, 2.0);
		}
		
		return (float) Math.sqrt(length);
	}
}
