/*
 * Holds two process-wide visit thresholds, EJB and SCF, which static getters and setters read and
 * replace.
 */
package com.bravotor.framework.core.soa;

public class SoaConstant {

	public static int DEFAULT_THRESHOLD_EJB_VISIT = 1000;


	public static int DEFAULT_THRESHOLD_SCF_VISIT = 1000;

	/**
	 * These are copied from the defaults once, at class initialization, so later writes to the
	 * public DEFAULT fields do not change them.
	 */
	private static int thresholdEjbVisit = DEFAULT_THRESHOLD_EJB_VISIT;
	private static int thresholdScfVisit = DEFAULT_THRESHOLD_SCF_VISIT;


	public static int getThresholdEjbVisit() {
		return thresholdEjbVisit;
	}

	public static void setThresholdEjbVisit(int thresholdEjbVisit) {
		SoaConstant.thresholdEjbVisit = thresholdEjbVisit;
	}

	public static int getThresholdScfVisit() {
		return thresholdScfVisit;
	}

	public static void setThresholdScfVisit(int thresholdScfVisit) {
		SoaConstant.thresholdScfVisit = thresholdScfVisit;
	}
}
