package com.belvavik.modle;

/**
 * One balance record. Money stays a string, as the server sends it.
 */
public class BalanceInfo {
	private String SerialNo;//流水号
	private String RecordDate;//时间
	private String ChangeMoney;//变动金额
	private String Remark;//备注

	public String getSerialNo() {
		return SerialNo;
	}

	public String getRecordDate() {
		return RecordDate;
	}

	public String getChangeMoney() {
		return ChangeMoney;
	}

	public String getRemark() {
		return Remark;
	}
}
