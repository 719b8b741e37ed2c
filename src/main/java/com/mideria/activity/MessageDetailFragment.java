/*
 * Shows one sender's messages in a list, titled with the sender of the first message. The messages
 * travel in the arguments bundle, and the back arrow only calls a listener that the host sets.
 */
package com.mideria.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qualazo.activity.R;
import com.mideria.adapter.MessageDetailAdapter;
import com.mideria.info.MessageInfo;

import java.io.Serializable;
import java.util.List;

public class MessageDetailFragment extends Fragment{
	
	private List<MessageInfo> mList;
	private OnBackClickListener mOnBackClickListener;
	
	public interface OnBackClickListener{
		public void onBackClick();
	}
	
	public MessageDetailFragment() {
	}

	/**
	 * Keeping the list in the arguments lets the system recreate the fragment through the
	 * no-argument constructor and still read it; the list must be Serializable.
	 */
	public MessageDetailFragment(List<MessageInfo> list) {
		Bundle args = new Bundle();
		args.putSerializable("list", (Serializable) list);
		setArguments(args);
	}
	
	public void setOnBackClickListener(OnBackClickListener listener){
		mOnBackClickListener = listener;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The list must be non-empty, because the title is read from element 0.
		mList = (List<MessageInfo>) getArguments().getSerializable("list");
		View contentView = inflater.inflate(R.layout.fragment_message_detail, null);
		
		MessageDetailAdapter adapter = new MessageDetailAdapter(getActivity(), mList);
		ListView listView = (ListView) contentView.findViewById(R.id.msg_detail_list);
		listView.setAdapter(adapter);
		
		TextView title = (TextView) contentView.findViewById(R.id.tv_title);
		title.setText(mList.get(0).getSender());
		
		ImageView back = (ImageView) contentView.findViewById(R.id.im_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When no listener is set, the click does nothing.
				if (mOnBackClickListener != null) {
					mOnBackClickListener.onBackClick();
				}
			}
		});
		
		return contentView;
	}

}
