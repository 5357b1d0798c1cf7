/*
 * Shows one message passed in under the "pushmessage" extra: its title, time and content. If the
 * extra is missing, initViews is skipped, so the views are not filled and the back button gets no
 * listener.
 */
package com.ralvaro.taxi.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralvaro.taxi.BaseActivity;
import com.ralvaro.taxi.R;
import com.ralvaro.taxi.data.Envelope;

/**
 * Message Detail(消息详情)
 */
public class MsgDetailActivity extends BaseActivity implements View.OnClickListener {
    
    private final String TAG = MsgDetailActivity.class.getSimpleName();
    
    private TextView titleView;
    
    private TextView subjectView; 
    private TextView timeView;
    private TextView contentView;
    
    private Envelope message = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        
        // The key must match the one MsgListActivity uses when it opens this screen.
        message = (Envelope) getIntent().getSerializableExtra("pushmessage");
        if (message != null){
            initViews();
        }
    }
    
    private void initViews() {
        titleView = (TextView) findViewById(R.id.titleText);
        titleView.setText("消息详情");
        
        leftButton = (ImageButton) findViewById(R.id.title_btn_left);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);
        
        subjectView = (TextView) findViewById(R.id.title_text);
        // Concatenating with "" turns a null field into the text "null" rather than throwing.
        subjectView.setText(""+message.getTitle());
        timeView = (TextView) findViewById(R.id.time_text);
        timeView.setText(""+ message.getTime());
        contentView = (TextView) findViewById(R.id.content_text);
        contentView.setText(""+message.getContent());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_btn_left:
                finish();
                break;
        }
    }
    
}
