/*
 * Holds one message's zan, cai and reply counts and the two me_had flags, keyed by main_msg_id.
 * hasChanged lets a caller compare fresh values with the stored ones before copying them in
 * through the setters.
 */
package com.LorvoVia.sdk.bean.discussion;

import java.io.Serializable;

public class Auto_BeanZanCaiReply implements Serializable {
	private static final long serialVersionUID = -1379695919536992021L;
	
	private int main_msg_id;
	private int zan_nums ;
	private int cai_nums ;
	private int reply_nums;
	private boolean me_had_zan;
	private boolean me_had_cai;
	
	public Auto_BeanZanCaiReply() {
		super();
		this.main_msg_id = 0;
		this.zan_nums = 0;
		this.cai_nums = 0;
		this.reply_nums = 0;
		this.me_had_zan = false;
		this.me_had_cai = false;
	}
	/**
	 * This constructor never assigns main_msg_id, so it keeps the int default 0 until
	 * setMain_msg_id is called.
	 */
	public Auto_BeanZanCaiReply(int zan_nums, int cai_nums, int reply_nums,
			boolean me_had_zan, boolean me_had_cai) {
		super();
		this.zan_nums = zan_nums;
		this.cai_nums = cai_nums;
		this.reply_nums = reply_nums;
		this.me_had_zan = me_had_zan;
		this.me_had_cai = me_had_cai;
	}
	/**
	 * Returns true when any one of the five values differs, for example stored zan_nums 3 against
	 * a passed 4. main_msg_id is not compared, so two beans for different messages with equal
	 * counts report no change.
	 */
	public boolean hasChanged(int zan_nums, int cai_nums, int reply_nums,
			boolean me_had_zan, boolean me_had_cai){
		boolean has_changed = false;
		if(this.zan_nums != zan_nums || this.cai_nums != cai_nums || this.reply_nums != reply_nums || this.me_had_zan != me_had_zan || this.me_had_cai != me_had_cai){
			has_changed = true;
		}
		return has_changed;
	}
	public int getZan_nums() {
		return zan_nums;
	}
	public void setZan_nums(int zan_nums) {
		this.zan_nums = zan_nums;
	}
	public int getCai_nums() {
		return cai_nums;
	}
	public void setCai_nums(int cai_nums) {
		this.cai_nums = cai_nums;
	}
	public int getReply_nums() {
		return reply_nums;
	}
	public void setReply_nums(int reply_nums) {
		this.reply_nums = reply_nums;
	}
	public boolean getMe_had_zan() {
		return me_had_zan;
	}
	public void setMe_had_zan(boolean me_had_zan) {
		this.me_had_zan = me_had_zan;
	}
	public boolean getMe_had_cai() {
		return me_had_cai;
	}
	public void setMe_had_cai(boolean me_had_cai) {
		this.me_had_cai = me_had_cai;
	}
	public int getMain_msg_id() {
		return main_msg_id;
	}
	public void setMain_msg_id(int main_msg_id) {
		this.main_msg_id = main_msg_id;
	}
	
}
