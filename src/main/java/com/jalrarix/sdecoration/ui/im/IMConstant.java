/*
 * Holds the IM identity codes the app uses and turns a code into its Chinese display label.
 */
package com.jalrarix.sdecoration.ui.im;

public class IMConstant {
	
	public static final String ZXB_V="zxb_v";//游客
	public static final String ZXB_C="zxb_c";//用户
	/**
	 * This code has no comment of its own, but getUserIdentity maps it to the supervisor label.
	 */
	public static final String ZXB_S="zxb_s";
	public static final String ZXB_B_C="zxb_b_c";//装修公司角色
	public static final String ZXB_B_D="zxb_b_d";//设计师角色
	public static final String ZXB_B_P="zxb_b_p";//项目经理
	public static final String ZXB_SUP_CS="zxb_sup_cs";//服务客服,添加客服IM身份 只客服
	public static final String ZXB_EXP_CS="zxb_exp_cs";//添加专家IM身份 只专家
	public static final String ZXB_AID_CS="zxb_aid_cs";
	
	/**
	 * 获取用户IM端身份,翻译成中文
	 * @param identity_id
	 * @return
	 */
	public static String getUserIdentity(String identity_id) {
		// An unknown or null code matches no branch and returns the empty string; calling equals
		// on the constant keeps null input from throwing.
		String identity = "";
		if (IMConstant.ZXB_V.equals(identity_id)) {
			identity = "游客";
		}
		else if (IMConstant.ZXB_C.equals(identity_id)) {
			identity = "用户";
		}
		else if (IMConstant.ZXB_B_C.equals(identity_id)) {
			identity = "装修公司";
		}
		else if (IMConstant.ZXB_B_D.equals(identity_id)) {
			identity = "设计师";
		}
		else if (IMConstant.ZXB_B_P.equals(identity_id)) {
			identity = "项目经理";
		}
		else if (IMConstant.ZXB_S.equals(identity_id)) {
			identity = "监理人员";
		}
		else if(IMConstant.ZXB_EXP_CS.equals(identity_id)){
			identity = "专家";
		}
		else if (IMConstant.ZXB_SUP_CS.equals(identity_id)) {
			identity = "监理派工客服";
		}else if (IMConstant.ZXB_AID_CS.equals(identity_id)) {
			identity = "专家";
		}
		return identity;
	}

}
