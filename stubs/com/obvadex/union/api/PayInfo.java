package com.obvadex.union.api;

/**
 * Stand-in for the union SDK, the host that loads the plug-ins.
 * An order as the game hands it to a plug-in.
 */
public class PayInfo {
	private final String productName;
	private final String serverPayData;

	/**
	 * @param serverPayData
	 *            the game server's pay data, JSON
	 */
	public PayInfo(String productName, String serverPayData) {
		this.productName = productName;
		this.serverPayData = serverPayData;
	}

	public String getProductName() {
		return productName;
	}

	public String getServerPayData() {
		return serverPayData;
	}
}
