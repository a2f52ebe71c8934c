/*
 * Judges the user's language and region from the configuration's mobile country code, and falls
 * back to the default locale's country when that code is 0. Each check tests membership in a fixed
 * list or equality with a country code, and no result is cached.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Locale;

public class RegionUtils {

	private static final ArrayList<String> TR_LANGUAGES = new ArrayList<String>();
    static {
        TR_LANGUAGES.add("tr");
    }
    
    private static final ArrayList<String> REGION_COUNTRIES = new ArrayList<String>();
    static {
    	REGION_COUNTRIES.add("CN");
    	REGION_COUNTRIES.add("US");
    }
	
    private static final ArrayList<Integer> CN_MCC_CODES = new ArrayList<Integer>();
    static {
    	CN_MCC_CODES.add(460);
    	CN_MCC_CODES.add(310);
    	CN_MCC_CODES.add(311);
    	CN_MCC_CODES.add(312);
    	CN_MCC_CODES.add(313);
    	CN_MCC_CODES.add(316);
    }
    
    private static final ArrayList<Integer> US_MCC_CODES = new ArrayList<Integer>();
    static {
    	US_MCC_CODES.add(310);
    	US_MCC_CODES.add(311);
    	US_MCC_CODES.add(312);
    	US_MCC_CODES.add(313);
    	US_MCC_CODES.add(316);
    }
    
	private static final ArrayList<Integer> IN_MCC_CODES = new ArrayList<Integer>();
    static {
    	IN_MCC_CODES.add(404);
    	IN_MCC_CODES.add(405);
	}
    
    //CN or IN
    private static final ArrayList<Integer> CN_IN_MCC_CODES = new ArrayList<Integer>();
    static {
    	CN_IN_MCC_CODES.add(460);
    	CN_IN_MCC_CODES.add(404);
    	CN_IN_MCC_CODES.add(405);
    }
    
    private static final ArrayList<String> CN_IN_COUNTRIES = new ArrayList<String>(2);
    static {
    	CN_IN_COUNTRIES.add("CN");
    	CN_IN_COUNTRIES.add("IN");
    }
    
    private static final String TAG = "ut";
    
    /**
     * Uses the default locale only; the context is not read.
     */
    public static boolean isTurkishLanguage(Context context) {
    	String language = Locale.getDefault().getLanguage();
    	return TR_LANGUAGES.contains(language);
    }
    
    /**
     * A nonzero mcc decides the answer by itself: e.g. 460 returns true and 404 returns false.
     * With mcc 0 the locale country is checked against REGION_COUNTRIES, and an empty country
     * returns false.
     */
    public static boolean isChinaRegion(Context context) {
		int mcc = context.getResources().getConfiguration().mcc;
		
    	if(mcc != 0) {
    		return CN_MCC_CODES.contains(mcc);
    	} else {
    		//fall back to the default locale's country
    		String simCounty = Locale.getDefault().getCountry();
			if(!TextUtils.isEmpty(simCounty)) {
				return REGION_COUNTRIES.contains(simCounty);
			}
    	}
    	
    	return false;
	}
	
	/**
	 * An mcc of 310 to 313 or 316 returns true; with mcc 0, only a locale country of exactly "US"
	 * does.
	 */
	public static boolean isUsRegion(Context context) {
		int mcc = context.getResources().getConfiguration().mcc;
		
    	if(mcc != 0) {
    		return US_MCC_CODES.contains(mcc);
    	} else {
    		//fall back to the default locale's country
    		String simCounty = Locale.getDefault().getCountry();
			return TextUtils.equals(simCounty, "US");
    	}
	}	
	
	/**
	 * An mcc of 404 or 405 returns true; with mcc 0, only a locale country of exactly "IN" does.
	 */
	public static boolean isIndiaRegion(Context context) {
		int mcc = context.getResources().getConfiguration().mcc;
		
    	if(mcc != 0) {
    		return IN_MCC_CODES.contains(mcc);
    	} else {
    		//fall back to the default locale's country
    		String simCounty = Locale.getDefault().getCountry();
			return TextUtils.equals(simCounty, "IN");
    	}
	}

	/**
	 * Returns the default locale's country code, which is empty when the locale has no country.
	 */
	public static String getCountryCode() {
		return Locale.getDefault().getCountry();
	}

}
