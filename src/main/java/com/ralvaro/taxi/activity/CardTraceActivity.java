/*
 * Lists wallet transaction records handed over in the "transRecord" extra, through a
 * TransRecordAdapter bound to the list view. The records are read in onCreate before initViews,
 * because initViews builds the adapter from them. Only the title bar's back button acts, and it
 * finishes the screen.
 */
package com.ralvaro.taxi.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvaro.taxi.BaseActivity;
import com.ralvaro.taxi.R;
import com.ralvaro.taxi.adapter.TransRecordAdapter;

import java.util.List;

public class CardTraceActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	
	private final String TAG = CardTraceActivity.class.getSimpleName();
	
	private View titleBar;
	private Button rightButton;
	
	private ListView traceListView;
	private TransRecordAdapter traceAdapter;
	/**
	 * Raw List cast from the intent extra and passed straight to the adapter; a missing extra
	 * reaches the adapter as null.
	 */
	private List transRecords;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_self_trace);
		transRecords = (List) this.getIntent().getExtras().getSerializable("transRecord");
		initViews();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initViews() {
		titleBar = findViewById(R.id.titleBar);
		titleText = (TextView) titleBar.findViewById(R.id.titleText);
		titleText.setText("钱包交易明细");
		
		leftButton = (ImageButton) findViewById(R.id.title_btn_left);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		
		rightButton = (Button) findViewById(R.id.title_btn_right);
		// The right button gets its text and listener but stays hidden, so onClick only has a case
		// for the back button.
		rightButton.setVisibility(View.GONE);
		rightButton.setText("连接");
		rightButton.setOnClickListener(this);
		
		traceListView = (ListView) findViewById(R.id.tracelistView);
		traceListView.setOnItemClickListener(this);
		traceAdapter = new TransRecordAdapter(this, transRecords, traceListView);
		traceListView.setAdapter(traceAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn_left:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
}
