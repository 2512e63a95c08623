/*
 * Binds each PraxisesInfo to a row that shows its index in one of three text views, picked by the
 * answer state: unanswered, right or wrong. For et_code "4" or "5" with several parts, getView
 * folds the parts' is_correct values into one state using the hasRight, hasWrong and hasEmpty
 * fields, which it clears after each such row; other items use the first part's value. showResult
 * sets the visible view and, together with getView, clears the shared complete flag. getView hands
 * that flag to AssignmentActivity.setPracticeEnabled when the last position is bound.
 */
package com.mirotec.client.ui.evaluation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mirotec.client.family.R;
import com.mirotec.client.ui.evaluation.object.PraxisInfo;
import com.mirotec.client.ui.evaluation.object.PraxisesInfo;
import com.mirotec.client.ui.evaluation.ui.AssignmentActivity;

import java.util.List;

public class AssignmentListAdapter extends BaseAdapter {
	private List<PraxisesInfo> items;
	Context context;
	private boolean hasEmpty = false;
	private boolean hasWrong = false;
	private boolean hasRight = false;
	/**
	 * Starts true and is only ever set to false in this class, never back to true, so once a row
	 * clears it, it stays false for the adapter's lifetime.
	 */
	private boolean complete = true;

	public AssignmentListAdapter(Context context, List<PraxisesInfo> items) {
		this.items = items;
		this.context = context;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int location) {
		return items.get(location);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AssignmentHolder holder;
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(
					R.layout.assignment_item, null);
			holder = new AssignmentHolder();
			holder.firstText = (TextView) convertView
					.findViewById(R.id.assignment_item_text2);
			holder.secondText = (TextView) convertView
					.findViewById(R.id.assignment_item_text3);
			holder.thirdText = (TextView) convertView
					.findViewById(R.id.assignment_item_text4);
			convertView.setTag(holder);
		} else {
			holder = (AssignmentHolder) convertView.getTag();
		}

		// 对item里的数据赋值
		PraxisesInfo info = items.get(position);
		String et_code = info.getEt_code();
		List<PraxisInfo> practices = info.getPraxis();
		if (practices != null && practices.size() > 0) {
			if ("4".equals(et_code) || "5".equals(et_code)) {
				// With a single part there is nothing to fold, so that part's is_correct value is
				// shown as it is.
				if (practices.size() > 1) {
					for (PraxisInfo practicesInfo : practices) {
						if ("0".equals(practicesInfo.getIs_correct())) {// 错
							hasWrong = true;
						} else if ("1".equals(practicesInfo.getIs_correct())) {// 对
							hasRight = true;
						} else if ("".equals(practicesInfo.getIs_correct())) {// 没做
							hasEmpty = true;
						}
					}
					String result;
					// Any right part gives "1", and wrong plus unanswered gives "0". Only
					// wrong parts give "0", and only unanswered parts give "". For example
					// ["0","0"] gives "0" and ["0","1"] gives "1".
					if (hasRight) {
						result = "1";
						complete = false;
					} else if (hasWrong && hasEmpty) {
						result = "0";
						complete = false;
					} else if (hasWrong) {
						result = "0";
					} else if (hasEmpty) {
						result = "";
						complete = false;
					} else {
						result = "1";
						complete = false;
					}
					showResult(holder.firstText, holder.secondText,
							holder.thirdText, result, String.valueOf(info.getIndex()));
					// The flags are fields, so they must be cleared here or the next folded row
					// would inherit this row's states.
					hasEmpty = false;
					hasWrong = false;
					hasRight = false;
				} else {
					showResult(holder.firstText, holder.secondText,
							holder.thirdText, practices.get(0).getIs_correct(), String.valueOf(info.getIndex()));
				}
			} else {
				showResult(holder.firstText, holder.secondText,
						holder.thirdText, practices.get(0).getIs_correct(), String.valueOf(info.getIndex()));
			}
		}

		// Runs when the last row is bound, so complete reflects the rows bound so far; context
		// must be an AssignmentActivity or this cast throws ClassCastException.
		if (position == items.size() - 1) {
			((AssignmentActivity) context).setPracticeEnabled(complete);
		}

		return convertView;
	}

	/**
	 * 根据作答结果，在对应的文本中显示题号
	 */
	private void showResult(TextView first_text, TextView second_text,
			TextView third_text, String str, String index) {
		if ("".equals(str)) {// 未做
			first_text.setVisibility(View.VISIBLE);
			second_text.setVisibility(View.GONE);
			third_text.setVisibility(View.GONE);
			first_text.setText(index);
			complete = false;
		} else if ("1".equals(str)) {// 已做且做对
			first_text.setVisibility(View.GONE);
			second_text.setVisibility(View.VISIBLE);
			third_text.setVisibility(View.GONE);
			second_text.setText(index);
			complete = false;
		} else if ("0".equals(str)) {// 已做且做错
			// Only the wrong state leaves complete unchanged.
			first_text.setVisibility(View.GONE);
			second_text.setVisibility(View.GONE);
			third_text.setVisibility(View.VISIBLE);
			third_text.setText(index);
		} else {
			// Any other value, null included, ends up here and shows like "1" in second_text,
			// because "".equals(null) and the other checks are all false.
			first_text.setVisibility(View.GONE);
			second_text.setVisibility(View.VISIBLE);
			third_text.setVisibility(View.GONE);
			second_text.setText(index);
			complete = false;
		}
	}

	/**
	 * Caches the three views looked up once per inflated row, so recycled rows skip findViewById.
	 */
	static class AssignmentHolder {
		TextView firstText;
		TextView secondText;
		TextView thirdText;
	}
}
