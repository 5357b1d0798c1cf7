/*
 * Lists stored push messages from PushMsgDao and keeps the list in step with the store. A tap sets
 * the message's flag to "0", saves it, reloads the list and opens MsgDetailActivity with that
 * message. A long press remembers the message and asks for confirmation, and the delete runs when
 * the dialog is dismissed. Each save or delete reloads all messages and hands the new list to the
 * adapter.
 */
package com.ralvaro.taxi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvaro.taxi.BaseActivity;
import com.ralvaro.taxi.R;
import com.ralvaro.taxi.adapter.MessageAdapter;
import com.ralvaro.taxi.data.Envelope;
import com.ralvaro.taxi.storage.PushMsgDao;

import java.util.List;

// 消息列表
public class MsgListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    
    private final String TAG = MsgListActivity.class.getSimpleName();

    private View titleBar;
    private TextView titleView;
    
    private ListView listView;
    /**
     * List positions index into this list, so it must match what the adapter shows; refreshList
     * replaces both together.
     */
    private List messages;
    private MessageAdapter adapter;
    
    private Envelope selectedMessage = null;
    private PushMsgDao messageStore = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_msg);
        Bundle args = getIntent().getExtras();
        // Created before initViews, which loads the first list through it.
        messageStore = new PushMsgDao(this);
        
        initViews();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    private void initViews() {
        titleBar = (View) findViewById(R.id.titleBar);
        titleView = (TextView) titleBar.findViewById(R.id.titleText);
        titleView.setText("消息中心");
        leftButton = (ImageButton) findViewById(R.id.title_btn_left);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);
        
        listView = (ListView) findViewById(R.id.msg_list_view); 
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        // The first load happens here and each later one happens in refreshList.
        messages = loadMessages();
        adapter = new MessageAdapter(this, messages, listView);
        listView.setAdapter(adapter);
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
    public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
        // Opening a message sets its flag to "0" and saves it before showing the detail, so the
        // list updates first.
        selectedMessage = (Envelope) messages.get(pos);
        selectedMessage.setFlag("0"); // Flag
        saveMessage(selectedMessage);
        if (selectedMessage != null) {
            Intent intent = new Intent(this, MsgDetailActivity.class);
            Bundle args = new Bundle();
            // The key must match the one MsgDetailActivity reads.
            args.putSerializable("pushmessage", selectedMessage);
            intent.putExtras(args);
            startActivity(intent);
        }
    }
    
    /**
     * 读取消息列表
     */
    public List loadMessages() {
        // Always reads the full set from the store and never filters.
        return messageStore.findAllMsgs();
    }
    
    /**
     * 保存消息并刷新列表
     */
    public void saveMessage(Envelope message) {
        // With no store the save is skipped, but the list still reloads.
        if (messageStore != null) {
            // Messages are saved and deleted by their msgno.
            messageStore.updateMsg(message.getMsgNo(), message);
        }
        refreshList();
    }
    
    /**
     * 删除消息
     */
    public void deleteMessage(Envelope message) {
        if (messageStore != null) {
            // Delete uses the message's msgno plus the fixed value "0", and the list reloads only
            // when a store exists.
            messageStore.deleteMsg(message.getMsgNo(), "0");
            refreshList();
        }
    }
    
    /**
     * 刷新消息列表
     */
    public void refreshList() {
        // Reads the store again instead of editing the list in place, then gives the new list to
        // the adapter and notifies it.
        messages = loadMessages();
        adapter.setItems(messages);
        adapter.notifyDataSetChanged();
    }
    
    @Override
    public boolean onItemLongClick(AdapterView<?> arg0, View view, int position, long id) {
        // Only remembers the message here; the delete waits for the dialog. Returning false leaves
        // the event unconsumed.
        selectedMessage = (Envelope) messages.get(position);
        showConfirmDialog("提示", "确认删除此条消息？", 0);
        return false;
    }
    
    @Override
    protected void onDialogDismissed(int confirmTag) {
        // Deletes the message picked by the last long press.
        super.onDialogDismissed(confirmTag);
        deleteMessage(selectedMessage);
    }

}
