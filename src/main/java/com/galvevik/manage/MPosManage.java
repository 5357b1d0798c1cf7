/*
 * Keeps one shared device manager, created lazily and dropped on disconnect, and adds key loading,
 * card prompts, trades and trade-result display to the base device calls. beginTrade checks the
 * lock, the connection and the card mode. It then builds a TradeAction with amount and screen
 * prompt, records the trade as the current trade and runs the action on a new thread. confirmTrade
 * starts a follow-up TradeAction for a second step. Results enter through processResult or
 * handleTradeResult, which show the outcome on the device and clear stored reversals whose trade
 * type matches. Successful reversal uploads replay the recorded current trade through
 * resendReversal.
 */
package com.galvevik.manage;

import android.content.Context;

import com.galvevik.action.LoadKeyAction;
import com.galvevik.action.SwipeCardAction;
import com.galvevik.action.TradeAction;
import com.galvevik.wallet.listener.TradeListener;
import com.galvevik.model.CurrentTrade;
import com.galvevik.model.ReversalInfo;
import com.galvevik.model.TradeResult;
import com.galvevik.model.TradeType;
import com.galvevik.util.Helpers;
import com.galvevik.util.Logger;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.pin.MacAlgorithm;

import java.math.BigDecimal;

/**
 * MPOS 设备管理类（单例）：
 * 用于连接设备管理、交易管理、基本管理等
 */
public class MPosManage extends BaseManage {
	
	/**
	 * Public and mutable: handleTradeResult shows messages through it, and disconnect sets it back
	 * to null so that the next getInstance builds a new manager.
	 */
	public static MPosManage instance = null;
	
	private MPosManage(Context context) {
		// The listener passed up must be an inherited static field, since instance fields cannot
		// be read before the super call; registerListener replaces it later.
		super(context, listener);	
		// A new manager starts disconnected and clears any leftover process lock, so lock-guarded
		// calls such as beginTrade and loadKeys work again.
		connected = false;
		//如果程序进程被锁住，则解锁进程
		if (Helpers.isProcessLocked(context)) {
			Helpers.unlockProcessing(context);
		}
	}
	
	/**
	 * 获取MPOS设备对象
	 * @param context
	 * @return
	 */
	public static MPosManage getInstance(Context context) {
		// Created on the first call only; later calls return the same object whatever context they
		// pass, until disconnect clears it.
		if (instance == null) {
			instance = new MPosManage(context);
		}
		return instance;
	}
	
	/**
	 * 装载工作密钥
	 * @param keyData
	 */
	public void loadKeys(final String keyData) {
		// Returns silently while the process is locked; key loading runs on its own thread.
		if (Helpers.isProcessLocked(context)) return;
		new Thread(new LoadKeyAction(context, keyData, listener)).start();
	}
	
	/**
	 * 提示刷卡
	 * @param prompt		提示信息
	 * @param timeout		设置超时时间
	 */
	public void showPrompt(String prompt, int timeout) {
		// A missing listener raises a checked Exception that sneakyThrow rethrows unchecked to the
		// caller.
		try {
			// 监听器为空时，不能使用
            if (listener == null) 
            	throw new Exception("未设置监听器!");
            SwipeCardAction swipeCardAction = new SwipeCardAction(context, prompt, listener);
            // 设置超时时长
            swipeCardAction.setTimeout(timeout);
            // 开启线程执行
            new Thread(swipeCardAction).start();
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}
	
	/**
	 * 发起交易
	 * @param patterns		刷卡模式
	 * @param amount		交易金额
	 * @param timeout		交易时间
	 * @param encryption	是否加密 (true:加密流程，false:非加密流程)
	 */
	public void startTrade(short patterns, String amount, int timeout, boolean encryption) {
		//是否包含金额，来区分消费与查询
		if (amount != null) { //消费
			tradeType = TradeType.SALE;
		} else { //查询
			tradeType = TradeType.BALANCE;
		}
		// Prompt and card data are null, so beginTrade builds the screen prompt itself; any
		// non-null amount, even an empty one, selects SALE.
		beginTrade(tradeType, patterns, null, amount, null, timeout, encryption);
	}
	
	/**
	 * 交易
	 * @param tradeType 	交易类型
	 * @param patterns		刷卡模式（2:拍卡，4:IC卡，6:IC卡或拍卡，8:刷卡，12:IC卡或刷卡，14:刷卡、插卡或拍卡）
	 * @param prompt 		提示信息
	 * @param amount		交易金额
	 * @param cardData		卡信息
	 * @param timeout		交易超时时间
	 * @param encryption	是否加密 (true:加密流程，false:非加密流程)
	 */
	public void beginTrade(TradeType tradeType, short patterns, String prompt, String amount, String cardData, int timeout, boolean encryption) {
		// Collects the screen text: the type line from the first switch, then the card instruction
		// appended by the second.
		String info = "";
		if (Helpers.isProcessLocked(context)) return;	//是否已锁定，是则直接返回
		this.cardBalance = "";
		// processResult later reads the amount to tell a sale from a query.
		this.tradeAmount = amount;
		// pendingData is what resendReversal later passes back as card data.
		this.pendingData = cardData;
		//判断是否已连接POS
		if (!localDataDao.isConnected()){	
        	// When not connected, the failure goes to the listener as state -1, and no action is
        	// started and no current trade is recorded.
        	TradeResult result = new TradeResult();
        	result.setState((short) -1);
			result.setErrDesc("POS未连接！");
			result.setTransType(tradeType);
			listener.onTradeResult(result);
			return;
		}
		//设置交易监听器，设置超时等属性
        TradeAction action = new TradeAction(context, listener);
		action.setTimeout(timeout);
		action.setEncryptFlag(encryption);
		action.setTradeType(tradeType);
        // EP_QUERY and types without a case leave the action amount unset, while BALANCE sets it
        // to null explicitly.
        switch (tradeType) {
            case BALANCE:	//余额查询
            	info = "      余额查询";
            	action.setAmount(null);
                break;
            case LOAD:	//圈存
            	info = "        圈存\n金额:"+amount+"元";
            	action.setAmount(new BigDecimal(amount));
            	break;
            case PAY:
                info = "";
                action.setAmount(new BigDecimal(amount));
                break;
            case EP_QUERY:	//电子钱包查询交易记录
                info = "      交易查询";
                break;
            case SALE:	//消费，预授权
            case AUTH:
            	info = "消费:"+amount+"元";
                action.setAmount(new BigDecimal(amount));
                break;
        }

		Logger.debug("MPOS", "[MPosManage]:startTrade"+info);
		//设置NFC、磁条卡、IC卡组合启用模式
		switch (patterns) {
			// Mode values are sums of single modes: 2 contactless, 4 IC, 8 magnetic stripe. So 6
			// is 2+4, 12 is 4+8 and 14 is all three. For example, SALE with amount 10.00, mode 8
			// and no prompt shows 消费:10.00元\n  请刷卡... on the device.
			case 2:
            	listener.onMessage("等待客户拍卡...");
            	info = info+"\n  请将卡贴近感应区...";
                action.setCardPrompt(prompt == null ? info : prompt);
        		action.setModuleTypes(new ModuleType[] { ModuleType.COMMON_NCCARD });
        		break;
			case 8:
            	listener.onMessage("等待客户刷卡...");
            	info = info+"\n  请刷卡...";
                action.setCardPrompt(prompt == null ? info : prompt);
				action.setModuleTypes(new ModuleType[] { ModuleType.COMMON_SWIPER });
				break;
			case 4:
                listener.onMessage("等待客户插入IC卡...");
                info = info+"\n  请插入IC卡...";
                action.setCardPrompt(prompt == null ? info : prompt);
				action.setModuleTypes(new ModuleType[] { ModuleType.COMMON_ICCARD });
				break;
			case 12:
                listener.onMessage("等待客户插入IC卡或刷卡...");
                info = info+"\n请插入IC卡或刷卡...";
                action.setCardPrompt(prompt == null ? info : prompt);
                action.setModuleTypes(new ModuleType[] { ModuleType.COMMON_SWIPER, ModuleType.COMMON_ICCARD });
				break;
			case 6:
                listener.onMessage("等待客户插入IC卡或拍卡...");
                info = info+"\n  请插入IC卡或拍卡...";
                action.setCardPrompt(prompt == null ? info : prompt);
                action.setModuleTypes(new ModuleType[] { ModuleType.COMMON_NCCARD, ModuleType.COMMON_ICCARD });
				break;
			case 14:
                listener.onMessage(info+"\n等待客户刷卡、插卡或拍卡...");
                info = info+"\n请刷卡、插卡或拍卡...";
                action.setCardPrompt(prompt == null ? info : prompt);
                action.setModuleTypes(new ModuleType[] { ModuleType.COMMON_SWIPER, ModuleType.COMMON_ICCARD, ModuleType.COMMON_NCCARD });
				break;
			default:
            	// An unknown mode is reported as state -1 and returns before setCurrentTrade, so
            	// the previously recorded current trade stays.
            	TradeResult result = new TradeResult();
            	result.setState((short) -1);
            	result.setErrDesc("未知刷卡模式！"+patterns);
            	result.setTransType(tradeType);
            	listener.onTradeResult(result);
				return;
		}
		//记录当前交易信息
		CurrentTrade currentTrade = new CurrentTrade();
		currentTrade.setTradeType(tradeType);
		currentTrade.setModuleTypes(patterns);
		currentTrade.setTransAmount(amount);
		currentTrade.setTimeout(timeout);
		currentTrade.setEncryptFlag(encryption);
		setCurrentTrade(currentTrade);
		//开启交易线程
        new Thread(action).start();
	}

	/**
	 * 确认交易
	 * @param tradeType 交易类型
	 * @param data		交易数据
	 */
    public void confirmTrade(TradeType tradeType, String data) {
        // Unlike beginTrade, no lock or connection check is made, and types without a case start
        // with no card prompt set.
        TradeAction action = new TradeAction(context, listener);
        action.setTradeType(tradeType);
        action.setCardData(data);
        String info = "";
        switch (tradeType) {
        case EMV_LOAD:
        	info = "\n 交易完成中,请稍后...";
        	action.setCardPrompt(info);
        	break;
        case EP_PURCHASE:
        case CPU_PURCHASE:
        	info = "\n 交易完成中,请稍后...";
        	action.setCardPrompt(info);
        	break;
        case EMV_LOAD_VOID:
        	info = "\n 圈存撤销中,请稍后...";
        	action.setCardPrompt(info);
        	break;
        case REVERSAL:
        	info = "\n 冲正处理中,请稍后...";
        	action.setCardPrompt(info);
        	break;
        default:
        	break;
        }
        new Thread(action).start();
    }

    /**
	 * 交易结果处理
	 * @param respCode		响应码
	 * @param tradeResult	交易结果（成功凭条打印内容，错误码）
	 */
    public void processResult(String respCode, String tradeResult) {
		// A null amount, kept by beginTrade, means a query.
		if (tradeAmount == null) { //查询
			tradeType = TradeType.BALANCE;
		} else { // 消费
			tradeType = TradeType.SALE;
		}
    	// processResult can therefore only report SALE or BALANCE; results for other types must go
    	// to handleTradeResult directly.
    	handleTradeResult(tradeType, respCode, tradeResult);
    }
    
    /**
	 * 交易结果处理
	 * @param tradeType 交易类型
	 * @param respCode	响应码
	 * @param result	交易结果（成功凭条打印内容，错误码）
	 */
    public void handleTradeResult(TradeType tradeType, String respCode, String result) {
    	// Cleared first on both success and failure, which lets cancelProcess reach card detection
    	// again.
    	busy = false;
    	// 交易成功
		if (respCode != null && result != null && respCode.equals("00")) {
			// Success needs respCode "00" and a non-null result. The result is cut to its first 40
			// characters, so a 55-character result shows only 40.
			if (result.length() > 40) {
				result = result.substring(0, 40);
			}
			switch(tradeType) {
			case EMV_LOAD:	//圈存，显示圈存成功
				// The pending reversal of a load is recorded for EMV_LOAD_SALE.
    			tryRemoveReversal(TradeType.EMV_LOAD_SALE);
    			localDataDao.beep(1);
    			instance.showScreenText("      圈存成功!\n"+result+"\n    感谢您的使用!", 90);
				break;
			case EMV_REVERSAL:	//冲正，删除圈存冲正，并显示圈存失败
				tryRemoveReversal(TradeType.EMV_LOAD_SALE);
    			instance.showScreenText("      圈存失败\n"+result, 90);
				break;
			case CPU_PURCHASE:
			case EP_PURCHASE:	//离线脱机消费
                // Offline purchases clear their own pending reversal and show the card balance
                // formatted by Helpers.formatYuan.
                tryRemoveReversal(tradeType);
                localDataDao.beep(1);
                instance.showScreenText("      交易成功!\n"+result+"\n余额:"+Helpers.formatYuan(cardBalance), 90);
                break;
            case PAY:
            case SALE:			//消费
            case EMV_SALE:		//IC卡消费
            	localDataDao.beep(1);
    			instance.showScreenText("      交易成功!\n"+result+"\n    感谢您的使用!", 90);
    			break;
            case BALANCE:		//查询
    		case QP_ONLINE_SALE:
           	case EP_QUERY:
           	case QP_QUERY:
           		localDataDao.beep(1);
    			instance.showScreenText("      查询成功!\n"+result+"\n    感谢您的使用!", 90);
    			break;
    		case QP_OFFLINE_SALE:	//快速PBOC脱机消费，显示交易成功及余额
    			tryRemoveReversal(tradeType);
    			localDataDao.beep(1);
               	instance.showScreenText("      交易成功!\n"+result+"\n余额:"+Helpers.formatYuan(cardBalance), 90);
               	break;
            case QP_REVERSAL:	//快速PBOC冲正，关闭冲正，并显示上送成功
            	// The reversal recorded for the original offline trade is removed, and only if
            	// that succeeds is the recorded current trade started again.
            	resendReversal(TradeType.QP_OFFLINE_SALE);
            	instance.showScreenText("      上送成功!\n"+result, 90);
            	break;
   			case EP_REVERSAL:	//EP脱机冲正，关闭冲正，并显示上送成功
   				resendReversal(TradeType.EP_PURCHASE);
       			instance.showScreenText("      上送成功!\n"+result, 90);
   				break;
   			case CPU_REVERSAL:	//CPU脱机冲正，关闭冲正，并显示上送成功
   				resendReversal(TradeType.CPU_PURCHASE);
   				instance.showScreenText("      上送成功!\n"+result, 90);
   				break;
            default:
    			instance.showScreenText("      交易异常!\n未知交易类型", 90);
				break;
            }
		// 交易失败
		} else {
			// On failure the same 40-character cut applies, and a null result stays null.
			if (result != null) {
				if (result.length() > 40) {
					result = result.substring(0, 40);
				}
			} else {
				result =  null;
			}
			//删除冲正
			switch (tradeType) {
				case EP_PURCHASE:
				case CPU_PURCHASE:	//关闭冲正
					// Only response code 02 clears the pending reversal of an EP or CPU purchase;
					// other failure codes keep it.
					if ("02".equals(respCode))
						tryRemoveReversal(tradeType);
					break;
				default:
					break;
			}
			// The screen is cleared before the failure text, which is shown for 45 instead of 90.
			instance.clearScreen();
			instance.showScreenText("      交易失败!\n"+result, 45);
		}
    }
    
    /**
	 * 重发冲正
	 * @param tradeType 交易类型（各自冲正模式）
	 */
    private void resendReversal(TradeType tradeType) {
    	//关闭冲正，重新发起交易
    	if (tryRemoveReversal(tradeType)) {
    		// getCurrentTrade holds what beginTrade last recorded, and pendingData is that call's
    		// card data, so the trade repeats with its original mode, amount, timeout and
    		// encryption flag.
    		CurrentTrade trade = getCurrentTrade();
    		beginTrade(trade.getTradeType(), trade.getModuleTypes(), null, trade.getTransAmount(), pendingData, trade.getTimeout(), trade.getEncryptFlag());
    	}
    }
    
    /**
     * 是否有冲正，没有冲正返回false
     * @return
     */
	public boolean hasReversal() {
    	// Any exception while reading reversal info counts as no reversal.
    	boolean result = false;
    	try {
    		ReversalInfo reversalInfo = getReversalInfo();
	    	if (reversalInfo != null)
	    		result = reversalInfo.isReversal();
    	} catch (Exception e) {
    	}
    	return result;
    }
    
    /**
     * 关闭冲正，成功返回true，失败返回false
     * @param tradeType		交易类型（各自冲正模式）
     * @return
     */
    private boolean tryRemoveReversal(TradeType tradeType) {
    	// True only when a reversal exists, its type equals tradeType and removeReversal succeeds;
    	// a type mismatch is logged and leaves the reversal in place.
    	boolean result = false;
    	try {
	    	ReversalInfo reversalInfo = getReversalInfo();
    		if (reversalInfo != null && reversalInfo.isReversal()) {
    			if (!reversalInfo.getTradeType().equals(tradeType)) {
					Logger.verbose("MPOS", "removeReversals tradeType error!"+reversalInfo.getTradeType().getName()+","+tradeType.getName());
				} else if (removeReversal(tradeType)) {
					result = true;
    			}
    		}
    	} catch (Exception e) {
    		Logger.verbose("MPOS", "removeReversals Exception:"+e.getMessage());
    	}
    	return result;
	}

	/**
	 * 计算MAC（X99算法）
	 * @param param
	 * @return String
	 */
	public String calculateMac(String param){
		// Uses the MAC_X99 algorithm through systemDao on the given string.
		return systemDao.calculateMac(MacAlgorithm.MAC_X99,param);
	}
	
	/**
	 * 注册监听器
	 * @param listener 监听器
	 */
	public void registerListener(TradeListener listener) {
		// Same as setListener, so the Bluetooth access object receives the listener too.
		setListener(listener);
    }

	/*
	 * (non-Javadoc)
	 * @see com.galvevik.manage.BaseManage#disconnect()
	 */
	@Override
	public void disconnect() {
		// Nulls the shared instance before closing; when it is already null, the base disconnect
		// is skipped.
		if (instance != null) {
			instance = null;
			super.disconnect();
		}
	}

	/**
	 * 不声明受检异常直接抛出
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Same rethrow helper as the base class, whose copy is private and so not reachable here.
		throw (T) thrown;
	}
	
}
