/*
 * Reports whether either of two fixed social app packages is installed.
 */
package unnamed;

public class SocialAppChecker {
	
    public static boolean isSocialAppInstalled(){
    	return PackageUtils.isPackageInstalled("com.facebook.katana")
    			||PackageUtils.isPackageInstalled("com.instagram.android");
    }
    

}
