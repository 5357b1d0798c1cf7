/*
 * Shows the failed transactions passed in the intent extra "errTraces" and lets the user send one
 * of them again. Tapping a row stores it in selectedTrace and asks for confirmation with the card
 * number masked. UploadConfirmListener and UploadCancelListener handle the answer. uploadTrace
 * runs UploadRunnable on a new thread. Cancelling the progress dialog cancels the TxPayProtocol
 * request.
 */
package com.ralvaro.taxi.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvaro.taxi.BaseActivity;
import com.ralvaro.taxi.R;
import com.ralvaro.taxi.adapter.TraceAdapter;
import com.ralvaro.taxi.data.Transaction;
import com.ralvaro.taxi.protocol.TxPayProtocol;
import com.ralvaro.taxi.utils.AppUtils;

import java.util.List;

public class ErrTraceActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	final String tag = ErrTraceActivity.class.getSimpleName();
	TxPayProtocol traceManager = null;
	Transaction selectedTrace = null;
	private View titleBar;
	private Button rightButton;
	private ListView traceListView;
	private List traces;
	private TraceAdapter traceAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_self_trace);
		
		// getExtras is dereferenced directly, so the starting intent must carry extras, and
		// "errTraces" must hold a List of Transaction.
		traces = (List) this.getIntent().getExtras().getSerializable("errTraces");
		traceManager = new TxPayProtocol(this);
		
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void initViews() {
		titleBar = this.findViewById(R.id.titleBar);
		titleText = (TextView)titleBar.findViewById(R.id.titleText);
		titleText.setText("异常交易");
		
		leftButton = (ImageButton) findViewById(R.id.title_btn_left);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		
		rightButton = (Button)findViewById(R.id.title_btn_right);
		rightButton.setVisibility(View.GONE);
		rightButton.setText("连接");
		rightButton.setOnClickListener(this);
		
		traceListView = (ListView) findViewById(R.id.tracelistView);
		traceListView.setOnItemClickListener(this);
		
		traceAdapter = new TraceAdapter(this, traces, traceListView);
		traceListView.setAdapter(traceAdapter);
	}
	
	/**
	 * The handler is created with the activity when the instance is built, before onCreate runs.
	 */
	Handler handler = new TraceHandler(this);


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_btn_left:
				finish();
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// The chosen transaction stays in this field until the next tap.
		selectedTrace = (Transaction) traces.get(position);
		createConfirmDialog("交易确认", "将上送" + AppUtils.maskBankCard(selectedTrace.getPan()) + "交易?");
	}
	
	protected void createConfirmDialog(String title, String mesg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(mesg);
		// UploadConfirmListener is attached to the negative button labelled "是", and
		// UploadCancelListener to the positive button labelled "否".
		builder.setNegativeButton("是", new UploadConfirmListener(this));
		builder.setPositiveButton("否", new UploadCancelListener(this));
		builder.create().show();
	}
	
	@Override
	protected void onProgressCancelled() {
		super.onProgressCancelled();
		// Cancelling a progress dialog here cancels the upload request.
		traceManager.cancel();
	}

	
	/**
	 * Each call starts its own thread, so the upload runs off the UI thread.
	 */
	final void uploadTrace(Transaction trace) {
		new Thread(new UploadRunnable(this, trace)).start();
	}

}
