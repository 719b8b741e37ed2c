/*
 * Shows a list of messages, each row with a logo, the text and a time label. The label starts in
 * the full yyyy-MM-dd HH:mm form and is shortened to HH:mm for messages from today. It is shown or
 * hidden by comparing each message with the one before it: a gap over 30 minutes shows it. The
 * first row always shows its time. The holder field is reassigned on every getView call, so it
 * points only at the row being bound.
 */
package com.mideria.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualazo.activity.R;
import com.mideria.info.MessageInfo;
import com.mideria.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class MessageDetailAdapter extends BaseAdapter {


	private LayoutInflater inflater;
	private Activity mActivity;
	private ViewHolder holder;

	List<MessageInfo> datas = new ArrayList<MessageInfo>();

	public MessageDetailAdapter(Activity mActivity,
			List<MessageInfo> listViewList) {
		super();
		inflater = mActivity.getLayoutInflater();
		datas = listViewList;			
		this.mActivity = mActivity;
	}

	@SuppressWarnings("deprecation")
	@Override
	public int getCount() {

		// A null list counts as empty, so no row is ever requested.
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas == null ? null : datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		ImageView logo;
		TextView message_content;
		TextView time_tv;
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.msg_detail_item, null);
			holder.logo = (ImageView) convertView.findViewById(R.id.im_logo);						
			holder.message_content = (TextView) convertView.findViewById(R.id.chat_from_content);
			holder.time_tv = (TextView) convertView
					.findViewById(R.id.time_tv);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MessageInfo msg = datas.get(position);		
		holder.message_content.setText(msg.getContent());
		// The bitmap is wrapped with the activity's resources so it scales to screen density.
		// Without a logo, the background falls back to text_enable, so a recycled row does not
		// keep an old logo.
		if (datas.get(position).getLogo() != null){
			Drawable lg = new BitmapDrawable(mActivity.getResources(),msg.getLogo());			
		 // setBackground exists from API 16 on; older versions need setBackgroundDrawable.
		 if (Build.VERSION.SDK_INT >= 16){
		    	holder.logo.setBackground(lg);
	        } else{
	        	holder.logo.setBackgroundDrawable(lg);	        
	        }
		} else {
			holder.logo.setBackgroundResource(R.color.text_enable);
		}
		holder.time_tv.setText(TimeUtils.parseyyyyMMddHHmm(msg
				.getSendtime()));// 显示时间		

		// A lone message always shows its time, as HH:mm if it was sent today.
		if (position == 0 && datas.size() == 1) {
			if (TimeUtils.isToDay(msg.getSendtime())) {
				holder.time_tv.setText(TimeUtils.getHHmm(msg.getSendtime()));				
			}						
			holder.time_tv.setVisibility(View.VISIBLE);
		} else {
			String time = msg.getSendtime(); // 本条消息发送时间
			if (position == 0 && !TimeUtils.isToDay(time)) {// 第一条消息时,只要不是今天的肯定要显示时间

					holder.time_tv.setVisibility(View.VISIBLE);

			} else if (position > 0) {
				MessageInfo lastMsg = datas
						.get(position - 1);

				String lastTime = lastMsg.getSendtime(); // 上一条消息发送时间

				// When the previous message is from today but this one is not, the full date and
				// time are shown.
				if (TimeUtils.isToDay(lastTime) && !TimeUtils.isToDay(time)) {
					holder.time_tv.setVisibility(View.VISIBLE);
				} else if (TimeUtils.isToDay(lastTime)
						&& TimeUtils.isToDay(time)) {

					holder.time_tv.setText(TimeUtils.getHHmm(time));// 显示时间
					// When both are from today, the label reads HH:mm and shows only after a gap
					// over 30 minutes. For example, 10:05 after 09:30 gives 35 and shows, while
					// 09:50 gives 20 and hides.
					if (TimeUtils.getDValue(time, lastTime) > 30) {
						holder.time_tv.setVisibility(View.VISIBLE);
					} else {
						holder.time_tv.setVisibility(View.GONE);
					}
				}else{
					
					// When the previous message is not from today, the full date stays and the
					// same 30-minute rule applies.
					if (TimeUtils.getDValue(time, lastTime) > 30) {
						holder.time_tv.setVisibility(View.VISIBLE);
					} else {
						holder.time_tv.setVisibility(View.GONE);
					}
				}

			} else {					
					// Only position 0 sent today, with more than one message, lands here, so its
					// label is HH:mm and visible.
					if (TimeUtils.isToDay(msg.getSendtime())) {
						holder.time_tv.setText(TimeUtils.getHHmm(msg.getSendtime()));						
					}															
					holder.time_tv.setVisibility(View.VISIBLE);				
			}

		}			
		return convertView;
	}

}
