/*
 * Lets the player pick SMS, Alipay or the third method shown by the weichat button in a
 * full-screen dialog, and remembers the pick through savedata. onCreate hides buttons according to
 * the availability flags, then loads the saved type and checks its button. From then on, the
 * radio-group listener keeps defaultPayType in step with the checked button. Buy saves the type,
 * runs the matching onBuy_ hook and closes the dialog; cancel reports to UnityPlayerNativeActivity
 * and closes it.
 */
package com.jallatro.tinytroopers2.qihu;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

public class JallatroPay_select extends Dialog 
{
    /**
     * These codes are stored in preferences as ints, so renumbering them changes what an already
     * saved choice means.
     */
    final private int PayType_SMS = 0;
    final private int PayType_ALI = 1;
    final private int PayType_WEI = 2;
    final private int PayType_Count = 3;
    private int defaultPayType = PayType_SMS;
    
    private String pay_tips = "";
    private RadioButton btn_alipay = null;
    private RadioButton btn_message = null;
    private RadioButton btn_SMS = null;
    
	private boolean hasAlipay = true;
	private boolean hasMessage = true;
	private boolean hasSMS = true;
	private int count = 0;
	
    /**
     * onCreate reads these flags only once to set button visibility, so set them before the dialog
     * is first shown.
     */
    public void setPayType(boolean alipay, boolean message, boolean sms)
    {
    	hasAlipay = alipay;
    	hasMessage = message;
    	hasSMS = sms;
    }
    
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
       	setContentView(R.layout.pay_choose_list_yj);       	
		int HideCount = 0;
       	
       	btn_SMS = (RadioButton)findViewById(R.id.pay_btn_sms);
       	// A button shows only if its own method and at least one other are available; with only
       	// SMS enabled, all three buttons hide.
       	if(hasSMS == false || (hasAlipay == false && hasMessage == false))
       	{
       		btn_SMS.setVisibility(View.GONE);
       		HideCount ++;
       	}
       	
       	btn_alipay = (RadioButton)findViewById(R.id.pay_btn_alipay);
       	if(hasAlipay == false || (hasSMS == false && hasMessage == false))
       	{
       		btn_alipay.setVisibility(View.GONE);
       		HideCount ++;
       	}
       	       	
       	btn_message = (RadioButton)findViewById(R.id.pay_btn_weichat);
       	if(hasMessage == false || (hasSMS == false && hasAlipay == false))
       	{       		
       		btn_message.setVisibility(View.GONE);
       		HideCount ++;
       	}
       		
       	// All three hidden means at most one method is available, so the prompt hides too.
       	if(HideCount == 3)
       	{
       		findViewById(R.id.pay_select_tips).setVisibility(View.GONE);
       	}
      		
       	// 设置购买按钮
       	Button buy = (Button)findViewById(R.id.pay_btn_buy);
       	buy.setOnClickListener(new Button.OnClickListener(){
       		public void onClick(View v)
       		{
       			onBuy();
       		}
       	});
       	
       	// 设置取消按钮
       	Button cancel = (Button)findViewById(R.id.pay_btn_cancel);
       	cancel.setOnClickListener(new Button.OnClickListener(){
       		public void onClick(View v)
       		{
       			onCancel();       			
       		}
       	});       	
       	       	
       	// 设置选择事件
       	RadioGroup group = (RadioGroup)findViewById(R.id.pay_radiogroup);
       	// Registered before selectDefault, so the programmatic check below also flows through
       	// onSelect.
       	group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){       	
       		public void onCheckedChanged(RadioGroup group, int checkedId)
       		{
       			onSelect(group.getCheckedRadioButtonId());
       		}
       	});
       	
       	loadDefaultPayType();
       	selectDefault();
       	setTips(pay_tips);
    }
    
	protected JallatroPay_select(Context context)
	{
		super(context, R.style.FullScreenDialog);	
		hasAlipay = true;
		hasMessage = true;
		hasSMS = true;
	}
	
	/**
	 * Parameters come in the order sms, alipay, message, while setPayType takes alipay, message,
	 * sms; the call reorders them.
	 */
	protected JallatroPay_select(Context context, boolean sms, boolean alipay,boolean message)
	{
		super(context, R.style.FullScreenDialog);
		setPayType(alipay, message, sms);		
	}
    
    /**
     * Maps a checked button id to its type code; any other id, such as -1 when nothing is checked,
     * re-checks the default.
     */
    protected void onSelect(int selectID)
    {
		if(selectID == R.id.pay_btn_sms)
		{
			defaultPayType = PayType_SMS;
		}
		else if(selectID == R.id.pay_btn_alipay)
		{
			defaultPayType = PayType_ALI;
		}
		else if(selectID == R.id.pay_btn_weichat)
		{
			defaultPayType = PayType_WEI;
		}
		else
		{
			selectDefault();
		}
    }
    
    /**
     * If the method for defaultPayType is unavailable, advances the code modulo PayType_Count,
     * saves it and retries; e.g. SMS off and Alipay on moves 0 to 1 and checks Alipay. Call only
     * after onCreate, since it looks up views.
     */
    public void selectDefault()
    {
    	if(defaultPayType == PayType_SMS && hasSMS)
    	{
			RadioButton btn = (RadioButton)findViewById(R.id.pay_btn_sms);
			btn.setChecked(true);	
			count = 0;
    	}
    	else if(defaultPayType == PayType_ALI && hasAlipay)
    	{
			RadioButton btn = (RadioButton)findViewById(R.id.pay_btn_alipay);
			btn.setChecked(true);
			count = 0;
    	}
    	else if(defaultPayType == PayType_WEI && hasMessage)
    	{
			RadioButton btn = (RadioButton)findViewById(R.id.pay_btn_weichat);
			btn.setChecked(true);
			count = 0;
    	}
    	else
    	{
    		if(count > PayType_Count)
    			return; //全是false
    		
    		defaultPayType = (defaultPayType + 1)%PayType_Count;
    		saveDefaultPayType();
    		selectDefault();    		
    		count++;
    		return;
    	}

	}
    
    /**
     * A code outside 0 to 2 does nothing; closeDlg saves the code again after the hook runs.
     */
    private void onBuy()
    {
    	if(defaultPayType == PayType_SMS)
    	{
    		saveDefaultPayType();
    		onBuy_SMS();    			
    		closeDlg();
    	}
    	else if(defaultPayType == PayType_ALI)
    	{
    		saveDefaultPayType();
    		onBuy_Alipay();
    		closeDlg();
    	}
    	else if(defaultPayType == PayType_WEI)
    	{
    		saveDefaultPayType();
    		onBuy_WeiChat();
    		closeDlg();
    	}
    	
    }

	/**
	 * Empty hooks for subclasses; each runs before the dialog closes.
	 */
	protected void onBuy_SMS()
	{
	}
	
    protected void onBuy_Alipay()
	{
	}
	
    protected void onBuy_WeiChat()
	{
	}
	
	/**
	 * Empty, so dismiss() on this dialog leaves it open; onCancel and closeDlg close it through
	 * super.dismiss.
	 */
	public void dismiss()
	{
	}
	
	private void onCancel()
    {
        UnityPlayerNativeActivity.onPayCancel(); 
		super.dismiss();
		System.gc();
    }
    
	public void closeDlg()
	{
		super.dismiss();
		saveDefaultPayType();
		System.gc();
	}
	
	private void saveDefaultPayType()
	{
		savedata.getInstance().setValue(savedata.default_PayType, defaultPayType);
	}

	private void loadDefaultPayType()
	{
		defaultPayType = savedata.getInstance().getValue(savedata.default_PayType, 0);
	}
    
	/**
	 * The view may not exist yet; pay_tips keeps the text for onCreate to apply.
	 */
	public void setTips(String tips)
	{
		pay_tips = tips;
		TextView _tips = (TextView)findViewById(R.id.pay_tips);
		if(_tips != null)
			_tips.setText(pay_tips); 
	}
}
