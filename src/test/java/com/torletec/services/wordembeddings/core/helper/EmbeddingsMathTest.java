/*
 * Checks the EmbeddingsMath vector helpers: cosine similarity, unit-length scaling, element-wise
 * sum and difference, and the mean and sum over several vectors. It also covers what each returns
 * for null, zero-length or mismatched inputs instead of throwing.
 */
package com.torletec.services.wordembeddings.core.helper;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

public class EmbeddingsMathTest {

	@Test
	public void cosineSimilarity() {
		// [1,0]·[2,2] = 2 and the norms are 1 and 2.828, so the cosine is 0.7071.
		assertEquals(0.7071f, EmbeddingsMath.cosineSimilarity(new float[] {1, 0}, new float[] {2, 2}, false), 1e-4f);
		float[] unit = EmbeddingsMath.getUnitLengthVector(new float[] {3, 4});
		assertArrayEquals(new float[] {0.6f, 0.8f}, unit, 1e-6f);
		// The flag marks the second vector as already unit length: [1,0]·[0.6,0.8] = 0.6.
		assertEquals(0.6f, EmbeddingsMath.cosineSimilarity(new float[] {1, 0}, unit, true), 1e-6f);
		assertEquals(0f, EmbeddingsMath.cosineSimilarity(null, unit, false));
		// Vectors of length 1 and 2 give 0 rather than an exception.
		assertEquals(0f, EmbeddingsMath.cosineSimilarity(new float[] {1}, unit, true));
		assertNull(EmbeddingsMath.getUnitLengthVector(new float[] {0, 0}));
		assertNull(EmbeddingsMath.getUnitLengthVector(null));
	}

	@Test
	public void sumAndDiff() {
		float[] v1 = {1, 2};
		float[] v2 = {3, 5};
		assertArrayEquals(new float[] {4, 7}, EmbeddingsMath.sum(v1, v2));
		assertArrayEquals(new float[] {-2, -3}, EmbeddingsMath.diff(v1, v2));
		// A null operand yields a new array equal to the other operand, not the same object.
		float[] copy = EmbeddingsMath.sum(null, v2);
		assertArrayEquals(v2, copy);
		assertNotSame(v2, copy);
		assertArrayEquals(v1, EmbeddingsMath.diff(v1, null));
		assertNull(EmbeddingsMath.sum(null, null));
		assertNull(EmbeddingsMath.diff(v1, new float[] {1}));
		assertNull(EmbeddingsMath.sum(v1, new float[] {1}));
	}

	@Test
	public void meanVector() {
		float[] first = {1, 2};
		// The mean of [1,2] and [3,6] is [2,4], and the next line checks that the first input was
		// not overwritten.
		assertArrayEquals(new float[] {2, 4}, EmbeddingsMath.getMeanVector(first, new float[] {3, 6}));
		assertArrayEquals(new float[] {1, 2}, first);
		assertArrayEquals(new float[] {4, 8}, EmbeddingsMath.getSumVector(first, new float[] {3, 6}));
		// An empty argument list, a null member or a length mismatch all give null.
		assertNull(EmbeddingsMath.getMeanVector());
		assertNull(EmbeddingsMath.getMeanVector(first, null));
		assertNull(EmbeddingsMath.getMeanVector(first, new float[] {1}));
	}
}
