/*
 * Shows a titled list of strings and reports the user's choice through two callback interfaces.
 * newInstance packs the title and list into the arguments bundle and keeps both listeners in
 * fields. onCreateView reads the bundle back to fill the title and the ListView. Picking a row
 * fires the select listener with the row's index and text, then the back listener, so a selection
 * also acts as leaving the screen.
 */
package com.mideria.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qualazo.activity.R;

import java.io.Serializable;
import java.util.List;

public class SelectFragment extends Fragment {
	private OnItemSelectListener mOnItemSelectListener;
	private OnBackClickListener mOnBackClickListener;

	public SelectFragment() {

	};

	public static SelectFragment newInstance(String title, List<String> datas,
			OnItemSelectListener selectListener,
			OnBackClickListener backListener) {
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		// The cast throws ClassCastException unless the list's runtime class is Serializable, as
		// ArrayList is; a null list passes through.
		bundle.putSerializable("datas", (Serializable) datas);
		SelectFragment selectFragment = new SelectFragment();
		selectFragment.setArguments(bundle);
		// Listeners live only in fields, not in the bundle; either may be null and is then skipped
		// on click.
		selectFragment.setOnBackClickListener(backListener);
		selectFragment.setOnItemSelectListener(selectListener);
		return selectFragment;
	}

	public void setOnItemSelectListener(OnItemSelectListener listener) {
		mOnItemSelectListener = listener;
	}

	public void setOnBackClickListener(OnBackClickListener listener) {
		mOnBackClickListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_select, null);
		final String title = getArguments().getString("title");
		final List<String> datas = (List<String>) getArguments()
				.getSerializable("datas");
		TextView tv_title = (TextView) contentView.findViewById(R.id.tv_title);
		tv_title.setText(title);
		ImageView back = (ImageView) contentView.findViewById(R.id.im_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnBackClickListener != null) {
					mOnBackClickListener.onBackClick();
				}
			}
		});

		ListView listView = (ListView) contentView
				.findViewById(R.id.item_list);
		listView.setAdapter(new ArrayAdapter(getActivity(),
				R.layout.select_item, datas));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (mOnItemSelectListener != null) {
					// position indexes the same datas list given to the adapter, so position 2
					// yields the third string.
					mOnItemSelectListener.onSelect(position, datas.get(position));
				}
				// Runs after onSelect, so the selection is delivered before the host reacts to the
				// back signal.
				if (mOnBackClickListener != null) {
					mOnBackClickListener.onBackClick();
				}
			}
		});
		return contentView;
	}

	public interface OnItemSelectListener {
		public void onSelect(int position, String data);
	}

	public interface OnBackClickListener {
		public void onBackClick();
	}

}
