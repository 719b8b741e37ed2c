/*
 * Shows a list of scores, one inflated list_score row per ScoreInfo in the caller's list, with its
 * source, type, score and date. Rows alternate between two background colors by position, and
 * views are recycled through a ViewHolder kept in each row's tag.
 */
package com.mideria.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualazo.activity.R;
import com.mideria.info.ScoreInfo;

import java.util.ArrayList;
import java.util.List;

public class ListviewScoreAdapter extends BaseAdapter {

	LayoutInflater inflater;
 
	private int clickTemp = -1;
 
private Context mContext;
	/**
	 * Picked by position % 2, so even rows get item_color and odd rows item_color1; position 3,
	 * for example, picks index 1.
	 */
	private int[] colors = new int[] { R.color.item_color, R.color.item_color1 };//设定两种背景颜色


	List<ScoreInfo> list = new ArrayList<ScoreInfo>();


	public ListviewScoreAdapter(Activity mContext, List<ScoreInfo> listViewList) {
		super();
		inflater = mContext.getLayoutInflater();
		// The caller's list is kept by reference, so getCount and getView read it live.
		list = listViewList;

	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// 记录选中的位置
	public void setSelection(int position) {
		clickTemp = position;
	}

	private class ViewHolder {  //自定义一个ViewHolder类
		TextView score_from;
		TextView score_type;
		TextView score;
		TextView score_date;
	}

	private ViewHolder holder;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Only a fresh row is inflated and searched for its four text views. A recycled row gets
		// its holder back from the tag, which is why setTag has to run after the lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_score, null);
			holder.score_from = (TextView) convertView
					.findViewById(R.id.score_from);
			holder.score_type = (TextView) convertView
					.findViewById(R.id.score_type);
			holder.score = (TextView) convertView
					.findViewById(R.id.score_score);
			holder.score_date = (TextView) convertView.findViewById(R.id.score_date);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();

		}
		// Set on every bind, because a recycled row still carries the color of its old position.
		convertView.setBackgroundResource(colors[position%2]);//按位置奇偶交替设置背景颜色
		holder.score_from.setText(list.get(position).getSource());
		holder.score_type.setText(list.get(position).getType());

		holder.score.setText(list.get(position).getScore());
		holder.score_date.setText(list.get(position).getDate());


		return convertView;
	}


	@Override
	public int getCount() {
		return list.size();
	}

}
