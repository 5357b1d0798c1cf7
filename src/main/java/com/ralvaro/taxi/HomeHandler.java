/*
 * Handles online replies for the home screen's collection flow. Each message first closes progress
 * dialog 2001, and TradeType.getTradeType maps arg1 to a trade type. If what is not 100000 there
 * was no reply: payment uploads fall back to startQuery, and other types report error 98. A reply
 * is parsed by the task that matches the type. Wallet and CPU initialisations go on to
 * confirmTrade, auth types fill settlement data and call startSale, and QUERY and upload replies
 * end in handlePaid or handleRefusal.
 */
package com.ralvaro.taxi;

import android.os.Handler;
import android.os.Message;

import com.galvevik.model.TradeType;
import com.ralvaro.taxi.data.Transaction;
import com.ralvaro.taxi.utils.AppUtils;

/**
 * 收款联机应答：上送(txpay)、写卡(wrcard)、营销(marketing)和交易查询(qrytrans)
 */
class HomeHandler extends Handler {
	final HomeActivity owner;

	HomeHandler(HomeActivity activity) {
		owner = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		owner.removeDialog(2001);
		TradeType type = TradeType.getTradeType(msg.arg1);
		// what 100000 marks a received reply; any other value carries an error text in obj.
		if (msg.what != 100000) {
			switch (type) {
			case SALE:
			case EMV_SALE:
			case QP_ONLINE_SALE:
			case QP_OFFLINE_SALE:
			case EP_PURCHASE:
			case CPU_PURCHASE:
				// 上送无应答：查询原交易
				owner.startQuery();
				break;
			default:
				// sessionLocked is cleared before onTradeError, as on every path that ends a trade
				// here.
				BaseActivity.sessionLocked = false;
				owner.onTradeError(type, "98", (String) msg.obj);
				break;
			}
			return;
		}
		String response = (String) msg.obj;
		switch (type) {
		case EP_INIT_PURCHASE:
		case CPU_INIT_PURCHASE:
			Transaction card = owner.onlineTask.parseCard(response);
			// The initialisation type maps to its purchase type, so errors and the confirmation
			// are reported as EP_PURCHASE or CPU_PURCHASE.
			TradeType purchase = type == TradeType.EP_INIT_PURCHASE ? TradeType.EP_PURCHASE : TradeType.CPU_PURCHASE;
			if (card == null) {
				BaseActivity.sessionLocked = false;
				owner.onTradeError(purchase, owner.onlineTask.getCode(), owner.onlineTask.getCodeDesc());
			} else {
				owner.showMessageDialog(2001, null, " 交易处理中,请稍后...");
				// The card data parsed from the reply goes back to the reader through confirmTrade
				// to finish the purchase.
				owner.tradeService.confirmTrade(purchase, card.getIccardData());
			}
			break;
		case EMV_AUTH:
		case MAG_AUTH:
		case QP_AUTH:
			Transaction offer = owner.emvTask.parseActivity(response);
			// Cleared before the null check, so success and failure both release the lock.
			BaseActivity.sessionLocked = false;
			if (offer == null) {
				// A failed authorisation is reported as a SALE error, whichever auth type made the
				// request.
				owner.onTradeError(TradeType.SALE, owner.emvTask.getCode(), owner.emvTask.getCodeDesc());
				break;
			}
			owner.transaction.setSettleRef(offer.getSettleRef());
			owner.transaction.setAddField(offer.getAddField());
			// Only a non-zero additional field passes its tail to startSale; otherwise null is
			// passed.
			owner.startSale(offer.isAddFieldNonZero(true) ? offer.getAddFieldTail() : null);
			break;
		case QUERY:
			Transaction found = owner.queryTask.parseTrans(response);
			if (found == null) {
				// The result is judged against the original transaction's type, because this
				// message's own type is QUERY.
				handleRefusal(owner.transaction.getTradeType(), owner.queryTask.getCode(), owner.queryTask.getCodeDesc());
			} else {
				handlePaid(owner.transaction.getTradeType(), found);
			}
			break;
		default:
			Transaction paid = owner.printTask.parseTxPay(response);
			if (paid == null) {
				handleRefusal(type, owner.printTask.getCode(), owner.printTask.getCodeDesc());
			} else if (!owner.transProcessor.verifyResponse(paid)) {
				handleRefusal(type, "96", owner.transProcessor.getErrorMessage());
			} else {
				handlePaid(type, paid);
			}
			break;
		}
	}

	/**
	 * Records the success through applyPayResult(true, ...). A reversal reports code 00 and the
	 * masked card number to the trade service; any other type shows the result screen with the
	 * amount.
	 */
	private void handlePaid(TradeType type, Transaction paid) {
		BaseActivity.sessionLocked = false;
		Transaction record = owner.transProcessor.applyPayResult(true, paid);
		switch (type) {
		case EP_REVERSAL:
		case QP_REVERSAL:
		case CPU_REVERSAL:
			// 冲正上送成功后重新发起原交易
			owner.tradeService.handleTradeResult(type, "00", "卡号:" + AppUtils.maskBankCard(record.getPan()));
			break;
		default:
			owner.showResult(true, type, record, "金额:" + AppUtils.formatFen(record.getAmount()) + "元");
			break;
		}
	}

	/**
	 * Handles a refused or unverified reply. A reversal calls retryReversal with the current
	 * transaction and then reports the error. Other types ask handlePayFailure whether a
	 * transaction must still be shown.
	 */
	private void handleRefusal(TradeType type, String code, String desc) {
		BaseActivity.sessionLocked = false;
		switch (type) {
		case EP_REVERSAL:
		case QP_REVERSAL:
		case CPU_REVERSAL:
			owner.retryReversal(type, owner.transaction);
			owner.onTradeError(type, code, desc);
			break;
		default:
			// A null return falls back to the plain error; a returned transaction is shown on a
			// failed-result screen with its amount.
			Transaction debited = owner.transProcessor.handlePayFailure(type);
			if (debited != null) {
				// 卡片已扣款，上送失败的交易留待再次上送
				owner.showResult(false, type, debited, "金额:" + AppUtils.formatFen(debited.getAmount()) + "元");
			} else {
				owner.onTradeError(type, code, desc);
			}
			break;
		}
	}
}
