/*
 * Tracks the current operating mode as NONE, FREEWAY or DATAFLEX. The mode is set from a string
 * and queried through isFreeway and isDataflex, and a shared instance is available through
 * getInstance.
 */
package com.meltario.vpn;

public class ModeController {

	private final Mode[] modes;
	private static final ModeController instance = new ModeController();
	private Mode mode;
	
	public enum Mode {
		NONE, FREEWAY, DATAFLEX
	}
	
	public ModeController() {
		mode = Mode.NONE;
		modes = Mode.values();
	}
	
	public static ModeController getInstance() {
		return instance;
	}
	
	public void setMode(final String mode) {
		this.mode = parseMode(mode);
	}
	
	public boolean isFreeway() {
		return mode == Mode.FREEWAY;
	}
	
	/**
	 * Matching ignores case; null or any other string gives NONE, so "Freeway" selects FREEWAY and
	 * "x" clears the mode.
	 */
	public Mode parseMode(final String modeName) {
		Mode retMode = Mode.NONE;
		
		if (Mode.DATAFLEX.name().equalsIgnoreCase(modeName)) {
			retMode = Mode.DATAFLEX;
		} else if (Mode.FREEWAY.name().equalsIgnoreCase(modeName)) {
			retMode = Mode.FREEWAY;
		}
		return retMode;
	}

	public boolean isDataflex() {
		return mode == Mode.DATAFLEX;
	}
}
