/*
 * Builds a case-insensitive model of five three-dimensional vectors, writes it to a temporary file
 * and reads it back. It then queries the reloaded copy, so the printed neighbours show that the
 * vectors survived the round trip. The query uses "cat" although the word was added as "Cat",
 * which works because the fifth constructor argument is false.
 */
import java.io.File;

import com.torletec.servcies.wordembeddings.api.IWordEntry;
import com.torletec.services.wordembeddings.core.model.WordEmbeddingsLogic;
import com.torletec.services.wordembeddings.core.model.WordEmbeddingsModel;

/**
 * Builds a small model, saves it to a temporary file, loads it back and prints the words most
 * similar to "cat".
 */
public class Example {

	public static void main(String[] args) throws Exception {
		WordEmbeddingsModel model = new WordEmbeddingsModel(WordEmbeddingsModel.getCurrentModelVersion(), 5, 3, false, false, "en");
		model.addWordVector("Cat", new float[] {0.9f, 0.8f, 0.1f});
		model.addWordVector("dog", new float[] {0.8f, 0.9f, 0.2f});
		model.addWordVector("tiger", new float[] {0.9f, 0.5f, 0.3f});
		model.addWordVector("car", new float[] {0.1f, 0.2f, 0.9f});
		model.addWordVector("truck", new float[] {0.2f, 0.1f, 0.8f});

		File file = File.createTempFile("example-model", ".bin");
		file.deleteOnExit();
		WordEmbeddingsModel.saveEmbeddingsModel(file, model);
		WordEmbeddingsModel loaded = WordEmbeddingsModel.loadWordEmbeddingsModelFromFile(file.getPath());
		System.out.println(loaded);

		System.out.println("most similar to cat:");
		// The query word is left out, so for cat (0.9, 0.8, 0.1) the cosines give dog 0.9898,
		// tiger 0.9569 and truck 0.3387, with car 0.3034 cut off by the limit of 3.
		for(IWordEntry entry : WordEmbeddingsLogic.mostSimilarWords(loaded, "cat", 3)) {
			System.out.printf("  %-6s %.4f%n", entry.getWord(), entry.getSimilarity());
		}
		WordEmbeddingsLogic.getThreadPool().shutdown();
	}
}
