/*
 * Maps UDP and TCP to their IP protocol numbers, 17 and 6.
 */
package com.meltario.vpn;

enum Protocol {
	UDP(17), TCP(6);

	private int number;

	Protocol(final int protocolNumber) {
		this.number = protocolNumber;
	}

	public int getNumber() {
		return number;
	}
}
