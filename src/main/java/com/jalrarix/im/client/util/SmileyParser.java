/*
 * Loads the smiley codes once into a lazily created singleton. Each code is mapped to the drawable
 * at the same index of sIconIds, and all codes are compiled into one alternation regex.
 * strToSmiley then scans message text and lays an image span over each code it matches.
 * getInstance keeps the application context, so the singleton does not hold on to an activity.
 */
package com.jalrarix.im.client.util;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.jalrarix.core.R;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Smiley codes (R.array.smiley_array, such as "[face1]") and their images, shown in the face grid
 * and put in place of the codes in message text.
 */
public class SmileyParser {
	/**
	 * Grid order, parallel to the codes; the last cell is the delete key and has no code.
	 */
	public static final Integer[] sIconIds = {
			R.drawable.face1, R.drawable.face2, R.drawable.face3, R.drawable.face4, R.drawable.face5, R.drawable.face6, R.drawable.face7,
			R.drawable.face8, R.drawable.face9, R.drawable.face10, R.drawable.face11, R.drawable.face12, R.drawable.face13, R.drawable.face14,
			R.drawable.face15, R.drawable.face16, R.drawable.face17, R.drawable.face18, R.drawable.face19, R.drawable.face20, R.drawable.face21,
			R.drawable.face22, R.drawable.face23, R.drawable.face24, R.drawable.face25, R.drawable.face26, R.drawable.face27, R.drawable.face28,
			R.drawable.icon_delete };

	private static SmileyParser instance;
	private Context context;
	private String[] mSmileyTexts;
	private HashMap<String, Integer> smileyToRes = new HashMap<String, Integer>();
	private Pattern pattern;

	private SmileyParser(Context context) {
		this.context = context;
		mSmileyTexts = context.getResources().getStringArray(R.array.smiley_array);
		StringBuilder regex = new StringBuilder();
		// Index i pairs code i with sIconIds[i], so the string array must not be longer than
		// sIconIds.
		for (int i = 0; i < mSmileyTexts.length; i++) {
			smileyToRes.put(mSmileyTexts[i], sIconIds[i]);
			// Codes are quoted because brackets are regex metacharacters; for example, two codes
			// give \Q[face1]\E|\Q[face2]\E.
			regex.append(i == 0 ? "" : "|").append(Pattern.quote(mSmileyTexts[i]));
		}
		pattern = Pattern.compile(regex.toString());
	}

	public static synchronized SmileyParser getInstance(Context context) {
		if (instance == null) {
			instance = new SmileyParser(context.getApplicationContext());
		}
		return instance;
	}

	public String[] getmSmileyTexts() {
		return mSmileyTexts;
	}

	public CharSequence strToSmiley(String text) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		Matcher matcher = pattern.matcher(text);
		while (matcher.find()) {
			// Every match is one of the codes the pattern was built from, so the lookup always
			// finds an icon. The span covers exactly the code: in "hi[face2]" face2 is drawn over
			// characters 2 to 9.
			builder.setSpan(new ImageSpan(context, smileyToRes.get(matcher.group())), matcher.start(), matcher.end(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}
}
