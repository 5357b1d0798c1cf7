/*
 * Lists bills, either from the local TaxiPayDao store or page by page from a remote query, and
 * opens a receipt screen for a tapped entry. loadBills is the single entry point: the refresh
 * button and resume pass 0, pull-down passes 1 and load-more passes 2, and only 2 advances
 * currentPage. In local mode the list is rebuilt and shown immediately; otherwise a request is
 * sent through TransListQuery and results come back to the BillsHandler field. An empty-state
 * layout and the pull list are shown alternately depending on whether bills is empty.
 */
package com.ralvaro.taxi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvaro.taxi.activity.ReceiptActivity;
import com.ralvaro.taxi.adapter.BillAdapter;
import com.ralvaro.taxi.data.RecordEntry;
import com.ralvaro.taxi.data.Transaction;
import com.ralvaro.taxi.data.TransactionResponse;
import com.ralvaro.taxi.protocol.TransListQuery;
import com.ralvaro.taxi.storage.TaxiPayDao;
import com.ralvaro.taxi.utils.AppUtils;
import com.ralvaro.taxi.view.PullDownView;
import com.ralvaro.taxi.view.PullListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 帐单界面
 */
public class BillsActivity extends BaseActivity implements View.OnClickListener,
								AdapterView.OnItemClickListener,PullListener{
	
	/**
	 * Sent as the page size of every remote query.
	 */
	private final int maxPageSize=10;
	private Button refreshButton;
	private View titleBar;
	private TextView titleLabel;
	
	final String TAG=BillsActivity.class.getSimpleName();
	PullDownView pullDownView;
	private ListView listView;
	LinearLayout emptyLayout;
	List bills;
	BillAdapter billAdapter;
	private TaxiPayDao billDb=null;
	private TransactionResponse queryRequest=null;
	TransListQuery recordQuery=null;
	private int currentPage=1;
	/**
	 * onLoadMore fetches another page only while this exceeds currentPage; at 0 it never does.
	 */
	int totalPages=0;
	private int selectedIndex=-1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_page_bill);
		billDb = new TaxiPayDao(this);
		queryRequest =new TransactionResponse();
		recordQuery=new TransListQuery(this);
		initViews();
	}
	
	@Override
	protected void onResume() {
		// bills is created in initViews during onCreate, so it is non-null here; local mode
		// reloads on every resume.
		if(bills.size()==0||JxtApplication.localMode){
				loadBills(0);
		}
		super.onResume();
	}
	
	private void initViews() {
		titleBar=findViewById(R.id.titleBar);
		titleLabel=(TextView)titleBar.findViewById(R.id.titleText);
		titleLabel.setText("我的帐单");
		leftButton=(ImageButton)findViewById(R.id.title_btn_left);
		leftButton.setVisibility(View.GONE);
		
		refreshButton=(Button)findViewById(R.id.title_btn_right);
		refreshButton.setVisibility(View.VISIBLE);
		refreshButton.setText("刷新");
		refreshButton.setOnClickListener(this);

		pullDownView = (PullDownView) findViewById(R.id.serveListView);
		pullDownView.setOnPullDownListener(this);
		pullDownView.initView();
		
		listView=pullDownView.getListView();
		listView.setOnItemClickListener(this);
		
		
		// Local mode starts with all stored records; otherwise the list stays empty until a query
		// returns.
		if(JxtApplication.localMode)
		  bills=RecordEntry.fromList(billDb.findAllTaxiPays());
		else
			bills=new ArrayList();
		
		billAdapter= new BillAdapter(this, bills, listView);
		listView.setAdapter(billAdapter);
		pullDownView.setRefreshing(true, 1);
		
		emptyLayout=(LinearLayout)findViewById(R.id.noRecordlayout);
		if(bills.isEmpty()){
		   emptyLayout.setVisibility(View.VISIBLE);
		   pullDownView.setVisibility(View.GONE);
		}else{
		   emptyLayout.setVisibility(View.GONE);
		   pullDownView.setVisibility(View.VISIBLE);
		}
	}
	
	// pullMode 2 loads the next page, any other value starts again from page 1
	final void loadBills(int pullMode){
		// Logs the page number before it changes below.
		Log.d(TAG,"loadingData: curPage="+currentPage);
		
		if(pullMode==2){
			currentPage++;
		}else{
			currentPage=1;
		}
		
		if(JxtApplication.localMode){
			// After clearing, bills is replaced by a new list, which setItems then hands to the
			// adapter.
			bills.clear();
			bills=RecordEntry.fromList(billDb.findAllTaxiPays());
			// Removes the loading dialog raised by the refresh button; the remote path leaves that
			// to the result handling.
			removeDialog(2001);
	        if(bills.isEmpty()){
	        	emptyLayout.setVisibility(View.VISIBLE);
	        	pullDownView.setVisibility(View.GONE);
	        }else{
	        	emptyLayout.setVisibility(View.GONE);
	        	pullDownView.setVisibility(View.VISIBLE);
	        }
			billAdapter.setItems(bills);
			billAdapter.notifyDataSetChanged();
		}else{
				// Queries from a fixed start date to today; page 2 with size 10 is sent as "2" and
				// "10".
				queryRequest.setMchtNo(terminal.getMchtId());
				queryRequest.setTermId(terminal.getTermId());
				queryRequest.setStartDate("20140101");
				queryRequest.setEndDate(AppUtils.currentDate());
				queryRequest.setPageNo(String.format("%d", currentPage));
				queryRequest.setPageSize(String.format("%d", maxPageSize));
				// pullMode travels with the request so the result handling can tell a refresh from
				// an appended page.
				recordQuery.queryTransList(queryRequest, handler,pullMode);
		}
	}
	
	/**
	 * Initialized with the instance fields, before onCreate's body runs, so it exists whenever
	 * loadBills is called.
	 */
	Handler handler = new BillsHandler(this);
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		  case R.id.title_btn_right:
			  // Shows the loading dialog and hides the list until results arrive.
			  showMessageDialog(2001,null,"加载中,请稍后...");
			  emptyLayout.setVisibility(View.VISIBLE);
			  pullDownView.setVisibility(View.GONE);
			  loadBills(0);
			  break;
		}
	}

	@Override
	public void onRefresh() {
		// finishRefresh runs right after the request is issued, not when the data arrives.
		loadBills(1);
		pullDownView.finishRefresh();
	}

	@Override
	public void onLoadMore() {
		// Example: totalPages 3 and currentPage 3 show the toast instead of loading.
		if(totalPages>currentPage){
			loadBills(2);
		}else{
			pullDownView.finishLoadMore();
			showToast("没有更多记录");
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int index, long id) {
		// The adapter is refreshed only when a different row is tapped.
		if(index!=selectedIndex){
			billAdapter.notifyDataSetChanged();
		}
		selectedIndex=index;

		Intent intent=new Intent(this, ReceiptActivity.class);
		Bundle b = new Bundle();
		// The element is cast to Transaction; any other type throws ClassCastException.
		Transaction trans =(Transaction) bills.get(selectedIndex);
		b.putSerializable("trans", trans);
		intent.putExtras(b);
		startActivity(intent);
		
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only logs the result code; the receipt screen is started without a result request.
		Log.d(TAG, "resultCode = " + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
	}
}
