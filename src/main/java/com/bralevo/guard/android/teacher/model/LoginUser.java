/*
 * Mutable holder for a logged-in user's eight string fields. It is filled either field by field
 * through setters after the no-argument constructor, or all at once through the full constructor.
 * Getters return the stored values unchanged and nothing is validated, so any field may be null,
 * and jiFen is kept as text, not a number.
 */
package com.bralevo.guard.android.teacher.model;

public class LoginUser {
	private String yongHuId;
	private String yongHuBianHao;
	private String dianZiYouXiang;
	private String dianHua;
	private String zhenShiXingMin;
	private String niCheng;
	private String touXiangUrl;
	private String jiFen;

	/**
	 * Leaves every field null until its setter is called.
	 */
	public LoginUser() {

	}

	/**
	 * Arguments are assigned in declaration order; since all eight are Strings, swapping two at a
	 * call site still compiles and silently stores values in the wrong fields.
	 */
	public LoginUser(String yongHuId, String yongHuBianHao,
			String dianZiYouXiang, String dianHua, String zhenShiXingMin,
			String niCheng, String touXiangUrl, String jiFen) {
		this.yongHuId = yongHuId;
		this.yongHuBianHao = yongHuBianHao;
		this.dianZiYouXiang = dianZiYouXiang;
		this.dianHua = dianHua;
		this.zhenShiXingMin = zhenShiXingMin;
		this.niCheng = niCheng;
		this.touXiangUrl = touXiangUrl;
		this.jiFen = jiFen;
	}

	public String getYongHuId() {
		return yongHuId;
	}

	public void setYongHuId(String yongHuId) {
		this.yongHuId = yongHuId;
	}

	public String getYongHuBianHao() {
		return yongHuBianHao;
	}

	public void setYongHuBianHao(String yongHuBianHao) {
		this.yongHuBianHao = yongHuBianHao;
	}

	public String getDianZiYouXiang() {
		return dianZiYouXiang;
	}

	public void setDianZiYouXiang(String dianZiYouXiang) {
		this.dianZiYouXiang = dianZiYouXiang;
	}

	public String getDianHua() {
		return dianHua;
	}

	public void setDianHua(String dianHua) {
		this.dianHua = dianHua;
	}

	public String getZhenShiXingMin() {
		return zhenShiXingMin;
	}

	public void setZhenShiXingMin(String zhenShiXingMin) {
		this.zhenShiXingMin = zhenShiXingMin;
	}

	public String getNiCheng() {
		return niCheng;
	}

	public void setNiCheng(String niCheng) {
		this.niCheng = niCheng;
	}

	public String getTouXiangUrl() {
		return touXiangUrl;
	}

	public void setTouXiangUrl(String touXiangUrl) {
		this.touXiangUrl = touXiangUrl;
	}

	public String getJiFen() {
		return jiFen;
	}

	public void setJiFen(String jiFen) {
		this.jiFen = jiFen;
	}

}
