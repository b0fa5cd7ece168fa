/*
 * Supplies the application's identity and release history by filling the static fields inherited
 * from AssemblyBase when this class is initialised.
 */
package com.valdaza.ibooth;

import com.dallelor.janoslib.system.AssemblyBase;
import com.dallelor.janoslib.system.ReleaseInfo;

public class AssemblyInfo extends AssemblyBase {
	/**
	 * Fixed application id, public so other classes can read it.
	 */
	public static final int APP_ID = 1800;
	static {
		// These assignments run only when AssemblyInfo itself is initialised; reading NAME through
		// AssemblyBase alone does not trigger this block, so the fields stay unset until
		// AssemblyInfo is touched.
		NAME = "ibooth";
		// VERSION and BUILD_TIME are kept as plain strings and are not parsed here.
		VERSION = "4.2./*//*/165";
		BUILD_TIME = "build-time:06/26/20 13:21 -04:00";

		// Entries run oldest first; each addNote call returns the same entry, so notes chain onto
		// it, and an entry may carry no notes at all.
		RELEASE_NOTES = new ReleaseInfo[] {
			new ReleaseInfo("1.0", "17 apr 2019")
				.addNote("initial release")
				.addNote("monitor web page command for lighting")
				.addNote("report lighting status"),
			new ReleaseInfo("1.1", "22 may 2019")				
				.addNote("catching null pointer exception in com/valdaza/ibooth/IBoothMain.reportStatus:()V at line 93"),
			new ReleaseInfo("1.2", "06 jun 2019")
				.addNote("assigning the given lighting names (cleaning, walk in, trailer, feature)"),
			new ReleaseInfo("1.3", "10 jun 2019")				
				.addNote("! fix to the lighting start channel"),
			new ReleaseInfo("1.3.1", "10 jun 2019")	
				.addNote("+ added pulse duration configuration")				
				.addNote("! barco sound processor debug"),
			new ReleaseInfo("1.3.2", "10 jun 2019"),
			new ReleaseInfo("1.3.3", "13 jun 2019"),
			new ReleaseInfo("1.3.4", "13 jun 2019"),
			new ReleaseInfo("1.3.5", "13 jun 2019"),
			new ReleaseInfo("1.3.6", "13 jun 2019"),
			new ReleaseInfo("1.3.7", "13 jun 2019"),
			new ReleaseInfo("1.3.8", "13 jun 2019"),
			new ReleaseInfo("1.3.9", "13 jun 2019"),
			new ReleaseInfo("1.3.10", "13 jun 2019"),
			new ReleaseInfo("1.3.11", "25 jun 2019"),
			new ReleaseInfo("2.0", "25 jun 2019")
				.addNote("Add Play / Resume / Pause and Rewind buttons to media block")
				.addNote("Now handle configuration get request for the web page.  This will allow the web page to ensure that the application is running on the JNIOR"),
			new ReleaseInfo("3.0", "25 jun 2019")
				.addNote("+ adding config for media block"),
			new ReleaseInfo("4.0", "11 dec 2019")
				.addNote("+ adding query all at start of main loop"),
			new ReleaseInfo("4.1", "13 dec 2019")
				.addNote("+ redifining the way the web page determins an ibooth jnior")
				.addNote("+ trasnslation table to remove long strings from show type"),
			new ReleaseInfo("4.2", "25 jun 2020")
				.addNote("+ CP950")
				.addNote("+ Implement Barco Pulse protocol"),
		};
	}
}
