/*
 * Converts language names and codes into fixed integer ids and back. The static initializer fills
 * one shared hppc map with three lowercase keys per language (the full name, a three-letter code
 * and a two-letter code), all pointing to the same id. getLanguageID lowercases its input before
 * the lookup, so "DE", "Ger" and "german" all give 1. getLanguageString goes the other way through
 * chained comparisons and only ever returns full lowercase names, never codes. Ten languages are
 * covered, and anything else becomes -1 or "unknown".
 */
package com.torletec.services.wordembeddings.core.helper;

import com.carrotsearch.hppc.ObjectIntHashMap;
import com.carrotsearch.hppc.ObjectIntMap;

/**
 * Small helper class to handle languages easier
 *
 */
public class LanguageUtils {

	/**
	 * Filled once in the static block and only read afterwards. It has no key for unknown, so
	 * misses are handled by the lookup default.
	 */
	private static final ObjectIntMap<String> languageIdMap;
	
	// NEVER edit this values !!!
	public static final int LANG_UNKNOWN = -1;
	/**
	 * These ids 1 to 10 are the map values and are also compared in getLanguageString. Adding a
	 * language needs a new id, its three map entries and a new branch there.
	 */
	public static final int LANG_GERMAN = 1;
	public static final int LANG_ENGLISH = 2;
	public static final int LANG_SPANISH = 3;
	public static final int LANG_FRENCH = 4;
	public static final int LANG_ITALIAN = 5;
	public static final int LANG_DUTCH = 6;
	public static final int LANG_POLISH = 7;
	public static final int LANG_PORTUGUESE = 8;
	public static final int LANG_CHINESE = 9;
	public static final int LANG_RUSSIAN = 10;
	
	// NEVER EDIT THESE VALUES!!!
	private static final String NAME_UNKNOWN = "unknown";
	private static final String NAME_GERMAN ="german";
	private static final String NAME_ENGLISH ="english";
	private static final String NAME_SPANISH ="spanish";
	private static final String NAME_FRENCH ="french";
	private static final String NAME_ITALIAN ="italian";
	private static final String NAME_DUTCH ="dutch";
	private static final String NAME_POLISH ="polish";
	private static final String NAME_PORTUGUESE ="portuguese";
	private static final String NAME_CHINESE ="chinese";
	private static final String NAME_RUSSIAN ="russian";
	
	/**
	 * These are the bibliographic three-letter forms, so lookups with "deu" or "fra" find no key
	 * and return LANG_UNKNOWN.
	 */
	private static final String ISO3_GERMAN ="ger";
	private static final String ISO3_ENGLISH ="eng";
	private static final String ISO3_SPANISH ="spa";
	private static final String ISO3_FRENCH ="fre";
	private static final String ISO3_ITALIAN ="ita";
	private static final String ISO3_DUTCH ="dut";
	private static final String ISO3_POLISH ="pol";
	private static final String ISO3_PORTUGUESE ="por";
	private static final String ISO3_CHINESE ="chi";
	private static final String ISO3_RUSSIAN ="rus";
	
	private static final String ISO2_GERMAN ="de";
	private static final String ISO2_ENGLISH ="en";
	private static final String ISO2_SPANISH ="es";
	private static final String ISO2_FRENCH ="fr";
	private static final String ISO2_ITALIAN ="it";
	private static final String ISO2_DUTCH ="nl";
	private static final String ISO2_POLISH ="pl";
	private static final String ISO2_PORTUGUESE ="pt";
	private static final String ISO2_CHINESE ="zh";
	private static final String ISO2_RUSSIAN ="ru";

	// Init value map
	static {
		// Every key must be lowercase, because getLanguageID lowercases its input before the
		// lookup. A key containing capitals could never match.
		languageIdMap = new ObjectIntHashMap<>();
		languageIdMap.put(NAME_GERMAN, LANG_GERMAN);
		languageIdMap.put(ISO3_GERMAN, LANG_GERMAN);
		languageIdMap.put(ISO2_GERMAN, LANG_GERMAN);

		languageIdMap.put(NAME_ENGLISH, LANG_ENGLISH);
		languageIdMap.put(ISO3_ENGLISH, LANG_ENGLISH);
		languageIdMap.put(ISO2_ENGLISH, LANG_ENGLISH);
		
		languageIdMap.put(NAME_DUTCH, LANG_DUTCH);
		languageIdMap.put(ISO3_DUTCH, LANG_DUTCH);
		languageIdMap.put(ISO2_DUTCH, LANG_DUTCH);
		
		languageIdMap.put(NAME_SPANISH, LANG_SPANISH);
		languageIdMap.put(ISO3_SPANISH, LANG_SPANISH);
		languageIdMap.put(ISO2_SPANISH, LANG_SPANISH);
		
		languageIdMap.put(NAME_ITALIAN, LANG_ITALIAN);
		languageIdMap.put(ISO3_ITALIAN, LANG_ITALIAN);
		languageIdMap.put(ISO2_ITALIAN, LANG_ITALIAN);

		languageIdMap.put(NAME_FRENCH, LANG_FRENCH);
		languageIdMap.put(ISO3_FRENCH, LANG_FRENCH);
		languageIdMap.put(ISO2_FRENCH, LANG_FRENCH);
		
		languageIdMap.put(NAME_POLISH, LANG_POLISH);
		languageIdMap.put(ISO3_POLISH, LANG_POLISH);
		languageIdMap.put(ISO2_POLISH, LANG_POLISH);
		
		languageIdMap.put(NAME_PORTUGUESE, LANG_PORTUGUESE);
		languageIdMap.put(ISO3_PORTUGUESE, LANG_PORTUGUESE);
		languageIdMap.put(ISO2_PORTUGUESE, LANG_PORTUGUESE);
		
		languageIdMap.put(NAME_CHINESE, LANG_CHINESE);
		languageIdMap.put(ISO3_CHINESE, LANG_CHINESE);
		languageIdMap.put(ISO2_CHINESE, LANG_CHINESE);
		
		languageIdMap.put(NAME_RUSSIAN, LANG_RUSSIAN);
		languageIdMap.put(ISO3_RUSSIAN, LANG_RUSSIAN);
		languageIdMap.put(ISO2_RUSSIAN, LANG_RUSSIAN);
	}
	
	/**
	 * Returns the language id as int
	 * 
	 * @param language - Language name, ISO2 or ISO3 code as string
	 * @return         - ID of the language as INT
	 */
	public static int getLanguageID(String language) {
		// Returning early here keeps toLowerCase from being called on null.
		if(language == null) {
			return LANG_UNKNOWN;
		}

		// Matching ignores case but not whitespace: "EN" becomes "en" and returns 2, while " en"
		// has no key and returns -1.
		return languageIdMap.getOrDefault(language.toLowerCase(), LANG_UNKNOWN);
	}
	
	/**
	 * Returns the language as human readable string
	 * 
	 * @param languageID - ID of the language as INT
	 * @return           - Human readable language string
	 */
	public static String getLanguageString(int languageID) {
		// Only full names come back, so getLanguageID("fr") = 4 maps back to "french", not "fr".
		if(languageID == LANG_GERMAN) {
			return NAME_GERMAN;
		}
		if(languageID == LANG_ENGLISH) {
			return NAME_ENGLISH;
		}
		if(languageID == LANG_DUTCH) {
			return NAME_DUTCH;
		}
		if(languageID == LANG_SPANISH) {
			return NAME_SPANISH;
		}
		if(languageID == LANG_ITALIAN) {
			return NAME_ITALIAN;
		}
		if(languageID == LANG_FRENCH) {
			return NAME_FRENCH;
		}
		if(languageID == LANG_POLISH) {
			return NAME_POLISH;
		}
		if(languageID == LANG_PORTUGUESE) {
			return NAME_PORTUGUESE;
		}
		if(languageID == LANG_CHINESE) {
			return NAME_CHINESE;
		}
		if(languageID == LANG_RUSSIAN) {
			return NAME_RUSSIAN;
		}
		
		// Reached for any id outside 1 to 10, including LANG_UNKNOWN itself and 0.
		return NAME_UNKNOWN;
	}
}
