/*
 * Holds a campaign's title and description beside four int fields, read and written only through
 * getters and setters; nothing is validated, so each int reads 0 and each string null until its
 * setter runs.
 */
package com.meltario.vpn;

/**
 * Count, amount, offset and limit are plain values.
 */
class CampaignInfo {
	private String title;
	private String description;
	private int count;
	private int amount;
	private int offset;
	private int limit;

	public String getTitle() {
		return title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getCount() {
		return count;
	}

	public int getOffset() {
		return offset;
	}

	public void setAmount(int Amount) {
		this.amount = Amount;
	}

	public int getAmount() {
		return amount;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public int getLimit() {
		return limit;
	}

	public String getDescription() {
		return description;
	}
}
