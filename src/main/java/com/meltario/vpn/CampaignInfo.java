package com.meltario.vpn;

/**
 * getTitle and setTitle share one field, as do getDescription and setDescription. Count, amount,
 * offset and limit are plain values.
 */
class CampaignInfo {
	private String description;
	private String title;
	private int count;
	private int amount;
	private int offset;
	private int limit;

	public String getTitle() {
		return description;
	}

	public void setDescription(String description) {
		this.title = description;
	}

	public void setTitle(String title) {
		this.description = title;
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
		return title;
	}
}
