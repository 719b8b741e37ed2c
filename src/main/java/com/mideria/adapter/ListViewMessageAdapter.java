/*
 * Backs the message list with one row per MessageInfo in the caller's list, showing sender,
 * content, send time and logo. A logo missing from a message is fetched once on a background
 * LogoThread. That thread stores the bitmap on the message itself and refreshes the list from the
 * UI thread, so later getView calls read the logo straight from the message.
 */
package com.mideria.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualazo.activity.R;
import com.mideria.info.MessageInfo;
import com.mideria.util.TimeUtils;

import java.io.InputStream;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 消息列表的适配器，每个发送者一行
 */
public class ListViewMessageAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Activity mActivity;
	private List<MessageInfo> datas;
	// 已开始下载logo的消息，每条只下载一次
	private Set<MessageInfo> loading = new HashSet<MessageInfo>();

	public ListViewMessageAdapter(Activity mActivity, List<MessageInfo> listViewList) {
		super();
		inflater = mActivity.getLayoutInflater();
		// The caller's list is kept rather than copied; changes the caller makes appear after
		// notifyDataSetChanged.
		datas = listViewList;
		this.mActivity = mActivity;
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		ImageView logo;
		TextView sender;
		TextView time;
		TextView content;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already carries its ViewHolder in its tag, which saves the findViewById
		// lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.message_item, null);
			holder.logo = (ImageView) convertView.findViewById(R.id.im_logo);
			holder.sender = (TextView) convertView.findViewById(R.id.tv_sender);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.content = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MessageInfo msg = datas.get(position);
		holder.sender.setText(msg.getSender());
		holder.content.setText(msg.getContent());
		// 今天的消息只显示时分
		if (TimeUtils.isToDay(msg.getSendtime())) {
			holder.time.setText(TimeUtils.getHHmm(msg.getSendtime()));
		} else {
			holder.time.setText(TimeUtils.parseyyyyMMddHHmm(msg.getSendtime()));
		}
		// Setting null on a recycled row clears the previous message's logo until this message's
		// logo arrives.
		holder.logo.setImageBitmap(msg.getLogo());
		// loading.add is evaluated last and returns false for a message already queued, so
		// repeated getView calls for the same message start at most one thread.
		if (msg.getLogo() == null && !TextUtils.isEmpty(msg.getLogoUrl()) && loading.add(msg)) {
			new LogoThread(msg).start();
		}
		return convertView;
	}

	/**
	 * 在后台下载logo，保存到消息上后刷新列表
	 */
	private class LogoThread extends Thread {
		private MessageInfo msg;

		public LogoThread(MessageInfo msg) {
			this.msg = msg;
		}

		@Override
		public void run() {
			try {
				InputStream in = new URL(msg.getLogoUrl()).openStream();
				final Bitmap logo = BitmapFactory.decodeStream(in);
				in.close();
				// The bitmap is stored and the list refreshed on the UI thread, where getView
				// reads it. decodeStream can yield null, which leaves the row without a logo.
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						msg.setLogo(logo);
						notifyDataSetChanged();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
