/*
 * Turns the JSON array text held in the inherited response field into Transaction objects, either
 * as a new list or appended to a list the caller passes in. Both parse methods walk the array in
 * order, copy fixed keys into each Transaction, and use getStringOrDefault only for the optional
 * red_paper key. Any other missing key or malformed text stops the loop through the shared catch,
 * so the result keeps only the records parsed before the failure. The merchant, terminal, type and
 * date fields are plain holders with empty-string defaults, and the parse methods never read them.
 */
package com.ralvaro.taxi.data;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 交易一组交易返回信息
 */
public class TransactionResponse extends PageInfo{

    private static final String TAG = TransactionResponse.class.getSimpleName();
    /**
     * Each query field starts as an empty string, so its getter returns non-null unless a setter
     * is given null.
     */
    private String mchtNo = "";
    private String termId = "";
    private String transType = "";
    private String startDate = "";
    private String endDate = "";

    /**
     * Returns the merchant number given through setMchtNo; it starts as an empty string, never null.
     */
    public String getMchtNo(){
        return mchtNo;
    }

    public void setMchtNo(String mchtNo) {
        this.mchtNo = mchtNo;
    }

    public String getTermId() {
        return termId;
    }

    public void setTermId(String termId) {
        this.termId = termId;
    }

    public String getTransType() {
        return transType;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    /**
     * 解析交易信息
     */
    public List parseTransactions(){
        // A fresh list is returned even when response is null or the first item fails, so callers
        // get an empty list rather than null.
        List transList = new ArrayList();
        if(null != response){
            JSONArray resList = null;
            try {
                // The whole response must be a JSON array; text that is an object or not JSON
                // throws here and the list stays empty.
                resList = new JSONArray(response);
                for (int j = 0; j < resList.length(); j++) {
                    JSONObject info = resList.getJSONObject(j);
                    Transaction trans = new Transaction();
                    // getString throws JSONException when a key is absent, and that ends the loop.
                    // For example, with three items where the second lacks fee, only the first
                    // reaches the list and the third is never read.
                    trans.setPan(info.getString("account"));
                    trans.setAmount(info.getString("amount"));
                    trans.setSettleType(info.getString("stlmt_type"));
                    trans.setTraceNo(info.getString("trace_id"));
                    trans.setTransTime(info.getString("acq_time"));
                    trans.setSettleDate(info.getString("stlmt_date"));
                    trans.setRefNum(info.getString("ref_id"));
                    trans.setAcctNo(info.getString("mcht_no"));
                    trans.setPinKey(info.getString("term_id"));
                    trans.setIssBank(info.getString("isac_bank"));
                    trans.setRemark(info.getString("fee"));
                    trans.setTransType(info.getString("trans_type"));
                    trans.setInputMode(info.getString("input_code"));
                    trans.setCardType(info.getString("card_type"));
                    // red_paper alone is optional: when it is absent, the helper's fallback is
                    // stored instead of aborting the loop.
                    trans.setAddField(getStringOrDefault(info, "red_paper"));

                    transList.add(trans);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "Exception = "+e);
            }
        }else{
            // This branch runs only when response is null, so the log line always shows null.
            Log.d(TAG, "resList = "+ response);
        }
        return transList;
    }

    /**
     * Reads one key and returns a fixed fallback string when getString throws, for example because
     * the key is missing. The fallback is used only for red_paper.
     */
    private String getStringOrDefault(JSONObject info, String field){
        String out = "000000000000000000000000";
        try {
            out = info.getString(field);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return out;
    }

    /**
     * Parses the same way as parseTransactions, but appends to transHistory and returns that same
     * list object, so repeated calls with one list keep adding to it. Items added before a parse
     * failure stay in the list.
     */
    public List fillTransactions(List transHistory) {
        if(null != response){
            JSONArray resList = null;
            try {
                resList = new JSONArray(response);
                for (int j = 0; j < resList.length(); j++) {
                    JSONObject info = resList.getJSONObject(j);
                    Transaction trans = new Transaction();
                    trans.setPan(info.getString("account"));
                    trans.setAmount(info.getString("amount"));
                    trans.setSettleType(info.getString("stlmt_type"));
                    trans.setTraceNo(info.getString("trace_id"));
                    trans.setTransTime(info.getString("acq_time"));
                    trans.setSettleDate(info.getString("stlmt_date"));
                    trans.setRefNum(info.getString("ref_id"));
                    trans.setAcctNo(info.getString("mcht_no"));
                    trans.setPinKey(info.getString("term_id"));
                    trans.setIssBank(info.getString("isac_bank"));
                    trans.setRemark(info.getString("fee"));
                    trans.setTransType(info.getString("trans_type"));
                    trans.setInputMode(info.getString("input_code"));
                    trans.setCardType(info.getString("card_type"));
                    String addField = getStringOrDefault(info, "red_paper");
                    trans.setAddField(addField);

                    transHistory.add(trans);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "Exception = "+e);
            }
        }else{
            Log.d(TAG, "resList = "+ response);
        }
        return transHistory;
    }

}
