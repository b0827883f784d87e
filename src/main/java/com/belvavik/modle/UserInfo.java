package com.belvavik.modle;

/**
 * The logged-in shop. access_token is kept here after login; the rest comes from GetShopInfo.
 */
public class UserInfo {
	private String access_token;//登录令牌
	private String ShopId;//店铺编号
	private String ShopName;//店铺名称
	private String Photo;//头像
	private String Money;//账户余额
	private String ShareMoney;//佣金
	private boolean Certification;//是否已认证
	private String CertificationStatu;//认证状态
	private String ContractPerson;//联系人
	private String ContractPhone;//联系电话
	private String TelNumber;//座机
	private String Address;//地址
	private String MobilePhone;//手机号

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public String getShopId() {
		return ShopId;
	}

	public String getShopName() {
		return ShopName;
	}

	public String getPhoto() {
		return Photo;
	}

	public void setPhoto(String photo) {
		Photo = photo;
	}

	public String getMoney() {
		return Money;
	}

	public void setMoney(String money) {
		Money = money;
	}

	public String getShareMoney() {
		return ShareMoney;
	}

	public void setShareMoney(String shareMoney) {
		ShareMoney = shareMoney;
	}

	public boolean isCertification() {
		return Certification;
	}

	public void setCertification(boolean certification) {
		Certification = certification;
	}

	public String getCertificationStatu() {
		return CertificationStatu;
	}

	public void setCertificationStatu(String certificationStatu) {
		CertificationStatu = certificationStatu;
	}

	public String getContractPerson() {
		return ContractPerson;
	}

	public String getContractPhone() {
		return ContractPhone;
	}

	public String getTelNumber() {
		return TelNumber;
	}

	public String getAddress() {
		return Address;
	}

	public String getMobilePhone() {
		return MobilePhone;
	}
}
