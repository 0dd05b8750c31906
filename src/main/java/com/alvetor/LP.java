/*
 * Keeps app-wide static localisation state: a key-to-text table loaded from JSON and read by tr,
 * and shared SimpleDateFormat instances handed out by getters. Fixed-pattern formats use the
 * default locale, while day and month name formats follow the language last given to
 * initDatesFormats. reupdateDateFormatsForNewTimeZone rebuilds all of them in that language.
 */
package com.alvetor;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

public class LP {
	/**
	 * Replaced wholesale by initTranslates and read only through tr; empty until translations are
	 * loaded.
	 */
	static HashMap<String, String> traslates = new HashMap<>();

	/**
	 * Dereferenced only by tr's resource fallback, so a lookup with a real id before
	 * initGlobalContext throws NullPointerException.
	 */
	static Context context;
	/**
	 * Each SimpleDateFormat captures the default time zone when built, which is why
	 * reupdateDateFormatsForNewTimeZone recreates these.
	 */
	static SimpleDateFormat formatFull2 = new SimpleDateFormat("dd/MM/yyyy HH:mm");
	static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	static SimpleDateFormat formatFull = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
	static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	static SimpleDateFormat dateFormat2 = new SimpleDateFormat("dd.MM.yyyy");
	static SimpleDateFormat fullTime = new SimpleDateFormat("HH:mm:ss");

	static SimpleDateFormat dfWidgetFormat;
	static SimpleDateFormat dfEpgProgramFormat;
	static SimpleDateFormat dfWeedDayFormat;
	static SimpleDateFormat dfEpgDateFormat;
	static SimpleDateFormat dfCurProgramFormat;
	static SimpleDateFormat dfDayMonthFormat;
	static SimpleDateFormat monthName;

	static {
		initDatesFormats("en");
	}

	/**
	 * Its initializer runs after the static block above, in text order, so it writes "en" again
	 * over the value initDatesFormats just stored.
	 */
	static String lastChoosedLanguage = "en";
	public static void initGlobalContext(Context context) {
		LP.context = context;
	}

	/**
	 * Example: with key "ok" loaded the mapped text is returned; a missing key with id -1 yields
	 * null, and with any other id the resource string is returned.
	 */
	public static String tr(String key, int androidDefaultId) {
		if (traslates.containsKey(key))
			return traslates.get(key);
		else if (androidDefaultId == -1)
			return null;
		return context.getString(androidDefaultId);
	}

	public static void initDatesFormats(String name) {
		lastChoosedLanguage = name;
		Locale locale = new Locale(name);
		dfWidgetFormat = new SimpleDateFormat("d MMMM, yyyy", locale);
		dfEpgProgramFormat = new SimpleDateFormat("EEEE dd/MM/yyyy", locale);
		dfWeedDayFormat = new SimpleDateFormat("EEEE", locale);
		dfEpgDateFormat = new SimpleDateFormat("E dd/MM", locale);
		dfCurProgramFormat = new SimpleDateFormat("d MMMM yyyy", locale);
		dfDayMonthFormat = new SimpleDateFormat("d MMMM", locale);
		monthName = new SimpleDateFormat("MMMM", locale);
	}

	/**
	 * Passing lastChoosedLanguage back in keeps the chosen language, so only the time zone of the
	 * rebuilt formats changes.
	 */
	public static void reupdateDateFormatsForNewTimeZone() {

		formatFull2 = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		timeFormat = new SimpleDateFormat("HH:mm");
		formatFull = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
		dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		dateFormat2 = new SimpleDateFormat("dd.MM.yyyy");
		fullTime = new SimpleDateFormat("HH:mm:ss");
		initDatesFormats(lastChoosedLanguage);
	}

	public static SimpleDateFormat dfFull() {
		return formatFull;
	}

	public static SimpleDateFormat dfTime() {
		return timeFormat;
	}

	public static SimpleDateFormat dfDate() {
		return dateFormat;
	}

	public static SimpleDateFormat dfDate2() {
		return dateFormat2;
	}

	public static SimpleDateFormat dfMonthName() {
		return monthName;
	}

	public static SimpleDateFormat dfFull2() {
		return formatFull2;
	}

	public static SimpleDateFormat dfWidget() {
		return dfWidgetFormat;
	}

	public static SimpleDateFormat dfEpgProgram() {
		return dfEpgProgramFormat;
	}

	public static SimpleDateFormat dfWeedDay() {
		return dfWeedDayFormat;
	}

	public static SimpleDateFormat dfEpgDate() {
		return dfEpgDateFormat;
	}

	public static Format dfCurProgram() {
		return dfCurProgramFormat;
	}

	public static Format dfDayMonth() {
		return dfDayMonthFormat;
	}

	public static void initTranslates(String translatesStr) {

		Type type = new TypeToken<HashMap<String, String>>() {
        }.getType();
        Gson gs = new Gson();
		// Parsing comes before clear, so malformed JSON throws and the previous translations stay;
		// an empty string or JSON null parses to null and keeps them too.
		HashMap<String, String> map = gs.fromJson(translatesStr, type);
		if (map == null) return;
		// Clearing before putAll means keys absent from the new JSON are dropped, not merged with
		// the old ones.
		traslates.clear();
		traslates.putAll(map);
	}

	public static Format dfFulTime() {
		return fullTime;
	}

	public static String languageCodeToName(String lng) {
		try {
			// Names the language in itself, e.g. "de" gives "Deutsch"; a null code makes the
			// Locale constructor throw, which yields "unknown(null)".
			Locale locale = new Locale(lng);
			return locale.getDisplayLanguage(locale);
		} catch(Throwable th) {
			return "unknown(" + lng + ")";
		}
	}
}
