/*
 * Maps short number strings to string resource ids and resolves them through a Context, with
 * separate entries for the padded forms "00" to "09", the bare digits "0" to "9", and "10" to
 * "59". A fixed static table serves both lookups. One method returns the raw id or -1. The other
 * returns the resolved text, or falls back to a default string.
 */
package app.selravio.launcher.theme.diamond.battery.resource;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

public class NumberResources {

	/**
	 * Filled once in the static block below and never changed afterwards. Lookups are exact string
	 * matches, so "7" and "07" hit different entries and "60" or " 7" hits none.
	 */
	private static HashMap<String, Integer> values = new HashMap<String, Integer>();
	static {
		values.put("00", 2131099894);
		
		values.put("01", 2131099895);
		
		values.put("02", 2131099896);
		
		values.put("03", 2131099897);
		
		values.put("04", 2131099898);
		
		values.put("05", 2131099899);
		
		values.put("06", 2131099900);
		
		values.put("07", 2131099901);
		
		values.put("08", 2131099902);
		
		values.put("09", 2131099903);

		values.put("0", 2131099904);

		values.put("1", 2131099905);

		values.put("2", 2131099906);

		values.put("3", 2131099907);

		values.put("4", 2131099908);

		values.put("5", 2131099909);

		values.put("6", 2131099910);

		values.put("7", 2131099911);

		values.put("8", 2131099912);

		values.put("9", 2131099913);
		
		values.put("10", 2131099914);
		
		values.put("11", 2131099915);
		
		values.put("12", 2131099916);
		
		values.put("13", 2131099917);
		
		values.put("14", 2131099918);
		
		values.put("15", 2131099919);
		
		values.put("16", 2131099920);
		
		values.put("17", 2131099921);
		
		values.put("18", 2131099922);
		
		values.put("19", 2131099923);
		
		values.put("20", 2131099924);
		
		values.put("21", 2131099925);
		
		values.put("22", 2131099926);
		
		values.put("23", 2131099927);
		
		values.put("24", 2131099928);
		
		values.put("25", 2131099929);
		
		values.put("26", 2131099930);
		
		values.put("27", 2131099931);
		
		values.put("28", 2131099932);
		
		values.put("29", 2131099933);
		
		values.put("30", 2131099934);
		
		values.put("31", 2131099935);
		
		values.put("32", 2131099936);
		
		values.put("33", 2131099937);
		
		values.put("34", 2131099938);
		
		values.put("35", 2131099939);
		
		values.put("36", 2131099940);
		
		values.put("37", 2131099941);
		
		values.put("38", 2131099942);
		
		values.put("39", 2131099943);
		
		values.put("40", 2131099944);
		
		values.put("41", 2131099945);
		
		values.put("42", 2131099946);
		
		values.put("43", 2131099947);
		
		values.put("44", 2131099948);
		
		values.put("45", 2131099949);
		
		values.put("46", 2131099950);
		
		values.put("47", 2131099951);
		
		values.put("48", 2131099952);
		
		values.put("49", 2131099953);
		
		values.put("50", 2131099954);
		
		values.put("51", 2131099955);
		
		values.put("52", 2131099956);
		
		values.put("53", 2131099957);
		
		values.put("54", 2131099958);
		
		values.put("55", 2131099959);
		
		values.put("56", 2131099960);
		
		values.put("57", 2131099961);
		
		values.put("58", 2131099962);
		
		values.put("59", 2131099963);

	};

	/**
	 * Returns -1 for null, empty or unmapped keys, so callers must test for -1 before passing the
	 * result to a resource call. Example: "05" yields its table id, while "5 " yields -1.
	 */
	public static Integer getNumberResourcesId(String e) {
		if (TextUtils.isEmpty(e)) {
			return -1;
		}
		if (values.containsKey(e)) {
			return values.get(e);
		} else {
			return -1;
		}
	}

	/**
	 * Returns "" when the context is null or the key is empty, without touching resources. A
	 * non-empty key that is not in the table still produces text: the string under the same id as
	 * the "00" entry. Example: "75" resolves to the same text as "00".
	 */
	public static String getNumberResources(Context context, String e) {
		String item = "";
		if (context == null || TextUtils.isEmpty(e)) {
			return item;
		}
		if (values.containsKey(e)) {
			return context.getResources().getString(values.get(e));
		}
		return context.getResources().getString(2131099894);
	}

}
