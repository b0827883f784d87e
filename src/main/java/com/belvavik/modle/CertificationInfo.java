package com.belvavik.modle;

/**
 * Reply of the certification lookup: source is the shop's certification request, or null when
 * there is none.
 */
public class CertificationInfo {
	private CertificationIn source;

	public CertificationIn getSource() {
		return source;
	}
}
