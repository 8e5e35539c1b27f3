/*
 * Holds one order granted to the user as four strings, filled from the props fetch and handed to
 * the game's grant listener; each field is null until set.
 */
package com.seldato.game.cn.offline.helper;

/**
 * <br/>类描述:赠送道具的订单信息
 */
public class FGOrderInfo {

	private String amount;
	/**
	 * In the tests this carries the server's order number, such as F1, while orderId carries the
	 * game's own, such as CP-1.
	 */
	private String forderno;
	private String orderId;
	private String extData;

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getForderno() {
		return forderno;
	}

	public void setForderno(String forderno) {
		this.forderno = forderno;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getExtData() {
		return extData;
	}

	public void setExtData(String extData) {
		this.extData = extData;
	}
}
