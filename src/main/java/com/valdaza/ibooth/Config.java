/*
 * Reads and writes the application's settings as registry keys under AppData/ followed by the
 * application name. Each getter passes RegistryHelper the key path plus a typed default, and the
 * type of that default picks the int, String or double lookup. Setters write every value as a
 * string through JANOS.setRegistryString. init reads a fixed set of these settings in turn at
 * startup.
 */
package com.valdaza.ibooth;

import com.dallelor.janoslib.system.Application;
import com.dallelor.janoslib.system.RegistryHelper;
import com.dallelor.system.JANOS;

public class Config {
	/**
	 * Root of every key path; the auditorium number, for example, lives at APPDATA_ROOT +
	 * "/AuditoriumNumber".
	 */
	private static final String APPDATA_ROOT = "AppData/" + Application.getAppName();

	/**
	 * Reads nine of the settings and discards the results; pulse duration, query-all address,
	 * volume step and the projector login are not read here.
	 */
	static void init() {
		getAuditoriumNumber();
		getLightingStartChannel();
		getProjectorType();
		getProjectorIpAddress();
		getMediaBlockType();
		getMediaBlockIpAddress();
		getSoundProcessorType();
		getSoundProcessorIpAddress();
		getAsciiCommandServerPort();
	}

	/**
	 * Default is -1; setAuditoriumNumber stores the number as its decimal string, so 7 is written
	 * as "7".
	 */
	public static int getAuditoriumNumber() {
		return RegistryHelper.getRegistryKey(String.format("%s/AuditoriumNumber", APPDATA_ROOT), -1);
	}

	public static void setAuditoriumNumber(int newAuditoriumNumber) {
		JANOS.setRegistryString(String.format("%s/AuditoriumNumber", APPDATA_ROOT), String.valueOf(newAuditoriumNumber));
	}

	public static int getLightingStartChannel() {
		return RegistryHelper.getRegistryKey(String.format("%s/LightingStartChannel", APPDATA_ROOT), 1);
	}

	public static int getLightingPulseDuration() {
		return RegistryHelper.getRegistryKey(String.format("%s/LightingPulseDuration", APPDATA_ROOT), 500);
	}

	public static String getProjectorType() {
		return RegistryHelper.getRegistryKey(String.format("%s/ProjectorType", APPDATA_ROOT), "none");
	}

	/**
	 * Setters store the string as given; no format check is made here.
	 */
	public static void setProjectorType(String projectorType) {
		JANOS.setRegistryString(String.format("%s/ProjectorType", APPDATA_ROOT), projectorType);
	}

	public static String getProjectorIpAddress() {
		return RegistryHelper.getRegistryKey(String.format("%s/ProjectorIpAddress", APPDATA_ROOT), "0.0.0.0");
	}

	public static void setProjectorIpAddress(String projectorIpAddress) {
		JANOS.setRegistryString(String.format("%s/ProjectorIpAddress", APPDATA_ROOT), projectorIpAddress);
	}

	public static String getMediaBlockType() {
		return RegistryHelper.getRegistryKey(String.format("%s/MediaBlockType", APPDATA_ROOT), "none");
	}

	public static void setMediaBlockType(String mediaBlockType) {
		JANOS.setRegistryString(String.format("%s/MediaBlockType", APPDATA_ROOT), mediaBlockType);
	}

	public static String getMediaBlockIpAddress() {
		return RegistryHelper.getRegistryKey(String.format("%s/MediaBlockIpAddress", APPDATA_ROOT), "0.0.0.0");
	}

	public static void setMediaBlockIpAddress(String mediaBlockIpAddress) {
		JANOS.setRegistryString(String.format("%s/MediaBlockIpAddress", APPDATA_ROOT), mediaBlockIpAddress);
	}

	public static String getSoundProcessorType() {
		return RegistryHelper.getRegistryKey(String.format("%s/SoundProcessorType", APPDATA_ROOT), "none");
	}

	public static void setSoundProcessorType(String soundProcessorType) {
		JANOS.setRegistryString(String.format("%s/SoundProcessorType", APPDATA_ROOT), soundProcessorType);
	}

	public static String getSoundProcessorIpAddress() {
		return RegistryHelper.getRegistryKey(String.format("%s/SoundProcessorIpAddress", APPDATA_ROOT), "0.0.0.0");
	}

	public static void setSoundProcessorIpAddress(String soundProcessorIpAddress) {
		JANOS.setRegistryString(String.format("%s/SoundProcessorIpAddress", APPDATA_ROOT), soundProcessorIpAddress);
	}

	/**
	 * Package-private, unlike most getters, so only classes in this package read the command
	 * server port; default 9900.
	 */
	static int getAsciiCommandServerPort() {
		return RegistryHelper.getRegistryKey(String.format("%s/AsciiCommandServerPort", APPDATA_ROOT), 9900);
	}
	
	public static String getQueryAllAddress() {
		return RegistryHelper.getRegistryKey(String.format("%s/QueryAllAddress", APPDATA_ROOT), "255.255.255.255");
	}

	/**
	 * The double default makes the double-returning lookup apply; the default step is 0.3.
	 */
	public static double getVolumeStepSize() {
		return RegistryHelper.getRegistryKey(String.format("%s/VolumeStepSize", APPDATA_ROOT), 0.3);
	}

	/**
	 * The projector login user name defaults to "admin".
	 */
	public static String getBarcoProjectorUsername() {
		return RegistryHelper.getRegistryKey(String.format("%s/BarcoProjectorUsername", APPDATA_ROOT), "admin");
	}

	public static String getBarcoProjectorPassword() {
		return RegistryHelper.getRegistryKey(String.format("%s/BarcoProjectorPassword", APPDATA_ROOT), "<password>");
	}
}
