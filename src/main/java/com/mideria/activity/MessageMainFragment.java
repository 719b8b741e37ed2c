/*
 * Hosts the message list and a detail view as child fragments in one container and switches
 * between them by hiding both and then showing or adding the target. index records which view is
 * current. Its callbacks route control: a row tap opens the detail, back returns to the list, and
 * the host's message-tab selection refreshes the list only while the list is visible.
 */
package com.mideria.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qualazo.activity.R;
import com.mideria.info.MessageInfo;

import java.util.List;

public class MessageMainFragment extends Fragment implements MessageListFragment.MyOnItemClickListener, MessageDetailFragment.OnBackClickListener, MainActivity.OnSelectMessageListener{

	private static final String TAG_DETAIL = "message_detail";
	private static final String TAG_LIST = "message_list";
	private MessageListFragment mMessageListFragment;
	private MessageDetailFragment mMessageDetailFragment;
	private FragmentManager mFragmentManager;
	/**
	 * 0 when the list is current, 1 when the detail is.
	 */
	private int index;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View convertView = inflater.inflate(R.layout.fragment_main, container, false);
		mFragmentManager = getChildFragmentManager();
		// 重建时列表和详情已恢复，找回它们
		mMessageListFragment = (MessageListFragment) mFragmentManager.findFragmentByTag(TAG_LIST);
		if (mMessageListFragment != null) {
			mMessageListFragment.setMyOnItemClickListener(this);
		}
		mMessageDetailFragment = (MessageDetailFragment) mFragmentManager.findFragmentByTag(TAG_DETAIL);
		// Always starts on the list; a restored detail stays hidden.
		setSelection(0, null);
		return convertView;
	}
	
	private void setSelection(int index, List<MessageInfo> list) {
		this.index = index;
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		
		hideFragments(transaction);

		
		switch (index) {
		case 0:
			if (mMessageListFragment == null) {
				mMessageListFragment = new MessageListFragment();
				mMessageListFragment.setMyOnItemClickListener(this);
				// The tag lets findFragmentByTag find this child after recreation.
				transaction.add(R.id.fragment_container, mMessageListFragment, TAG_LIST);
			}else {
				transaction.show(mMessageListFragment);
			}
			break;
		case 1:
			// Each detail carries its own list in its arguments, so the old one is removed and a
			// new one is added rather than reused.
			if (mMessageDetailFragment != null) {
				transaction.remove(mMessageDetailFragment);
			}
			mMessageDetailFragment = new MessageDetailFragment(list);
			mMessageDetailFragment.setOnBackClickListener(this);
			transaction.add(R.id.fragment_container, mMessageDetailFragment, TAG_DETAIL);
			break;
		default:
			break;
		}
		
		transaction.commit();
	}
	
	/** 
	 * 隐藏所有的Fragment
	 *  */ 
	private void hideFragments(FragmentTransaction transaction) { 
			if (mMessageListFragment != null) { 
				transaction.hide(mMessageListFragment); 
			} 
			if (mMessageDetailFragment != null) { 
				transaction.hide(mMessageDetailFragment); 
			} 
	}

	@Override
	public void onClick(List<MessageInfo> list) {
		setSelection(1, list);
	}

	@Override
	public void onBackClick() {
		setSelection(0, null);
	}

	@Override
	public void onSelectMessage() {
		// A refresh happens only while the list is shown; an open detail is left as it is.
		if (index == 0) {
			mMessageListFragment.refreshData();
		}
	}

}
