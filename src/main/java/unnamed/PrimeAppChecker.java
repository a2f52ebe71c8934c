/*
 * Lazily created singleton caching whether one fixed package is installed. The check runs once in
 * the constructor. Callers can re-run checkPrimeInstalled or override the flag with
 * setPrimeInstalled, while isPrimeInstalled returns the cached value without querying again.
 */
package unnamed;

public class PrimeAppChecker {
	private static PrimeAppChecker instance;
	private boolean primeInstalled;
	
	public static PrimeAppChecker getInstance() {
		if (instance == null) {
			synchronized (PrimeAppChecker.class) {
				if (instance == null) {
					instance = new PrimeAppChecker();
				}
			}
		}
		return instance;
	}
	
	private  PrimeAppChecker() {
		checkPrimeInstalled();
	}
	
    public void checkPrimeInstalled(){
    	 primeInstalled = PackageUtils.isPackageInstalled("app.selravio.launcher.prime");
    }

	public boolean isPrimeInstalled() {
		return primeInstalled;
	}

	public void setPrimeInstalled(boolean primeInstalled) {
		this.primeInstalled = primeInstalled;
	}
    
}
