package com.obvadex.union.api;

/**
 * Stand-in for the union SDK, the host that loads the plug-ins.
 * The game's callback for a confirmed exit.
 */
public interface OnExitListener {

	void onSdkExit();
}
