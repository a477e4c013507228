/*
 * Lazily created singleton holding a platformUtils reference that callers assign and read.
 */
package com.lordalin.tinyhope.util;

public class ServicesManager {
	private static ServicesManager instance;
	public IPlatformUtils		platformUtils;
	
	public static ServicesManager getInstance(){
		if (instance == null)
			instance = new ServicesManager();
		
		return instance;
	}
}
