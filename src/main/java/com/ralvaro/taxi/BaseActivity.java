/*
 * Provides the common base for the app's screens: onCreate pulls the application, terminal and
 * trade service from the application object, and every other method relies on them being set.
 * Managed dialogs are chosen by the ids 2001 to 2005, with title and message staged in fields
 * first because showDialog carries only the id. The class also serves as the trade listener: it
 * logs callbacks, records the sign-in outcome in the application and sends a what code with text
 * to the currently bound uiHandler. MAC helpers hash selected transaction fields and pass the
 * digest to the trade service. terminal, currentMode and sessionLocked are static and therefore
 * shared by every open activity.
 */
package com.ralvaro.taxi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.galvevik.wallet.listener.TradeListener;
import com.galvevik.manage.MPosManage;
import com.galvevik.model.Reader;
import com.galvevik.model.TradeResult;
import com.galvevik.model.TradeType;
import com.ralvaro.taxi.data.MerchantInfo;
import com.ralvaro.taxi.data.Transaction;
import com.ralvaro.taxi.data.TransactionType;
import com.ralvaro.taxi.protocol.SignInProtocol;
import com.ralvaro.taxi.upgrade.UpdateManager;
import com.ralvaro.taxi.utils.DialogBuilder;
import com.ralvaro.taxi.utils.Logger;
import com.ralvaro.taxi.utils.Md5Util;
import com.ralvaro.taxi.utils.ProgressDialogBuilder;
import com.ralvaro.taxi.utils.RewardDialogBuilder;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends Activity  implements TradeListener {

	static final String TAG = BaseActivity.class.getSimpleName();
	protected TextView titleText;
	protected ImageButton leftButton;
	
	/**
	 * Overwritten from the application in each onCreate, so all activities read the same terminal
	 * object.
	 */
	public static MerchantInfo terminal=null;
	/**
	 * Target of sendMessage; while it is null, sign-in results are dropped.
	 */
	protected Handler uiHandler;
	private String dialogTitle;
	private String dialogMessage;
	private Toast toast;
	public JxtApplication app;
	protected String devName="MPOS";
	/**
	 * Only showMessageDialog changes it, and only to true for id 2003; nothing in this class sets
	 * it back to false.
	 */
	private Boolean cancelable=false;

	public MPosManage tradeService=null;
	protected SignInProtocol signInProtocol=null;
	protected UpdateManager upgrader=null;
	public static TransactionType currentMode;
	/**
	 * Built with this activity; startLogin binds it as uiHandler and hands it to SignInProtocol.
	 */
	Handler messageHandler=new MessageHandler(this);
	
	/**
	 * Read by createConfirmDialog to make the progress dialog uncancellable; each onCreate resets
	 * it to false.
	 */
	public static boolean sessionLocked=false;
	
	/**
	 * app must be fetched first because terminal and tradeService are read from it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		devName=this.getString(R.string.dev_name);
		
		app= (JxtApplication) this.getApplication();
		terminal=app.getTerminal();
		tradeService=app.getTradeService();
		
		
		upgrader=new UpdateManager(this);
		sessionLocked=false;
	}
	
	/**
	 * Reuses a single Toast, so rapid calls replace the text on screen instead of queuing new
	 * toasts.
	 */
	protected void showToast(CharSequence text){
		if(toast==null){
			toast=Toast.makeText(this, text, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
		}else{
			toast.setText(text);
		}
		toast.show();
	}
	
	/**
	 * Title and message go into fields that onCreateDialog reads; for example, (2001, null, null)
	 * yields title "提示" and message "请稍后...". Android builds a managed dialog only once per id
	 * until it is removed, so new text appears only on a dialog not yet created.
	 */
	public void showMessageDialog(int dialogId,String title,String message){
		
		if(title==null){
			title="提示";
		}
		if(dialogId==2001&&message==null){
			message="请稍后...";		
		}
		if(dialogId==2003)
			cancelable=true;
		dialogTitle=title;
		dialogMessage=message;
		this.showDialog(dialogId);
	}
	
	/**
	 * Speaks msg through the application's voice player; nothing is written to a log.
	 */
	public void logToDevice(String msg){
		JxtApplication.voicePlayer.speak(msg);
	}
	
	// 2001: progress, 2002/2003: choice, 2004: settings, 2005: warning
	@Override
	protected Dialog onCreateDialog(int id) {
		// Unknown ids, for example 2000, return null.
		Dialog dlg = null;

		switch (id) {

		case 2001:
			dlg = createConfirmDialog(dialogTitle,dialogMessage);
			break;

		case 2002:
		case 2003:
			dlg = createChoiceDialog(dialogTitle,dialogMessage,cancelable);
			break;

		case 2005:
			dlg = createWarningDialog(dialogTitle,dialogMessage,false);
			break;
			
		case 2004:
			dlg = createSettingDialog(dialogTitle,dialogMessage);
			break;
		default:
			break;

		}
		return dlg;
	}
	
	/**
	 * Lets worker-thread callbacks show a dialog by running the request on the UI thread.
	 */
	public void postMessageDialog(int dialogId, String title, String message) {
		this.runOnUiThread(new PostMessageRunnable(this, dialogId, title, message));
	}
	
	protected void postDialogOnUi(int dialogId) {
		this.runOnUiThread(new PostDialogRunnable(this, dialogId));
	}
	
	/**
	 * setCancelable is called twice and the last call wins: when locked, back cannot cancel the
	 * dialog; otherwise it can, and DialogCancelListener handles it.
	 */
	private Dialog createConfirmDialog(String title,String message) {
        ProgressDialogBuilder builder=new ProgressDialogBuilder(this);
        if(sessionLocked){
           builder.setTitle(title).setMessage(message)
		     .setCancelable(false)
		     .setOnCancelListener(new SessionCancelListener(this))
		     .setCancelable(false);
        }else{
          builder.setTitle(title).setMessage(message)
		     .setCancelable(false)
		     .setOnCancelListener(new DialogCancelListener(this))
		     .setCancelable(true);
        }
		return builder.create();
	}
	
	/**
	 * The dialog itself is always cancelable; the cancelable argument only reaches
	 * ChoiceOkListener.
	 */
	private Dialog createChoiceDialog(String title,String message,Boolean cancelable) {
		DialogBuilder builder = new DialogBuilder(this);
		builder.setTitle(title).setMessage(message).setCancelable(true)
				.setOnCancelListener(new ChoiceCancelListener(this))
				.setPositiveButton(R.string.ensure,new ChoiceOkListener(this,cancelable));

		return builder.create();
	}
	
	/**
	 * onCreateDialog always passes false here.
	 */
	private Dialog createWarningDialog(String title,String message,Boolean cancelable) {
		RewardDialogBuilder builder = new RewardDialogBuilder(this);
		builder.setTitle(title).setMessage(message).setCancelable(true)
				.setOnCancelListener(new WarningCancelListener(this))
				.setPositiveButton(R.string.ensure,new WarningOkListener(this,cancelable));

		return builder.create();
	}
	
	private Dialog createSettingDialog(String title,String message) {
		DialogBuilder builder = new DialogBuilder(this);
		builder.setTitle(title).setMessage(message).
				setNegativeButton(R.string.cancel, new SettingCancelListener(this)).
				setPositiveButton(R.string.setting, new SettingOkListener(this)).setCancelable(true).
				setOnCancelListener(new SettingDismissListener(this));
		return builder.create();
	}
	
	protected void onProgressCancelled() {
		Logger.logInfo(TAG, "CustomProgressBarDialogCancelled");
	}
	
	/**
	 * Closing 2003 also finishes the activity; ids other than 2002 to 2005, including 2001, do
	 * nothing.
	 */
	protected void removeDialogById(int id) {
		if (id == 2002) {
			this.removeDialog(id);
		} else if (id==2003) {
			this.removeDialog(id);
			this.finish();
		}else if (id==2004) {
			this.removeDialog(2004);
		}else if(id==2005){
			this.removeDialog(2005);
		}
	}
	
	/**
	 * Builds an unmanaged AlertDialog each call; okId is handed to ConfirmClickListener for the
	 * positive button.
	 */
	protected void showConfirmDialog(String dialogTitle,String dialogMessage,
			int okId) {
		AlertDialog.Builder orderBuilder = new AlertDialog.Builder(this); 	
	    orderBuilder.setTitle(dialogTitle); 	
	    orderBuilder.setMessage(dialogMessage); 	
	    orderBuilder.setPositiveButton("确定",
	    		new ConfirmClickListener(this,okId)); 	
	    orderBuilder.setNegativeButton("取消", 	
	    		new CancelClickListener(this)); 		
	    orderBuilder.create().show(); 
	}

	
	protected void onDialogDismissed(int dialogId) {
	}
	
	/**
	 * tr and its transaction type must be non-null, or the first line throws.
	 */
	protected void logTradeResult(String tag, TradeResult tr) {

		Logger.logInfo(tag, "[交易类型] " + tr.getTransType().getName());
		Logger.logInfo(tag, "[交易描述] " + tr.getTradeDesc());
		Logger.logInfo(tag, "[交易状态] " + tr.getErrDesc());
		Logger.logInfo(tag, "[卡号] " + tr.getPan());
		Logger.logInfo(tag, "[输入模式] " + tr.getInputMode());
		Logger.logInfo(tag, "[卡片类型] " + tr.getCardType());
		Logger.logInfo(tag, "[商户号] " + tr.getMchtId());
		Logger.logInfo(tag, "[终端号] " + tr.getTermId());
		Logger.logInfo(tag, "[流水号] " + tr.getTraceId());
		Logger.logInfo(tag, "[交易金额] " + tr.getTransAmt());
		Logger.logInfo(tag, "[交易日期] " + tr.getTransDate());
		Logger.logInfo(tag, "[交易时间] " + tr.getTransTime());
	}
	
	@Override
	public void onStatus(boolean available, String msg) {
		if (available){
			Logger.logInfo(TAG, "连接成功："+msg);
			terminal.setDeviceId(""+msg);
			app.saveTerminal(terminal);
		}else{
			Logger.logInfo(TAG, "连接失败："+msg);
		}
	}
	
	
	@Override
	public void onData(Object data) {
		List<Reader> rds=(List<Reader>) data;
		for(int i=0;i<rds.size();i++){
			Logger.logInfo(TAG, "搜到结果:"+((Reader)rds.get(i)).name+"["+((Reader)rds.get(i)).address+"]");
		}

	}

	@Override
	public void onFinished(boolean success, String msg) {
		Logger.logInfo(TAG, msg);
		if (success){				
			if(app.isTerminalSaved()){
				Logger.logInfo(TAG, "签到成功!");
				app.setSignedIn(true);
				app.clearSession();
				sendMessage(0, "签到成功!");
			}else{
				Logger.logInfo(TAG, "签到失败,"+msg);
				app.setSignedIn(false);
				sendMessage(-1, "签到失败,请重启POS机后重试!");				
			}
		}else{
			app.setSignedIn(false);
			sendMessage(-1, "签到失败,"+msg);
			Logger.logInfo(TAG, "签到失败,"+msg);
		}
	}

	@Override
	public void onMessage(String msg) {
		Logger.logInfo(TAG, msg);	
	}

	@Override
	public void onTradeResult(TradeResult tradeResult) {
	}

	/**
	 * Hands the error to the trade service, then shows dialog 2002 through the UI thread, so it
	 * can be called from a callback thread.
	 */
	public void onTradeError(TradeType trade, String errcode, String errdesc) {
		Logger.logInfo(TAG, errdesc);
		tradeService.handleTradeResult(trade,errcode,errdesc);
		postMessageDialog(2002, "交易失败", errdesc);		
	}

	@Override
	public void onTradeComplete(TradeResult ts) {
		Logger.logInfo(TAG, "onTradeComplete:"+ts.getErrDesc());
	}
	
	protected void postMessageOnUi(String title, String message) {
		this.runOnUiThread(new PostMessageOnUiRunnable(this, title, message));
	}
	
	protected void postTradeOnUi(TradeType trade,String errdesc) {
		this.runOnUiThread(new PostTradeRunnable(this, errdesc));
	}
	
	/**
	 * Concatenates amount, settle type, trace number, input mode, account, pin key and pin, hashes
	 * that with MD5 and asks the trade service for a MAC; the first 8 characters are returned
	 * upper-cased. Any exception, including a MAC shorter than 8 characters, yields null.
	 */
	public String calcMacFull(Transaction bill) {
		try {
			String mkeySrc=""+bill.getAmount()+bill.getSettleType()+bill.getTraceNo()+bill.getInputMode()+bill.getAcctNo()+bill.getPinKey()+bill.getPin();
			String mac=tradeService.calculateMac(Md5Util.md5(mkeySrc));
			Logger.logInfo(TAG, "mac:"+mac);
			return mac.substring(0, 8).toUpperCase();
		} catch (Exception e) {}
		return null;
	}
	
	/**
	 * Same as calcMacFull without the settle type.
	 */
	protected String calcMacShort(Transaction bill) {
		try {
			String mkeySrc=""+bill.getAmount()+bill.getTraceNo()+bill.getInputMode()+bill.getAcctNo()+bill.getPinKey()+bill.getPin();
			String mac=tradeService.calculateMac(Md5Util.md5(mkeySrc));
			Logger.logInfo(TAG, "mac:"+mac);
			return mac.substring(0, 8).toUpperCase();
		} catch (Exception e) {}
		return null;
	}
	
	/**
	 * Omits both settle type and pin; calcMacBasic builds the identical string.
	 */
	protected String calcMacMid(Transaction bill) {
		try {
			String mkeySrc=""+bill.getAmount()+bill.getTraceNo()+bill.getInputMode()+bill.getAcctNo()+bill.getPinKey();
			String mac=tradeService.calculateMac(Md5Util.md5(mkeySrc));
			Logger.logInfo(TAG, "mac:"+mac);
			return mac.substring(0, 8).toUpperCase();
		} catch (Exception e) {}
		return null;
	}
	
	protected String calcMacBasic(Transaction bill) {
		try {
			String mkeySrc=""+bill.getAmount()+bill.getTraceNo()+bill.getInputMode()+bill.getAcctNo()+bill.getPinKey();
			String mac=tradeService.calculateMac(Md5Util.md5(mkeySrc));
			Logger.logInfo(TAG, "mac:"+mac);
			return mac.substring(0, 8).toUpperCase();
		} catch (Exception e) {}
		return null;
	}
	
	/**
	 * Also loads keys from the terminal's extra info, so terminal must already be set.
	 */
	protected void bindHandler(Handler handler){
		uiHandler=handler;
		tradeService.loadKeys(terminal.getExtraInfo());
	}
	
	/**
	 * If no handler is bound, the message is silently dropped.
	 */
	private void sendMessage(int what,Object message){
		Message msg=new Message();
		msg.what=what;
		msg.obj=message;
		if(uiHandler!=null)
		uiHandler.sendMessage(msg);
	}
	
	/**
	 * uiHandler is pointed at messageHandler before submitting, so onFinished results reach it;
	 * the progress dialog is shown after submission starts.
	 */
	protected void startLogin(){
		currentMode=TransactionType.LOGIN;
		signInProtocol=new SignInProtocol(this);
		uiHandler=messageHandler;
		signInProtocol.submit(terminal, messageHandler,0);
		showMessageDialog(2001,null,"签到中,请稍后...");
	}

	protected void onSignFailed(boolean success, String msg){
		
	}
	
	// Returns the records only when at least one has flag "1"; otherwise resets the device store and returns null
	protected List loadTransactions(int cnt) {
		List result=new ArrayList();
		boolean hasMore=false;
		// Records are read from index 1 through cnt inclusive; with cnt 0 or less the loop is
		// skipped, the device is reset and null is returned.
		int i=1;
		try {
			for(i=1;i<=cnt;i++){ 
					Transaction bill=(Transaction) tradeService.getData(i,Transaction.class);
					// Each record's position is stored as its retry count, for example the third
					// read gets 3.
					bill.setRetryCount(i);
					result.add(bill);
					Logger.logInfo(TAG, "getFlag:"+bill.getFlag()+"卡号:"+bill.getPan());
					// Example: flags "0","1","0" return all three records; all "0" resets the
					// device. A null flag throws and is caught, returning null without a reset.
					if(bill.getFlag().equals("1"))
						hasMore=true;
			}
			if(hasMore)
				return result;
			tradeService.resetDevice();
		} catch (Exception e) {
			
		}
		return null;
	}

	/**
	 * Shows the progress dialog, then runs QueryRunnable on a new thread; results reach the
	 * handler bound here.
	 */
	protected void startQuery(final int cnt,Handler handler) {
		this.uiHandler=handler;
		postMessageDialog(2001,null, "查询中,请稍后...");
		Thread queryThread = new Thread(new QueryRunnable(this,cnt));
	
		queryThread.start();
	}
}
