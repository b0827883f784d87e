/*
 * Holds one identity-verification record as eight string fields, each with a plain getter and
 * setter. Nothing is checked or converted on set, so names, ID numbers, status and times stay in
 * whatever text form the caller supplies.
 */
package com.belvavik.modle;

public class CertificationIn {
	private String certificationName;//真实姓名
	private String certificationPhone;//手机号码
	private String certificationIdenNo;//身份证号
	private String certificationImg;//身份证照片
	/**
	 * Status is a free string; no set of allowed values is enforced here, so callers must agree on
	 * the exact spellings they compare against.
	 */
	private String certificationStatu;//验证状态
	private String certificationComment;//审批意见
	/**
	 * Both times are kept as strings, so sorting or comparing them by time depends on the format
	 * the caller writes, not on this class.
	 */
	private String applyTime;//申请时间
	private String checkTime;//审核时间
	public String getCertificationName() {
		return certificationName;
	}
	public void setCertificationName(String certificationName) {
		this.certificationName = certificationName;
	}
	public String getCertificationPhone() {
		return certificationPhone;
	}
	public void setCertificationPhone(String certificationPhone) {
		this.certificationPhone = certificationPhone;
	}
	public String getCertificationIdenNo() {
		return certificationIdenNo;
	}
	public void setCertificationIdenNo(String certificationIdenNo) {
		this.certificationIdenNo = certificationIdenNo;
	}
	public String getCertificationImg() {
		return certificationImg;
	}
	public void setCertificationImg(String certificationImg) {
		this.certificationImg = certificationImg;
	}
	public String getCertificationStatu() {
		return certificationStatu;
	}
	public void setCertificationStatu(String certificationStatu) {
		this.certificationStatu = certificationStatu;
	}
	public String getCertificationComment() {
		return certificationComment;
	}
	public void setCertificationComment(String certificationComment) {
		this.certificationComment = certificationComment;
	}
	public String getApplyTime() {
		return applyTime;
	}
	public void setApplyTime(String applyTime) {
		this.applyTime = applyTime;
	}
	public String getCheckTime() {
		return checkTime;
	}
	public void setCheckTime(String checkTime) {
		this.checkTime = checkTime;
	}
	
}
