/*
 * Shows two wheels of two-digit values "00" to "59" with the unit wheel hidden, on the same layout
 * and wheel ids as HeightPickerView. The constructor runs initView, initData and setPicker in that
 * order, since setPicker needs both the wheels and the lists. On submit, the unit wheel's index
 * chooses which lists to read; it stays at 0 unless setPicker(int, int, int) moves it. The result
 * {first, second, unit label} goes to OnTwoSelectListener before the picker is dismissed.
 * formatData, ftInToCm and cmToFtIn carry the cm and ft-in conversion of HeightPickerView, applied
 * to the lists built here.
 */
package com.zenbeza.microcomm.healthy.view.pickerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zenbeza.microcomm.healthy.R;
import com.zenbeza.microcomm.healthy.util.Lug;
import com.zenbeza.microcomm.healthy.view.pickerview.adapter.ArrayWheelAdapter;
import com.zenbeza.microcomm.healthy.view.pickerview.adapter.NumericWheelAdapter;
import com.zenbeza.microcomm.healthy.view.pickerview.lib.WheelView;
import com.zenbeza.microcomm.healthy.view.pickerview.listener.OnItemSelectedListener;
import com.zenbeza.microcomm.healthy.view.pickerview.view.BasePickerView;

import java.util.ArrayList;

public class TwoPickerView extends BasePickerView implements View.OnClickListener {
	private static final String TAG_SUBMIT = "submit";
	private static final String TAG_CANCEL = "cancel";

	private OnTwoSelectListener twoSelectListener;

	private View btnSubmit, btnCancel;
	private TextView tvTitle;
	private Context mContext;

	private WheelView wv_one;
	private WheelView wv_two;
	private WheelView wv_unit;

	private ArrayList<String> list_two;
	private ArrayList<String> list_unit;
	private ArrayList<String> list_one;
	private ArrayList<String> in;
	private ArrayList<String> ft;
	private String TAG = TwoPickerView.class.getSimpleName();
	private int lastTime = -1, current = 0;

	public TwoPickerView(Context context ) {
		super(context);
		this.setCancelable(true);
		this.mContext = context;
		
		initView();
		initData();
		setPicker();
	}

	private void initView() {

		LayoutInflater.from(mContext).inflate(R.layout.pickerview_weight, contentContainer);

		// -----确定和取消按钮
		btnSubmit = findViewById(R.id.btnSubmit);
		btnSubmit.setTag(TAG_SUBMIT);
		btnCancel = findViewById(R.id.btnCancel);
		btnCancel.setTag(TAG_CANCEL);
		btnSubmit.setOnClickListener(this);
		btnCancel.setOnClickListener(this);

		// 顶部标题
		tvTitle = (TextView) findViewById(R.id.tvTitle);

		// ----转轮
		final View optionsPicker = findViewById(R.id.weightpicker);
		
		wv_one = (WheelView) optionsPicker.findViewById(R.id.weight_one);
		wv_two = (WheelView) optionsPicker.findViewById(R.id.weight_two);
		wv_unit = (WheelView) optionsPicker.findViewById(R.id.weight_unit);
		// Hidden, but still given an adapter and read by onClick, so its index picks the lists
		// reported on submit.
		wv_unit.setVisibility(View.GONE);
	}

	private void initData() {

		list_one = new ArrayList<String>();
		
		// Pads values below ten, so index 5 shows "05"; index n holds n.
		for (int i = 0; i < 60; i++)
			list_one.add((i < 10 ? "0" : "") + i);

		list_two = new ArrayList<String>();

		for (int i = 0; i < 60; i++)
			list_two.add((i < 10 ? "0" : "") + i);

		// 备用数据
		list_unit = new ArrayList<String>();
		// Index 0, "cm", is what onClick reports while the hidden unit wheel stays at its default.
		list_unit.add("cm");
		list_unit.add("ft in");

		in = new ArrayList<String>();

		// in holds "0" to "9" and ft below holds "0" to "11", the reverse of HeightPickerView's
		// sizes.
		for (int i = 0; i < 10; i++)
			in.add(i + "");

		ft = new ArrayList<String>();

		for (int i = 0; i < 12; i++)
			ft.add(i + "");

	}

	/**
	 * 设置二级选项的数据
	 */
	@SuppressWarnings("unchecked")
	public void setPicker() {
		
		wv_one.setAdapter(new ArrayWheelAdapter<String>(list_one));
		
		// Defaults are "01" on the first wheel and "30" on the second.
		wv_one.setCurrentItem(1);
		
		wv_one.setCyclic(false);

		wv_two.setAdapter(new ArrayWheelAdapter<String>(list_two));
		
		wv_two.setCurrentItem(30);
		
		wv_two.setCyclic(true);

		wv_unit.setAdapter(new ArrayWheelAdapter<String>(list_unit));
		
		wv_unit.setCurrentItem(0);
		
		wv_unit.setCyclic(false);

		OnItemSelectedListener listener = new OnItemSelectedListener() {

			public void onItemSelected(int index) {
				lastTime = current;
				current = index;
				Lug.i(TAG,
						"-------------lastTime-------->" + lastTime + "  current------------->" + current);
				formatData(index);
			}
		};
		
		wv_one.setTextSize(24);
		wv_two.setTextSize(24);
		wv_unit.setTextSize(24);
		
	}

	/**
	 * Sets the three indices directly, with no adapter swap or conversion; an option3 of 1 makes
	 * onClick read ft and in instead of the two-digit lists.
	 */
	public void setPicker(int option1, int option2, int option3) {

		wv_one.setCurrentItem(option1);
		wv_two.setCurrentItem(option2);
		wv_unit.setCurrentItem(option3);
	}

	/**
	 * Same logic as HeightPickerView.formatData; positions are read before the adapter swap, so
	 * they index the lists being left.
	 */
	private void formatData(int index) {
		int positionone = wv_one.getCurrentItem();
		int positiontwo = wv_two.getCurrentItem();
		int positionthree = wv_unit.getCurrentItem();
		if (index == 0 && lastTime != current) {// 英制到公制

			wv_one.setAdapter(new NumericWheelAdapter(Integer.valueOf(list_one.get(0)),
					Integer.valueOf(list_one.get(list_one.size() - 1))));

			wv_two.setAdapter(new ArrayWheelAdapter<String>(list_two));

			/*
			 * 英制转换成公制
			 */
			int[] cmformat = { Integer.parseInt(ft.get(positionone)), Integer.parseInt(in.get(positiontwo)) };
			// For example, {4, 3} gives (4 * 12 + 3) * 2.54 = 129.54, truncated to 129, placing
			// the wheels at 1 and 29.
			int m = ftInToCm(cmformat);
			wv_one.setCurrentItem(m / 100);
			wv_two.setCurrentItem(m - m / 100 * 100);

		} else if (index == 1 && lastTime != current) {// 公制到英制

			wv_one.setAdapter(new ArrayWheelAdapter<String>(ft));

			wv_two.setAdapter(new ArrayWheelAdapter<String>(in));

			// For example, positions 1 and 30 give 1 * 100 + 30 = 130, and 130 / 2.54 / 12 is
			// about 4.27, so cmToFtIn returns {4, 3}.
			int m = Integer.parseInt(list_one.get(positionone)) * 100 + Integer.parseInt(list_two.get(positiontwo));
			/*
			 * 公制转换英制
			 */
			int[] cmformat = cmToFtIn(m);

			wv_one.setCurrentItem(cmformat[0]);
			wv_two.setCurrentItem(cmformat[1]);

		}
	}

	/**
	 * Total inches times 2.54, with the fraction dropped.
	 */
	private int ftInToCm(int[] ftInArr) {
		double tmp = (ftInArr[0] * 12 + ftInArr[1]) * 2.54;
		return (int) tmp;
	}

	private int[] cmToFtIn(int cm) {
		int[] ftIn = new int[2];
		// Whole feet are the integer part, and inches are the truncated remainder times 12.
		double tmp = cm / 2.54 / 12;
		ftIn[0] = (int) (tmp);
		ftIn[1] = (int) ((tmp - ftIn[0]) * 12);
		return ftIn;
	}

	@Override
	public void onClick(View v) {
		String tag = (String) v.getTag();
		if (tag.equals(TAG_CANCEL)) {
			dismiss();
			return;
		} else {
			if (twoSelectListener != null) {
				String[] content = new String[3];
				// Unit index 0 reads the two-digit lists; the defaults yield {"01", "30", "cm"}.
				if (wv_unit.getCurrentItem() == 0) {
					content[0] = list_one.get(wv_one.getCurrentItem());
					content[1] = list_two.get(wv_two.getCurrentItem());
				} else {
					content[0] = ft.get(wv_one.getCurrentItem());
					content[1] = in.get(wv_two.getCurrentItem());
				}

				content[2] = list_unit.get(wv_unit.getCurrentItem());
				twoSelectListener.onTwoSelect(content);
			}
			dismiss();
			return;
		}
	}

	/**
	 * Replaces any earlier listener; with null, submit only dismisses.
	 */
	public void setOnTwoSelectListener(OnTwoSelectListener twoSelectListener) {
		this.twoSelectListener = twoSelectListener;
	}

	public void setTitle(String title) {
		tvTitle.setText(title);
	}

	/**
	 * Receives {first wheel, second wheel, unit label} as built in onClick.
	 */
	public interface OnTwoSelectListener {
		public void onTwoSelect(String[] content);
	}

}
