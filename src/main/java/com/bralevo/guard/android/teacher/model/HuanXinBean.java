/*
 * Holds a response's code, message and list of entries, each carrying five string fields.
 */
package com.bralevo.guard.android.teacher.model;

import java.util.List;

public class HuanXinBean {
	public String code;
	public String message;
	public List<HuanXinZ> list;
	
	/**
	 * A non-static inner class, so each entry instance is bound to an enclosing HuanXinBean.
	 */
	public class HuanXinZ
	{
		public String leiXing;
		public String xingBie;
		public String yongHuId;
		public String niCheng;
		public String touXiang;
	}
}
