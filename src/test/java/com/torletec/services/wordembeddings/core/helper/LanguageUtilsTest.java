/*
 * Language IDs are found by full name, three-letter code or two-letter code in mixed case. "deu"
 * and null map to the unknown ID, and an unrecognised ID prints as "unknown".
 */
package com.torletec.services.wordembeddings.core.helper;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

public class LanguageUtilsTest {

	@Test
	public void mapsNamesAndCodesToIds() {
		assertEquals(LanguageUtils.LANG_GERMAN, LanguageUtils.getLanguageID("German"));
		assertEquals(LanguageUtils.LANG_FRENCH, LanguageUtils.getLanguageID("FRE"));
		assertEquals(LanguageUtils.LANG_DUTCH, LanguageUtils.getLanguageID("Nl"));
		assertEquals("russian", LanguageUtils.getLanguageString(LanguageUtils.getLanguageID("ru")));
		assertEquals(LanguageUtils.LANG_UNKNOWN, LanguageUtils.getLanguageID("deu"));
		assertEquals(LanguageUtils.LANG_UNKNOWN, LanguageUtils.getLanguageID(null));
		assertEquals("unknown", LanguageUtils.getLanguageString(42));
	}
}
