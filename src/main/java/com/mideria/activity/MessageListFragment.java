/*
 * Loads the student's messages on a worker thread, using the sid from preferences, and groups them
 * by sender. The list shows one row per sender with the message picked as latest, while msgsMap
 * keeps every message from that sender. The main-thread handler binds the rows once parsing
 * succeeds. Tapping a row passes that sender's messages to the listener and, a second later, posts
 * a read request for the row's message id. onCreateView must run before refreshData, because it
 * creates the handler and reads sid.
 */
package com.mideria.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.qualazo.activity.R;
import com.mideria.adapter.ListViewMessageAdapter;
import com.mideria.info.MessageInfo;
import com.mideria.util.SharePreferenceHelp;
import com.mideria.util.TimeUtils;
import com.mideria.util.WebServiceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageListFragment extends Fragment implements View.OnClickListener{
	private ListView listView_message;
	/**
	 * Endpoints handed to GetMessageThread and ReadMessageThread.
	 */
	private static String url = "https://edu-portal.example/interfaces.php/student/getmsg.html";
	private static String read_url = "https://edu-portal.example/interfaces.php/student/readmsg.html";
	private static final int MESSAGE_SUC = 1000;

	private static final int ERROR = -1;
	private static final int EMPTY = 1001;
	private String sid;
	private SharePreferenceHelp preferenceHelp;
	/**
	 * Per sender: msgMap holds the message shown in its row, senderMap that message's send time,
	 * and msgsMap all of its messages; list holds the rows in display order.
	 */
	private Map<String,MessageInfo> msgMap;
	private Map<String, List<MessageInfo>> msgsMap;
	private Map<String,String> senderMap;
	private List<MessageInfo> list;

	private Handler handler;
	private ImageView im_right;
	private TextView tv_title;
	private ListViewMessageAdapter adapter;
	private ProgressDialog selectorDialog;

	/**
	 * Id of the last tapped row, read later by ReadMessageThread.
	 */
	private String postMessageid;
	
	private MyOnItemClickListener mMyOnItemClickListener;
	
	public interface MyOnItemClickListener {
		public void onClick(List<MessageInfo> list);
	}
	
	public void setMyOnItemClickListener(MyOnItemClickListener listener){
		mMyOnItemClickListener = listener;
	}

	/**
	 * Creates the dialog once and shows it again on later refreshes if it is hidden; needs an
	 * attached activity.
	 */
	public void refreshData(){
		if (selectorDialog == null) {
			selectorDialog = ProgressDialog.show(getActivity(), null,
					"正在加载，请稍候...", true, false);
		} else {
			if (!selectorDialog.isShowing()) {
				selectorDialog.show();
			}
		}
		new GetMessageThread(url).start();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_message, null);
		
		listView_message = (ListView) view.findViewById(R.id.listView1);
		im_right = (ImageView) view.findViewById(R.id.im_right);
		im_right.setOnClickListener(this);
		im_right.setVisibility(View.VISIBLE);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText(getString(R.string.message));
		preferenceHelp = SharePreferenceHelp.getInstance(getActivity());
		sid = preferenceHelp.getStringValue("sid");
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				// Results that arrive after the fragment is detached are dropped, so no toast or
				// view work happens without an activity.
				if (getActivity() == null) {
					return;
				}
				if (selectorDialog != null && selectorDialog.isShowing()) {
					selectorDialog.cancel();
				}
				switch (msg.what) {
				case MESSAGE_SUC:

					// A new adapter is built on each success, so the rows reflect the freshly
					// parsed list.
					adapter = new ListViewMessageAdapter(getActivity(), list);
					listView_message.setAdapter(adapter);

					break;

				case ERROR:
					 Toast.makeText(getActivity(), "获取消息列表失败", Toast.LENGTH_SHORT)
					 .show();
					break;
				case EMPTY:
					Toast.makeText(getActivity(), "当前无消息！！", Toast.LENGTH_SHORT)
					.show();

					break;
				default:
					break;
				}
			}
		};
		listView_message.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				 // position indexes the same list the adapter was built from.
				 String sender = list.get(position).getSender();
				 if (mMyOnItemClickListener != null) {
					 mMyOnItemClickListener.onClick(msgsMap.get(sender));
				}
				postMessageid = list.get(position).getId();
				new ReadMessageThread(read_url).start();

			}
		});
		
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_right:
			startActivity(new Intent(getActivity(), PeopleActivity.class));
			break;
		}

	}

	private class GetMessageThread extends Thread {
		String str_url;

		public GetMessageThread(String str_url) {
			this.str_url = str_url;
		}

		@Override
		public void run() {
			try {
				getMessageServerData(str_url);
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.run();
		}
	}

	private class ReadMessageThread extends Thread {

		String str_url;

		public ReadMessageThread(String str_url) {
			this.str_url = str_url;
		}

		public void run() {
			try {
				// Waits a second before posting the read request; an interrupt skips the request
				// entirely.
				sleep(1000);
				getMessageRead(str_url);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			super.run();
		}

	}

	/**
	 * Fetches only page 1, with an empty unread filter. A "null" or empty data value sends EMPTY
	 * and leaves the previous rows untouched.
	 */
	public void getMessageServerData(String url) throws Exception {
		try {
			Map<String, String> param = new HashMap<String, String>();
			param.put("sid", sid);
			param.put("unread", "");
			param.put("page", "1");

			String data = WebServiceUtil
					.submitDataByDoPost(param,
							"https://edu-portal.example/interfaces.php/student/getmsg.html");

			JSONObject jsondata = new JSONObject(data);
			Map<String, Object> map = toMap(jsondata);

			// getString returns the text "null" for a JSON null; a missing key throws and ends in
			// ERROR.
			String key = jsondata.getString("data");
			if ("null".equals(key)||TextUtils.isEmpty(key)) {
				handler.sendEmptyMessage(EMPTY);
				return;
			}
			JSONArray jsonArray = new JSONArray(key);
			list = new ArrayList<MessageInfo>();
			senderMap = new HashMap<String, String>();
			msgsMap = new HashMap<String, List<MessageInfo>>();
			msgMap = new HashMap<String, MessageInfo>();
			// Example: A at t1, then B at t2, then A at t3 where compareTime(t3, t1) is true. Rows
			// go [A1], [A1, B2], then [B2, A3], because the newer message is removed and appended
			// at the end.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsondata1 = jsonArray.getJSONObject(i);

				String message_id = jsondata1.getString("id");
				String content = jsondata1.getString("content");
				String sender = jsondata1.getString("sender");
				String status = jsondata1.getString("status");
				String time = jsondata1.getString("sendtime"); 
				 String logoUrl = jsondata1.optString("logo");

				MessageInfo msg = new MessageInfo(message_id, sender, content,
						status, time,logoUrl,null);
				
				// one list entry per sender, showing that sender's latest message
				if (!senderMap.containsKey(sender)) {
					senderMap.put(sender, time);
					list.add(msg);
					msgMap.put(sender, msg);
					List<MessageInfo> msgs = new ArrayList<MessageInfo>();
					msgs.add(msg);
					msgsMap.put(sender, msgs);
				}else{
					if (TimeUtils.compareTime(time,senderMap.get(sender))) {
						senderMap.put(sender, time);
						list.remove(msgMap.get(sender));
						list.add(msg);
						msgMap.put(sender, msg);
						msgsMap.get(sender).remove(msgMap.get(sender));
					}
					// Every message joins its sender's list, whether or not it became the row's
					// message.
					msgsMap.get(sender).add(msg);
				}
				
			}
			// The status is checked only after parsing, so list and the maps are already replaced
			// even when ERROR is sent.
			if (map.get("status").toString().equals("1")) {
					handler.sendEmptyMessage(MESSAGE_SUC);
			
			}else {

			handler.sendEmptyMessage(ERROR);
			}

		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(ERROR);
		}

	}

	/**
	 * The reply is parsed but not used, and any failure is dropped without a message to the
	 * handler.
	 */
	public void getMessageRead(String url) {
		try {
			Map<String, String> param = new HashMap<String, String>();
			param.put("sid", sid);
			param.put("id", postMessageid);

			String data = WebServiceUtil
					.submitDataByDoPost(param,
							"https://edu-portal.example/interfaces.php/student/readmsg.html");

			JSONObject jsondata = new JSONObject(data);

		} catch (Exception e) {
		}
	}

	/**
	 * Copies only the top-level keys; nested values stay as JSON objects or arrays.
	 */
	private Map<String, Object> toMap(JSONObject object)

	{

		@SuppressWarnings("unchecked")
		Iterator<String> it = object.keys();

		Map<String, Object> map = new HashMap<String, Object>();

		while (it.hasNext())

		{

			String key = it.next();

			try

			{

				Object val = object.get(key);

				map.put(key, val);

			}

			catch (JSONException e)

			{

				e.printStackTrace();

			}

		}

		return map;

	}
}
