/*
 * A weight picker built from three wheels: a whole part from 1 to 500, a tenths digit, and a kg/lb
 * unit. The constructor inflates the layout, builds the value lists and then configures the
 * wheels. That order matters because setPicker reads both the wheel views and list_one. Changing
 * the unit wheel converts the whole-part wheel between kg and lb, with lastTime and current
 * tracking the change. Submit passes the three selected strings to OnWeightSelectListener and
 * dismisses; cancel only dismisses.
 */
package com.zenbeza.microcomm.healthy.view.pickerview;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zenbeza.microcomm.healthy.R;
import com.zenbeza.microcomm.healthy.view.pickerview.adapter.ArrayWheelAdapter;
import com.zenbeza.microcomm.healthy.view.pickerview.adapter.NumericWheelAdapter;
import com.zenbeza.microcomm.healthy.view.pickerview.lib.WheelView;
import com.zenbeza.microcomm.healthy.view.pickerview.listener.OnItemSelectedListener;
import com.zenbeza.microcomm.healthy.view.pickerview.view.BasePickerView;

import java.util.ArrayList;

/**
 * 选择体重
 *
 */
public class WeightPickerView extends BasePickerView implements View.OnClickListener {
	
	private  String TAG = WeightPickerView.class.getSimpleName();
	
	
	/**
	 * onClick tells the buttons apart by these tags and treats any tag other than cancel as
	 * submit.
	 */
	private static final String TAG_SUBMIT = "submit";
	private static final String TAG_CANCEL = "cancel";
	
	private View btnSubmit, btnCancel;
	private TextView tvTitle;
	private WheelView wv_one;
	private WheelView wv_two;
	private WheelView wv_unit;
	
	private ArrayList<String> list_one;
	private ArrayList<String> list_two;
	private ArrayList<String> list_unit;
	private OnWeightSelectListener weightSelectListener;
	private Context mContext ;
	/**
	 * These hold the previous and current unit-wheel index (0 is kg, 1 is lb). The listener moves
	 * current into lastTime before calling formatData, so conversion runs only on a real unit
	 * change.
	 */
	private int lastTime = -1;
	private int current = 0;

	public WeightPickerView(Context context) {
		super(context);
		setCancelable(true);
		mContext = context ;
		initView();
		initData();
		setPicker();
	}

	private void initView() {
		LayoutInflater.from(mContext).inflate(
				R.layout.pickerview_weight, contentContainer);
		btnSubmit =  findViewById(R.id.btnSubmit);
		btnSubmit.setTag(TAG_SUBMIT);
		btnCancel =  findViewById(R.id.btnCancel);
		btnCancel.setTag(TAG_CANCEL);
		btnSubmit.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		View weightpicker = findViewById(R.id.weightpicker);
		wv_one = (WheelView)weightpicker.findViewById(R.id.weight_one);
		wv_two = (WheelView)weightpicker.findViewById(R.id.weight_two);
		wv_unit = (WheelView)weightpicker.findViewById(R.id.weight_unit);
	}

	/**
	 * @描述:初始化数据
	 */
	private void initData() {
		this.list_one = new ArrayList<>();
		// Index i holds i + 1 zero-padded, giving 500 entries from "01" to "500" (200 kg is 441 lb).
		for (int i = 0; i < 500; i++) {
			list_one.add(String.format("%02d", i + 1));
		}
		
		this.list_two = new ArrayList<>();
		for (int i = 0; i < 10; i++) {
			list_two.add(i + "");
		}
		
		this.list_unit = new ArrayList<>();
		this.list_unit.add("kg");
		this.list_unit.add("lb");
	}

	/**
	 * @描述:设置默认值
	 */
	public void setPicker() {

		// The range comes from list_one's first and last entries, 1 to 500, so the wheel and
		// list_one share indices. Index 60 below is list_one's "61", the value read on submit.
		wv_one.setAdapter(new NumericWheelAdapter(Integer.valueOf(list_one.get(0)), Integer.valueOf(list_one.get(list_one.size() - 1))));
		wv_one.setLabel(".");
		wv_one.setCurrentItem(60);
		// The range 0 to 9 matches list_two's ten entries, which onClick reads by the same index.
		wv_two.setAdapter(new NumericWheelAdapter(0, 9));
		wv_two.setCurrentItem(0);
		wv_two.setCyclic(false);
		wv_unit.setAdapter(new ArrayWheelAdapter<String>(list_unit));
		wv_unit.setCurrentItem(0);// 初始化时显示的数据
		wv_unit.setCyclic(false);
		// Only the unit wheel gets this listener; moving the number wheels never triggers a
		// conversion.
		OnItemSelectedListener listener = new OnItemSelectedListener() {
			public void onItemSelected(int index) {
				lastTime = current ;
				current = index ;
				formatData();
			}
		};
		wv_unit.setOnItemSelectedListener(listener);
		
		wv_one.setTextSize(24);
		wv_two.setTextSize(24);
		wv_unit.setTextSize(24);
	}
	
	/**
	 * @描述:设置默认值
	 */
	public void setPicker(int position_one,int position_two,int position_unit) {

		wv_one.setCurrentItem(position_one);
		wv_two.setCurrentItem(position_two);
		wv_unit.setCurrentItem(position_unit);
		// Syncing current to the preset unit means that picking the same unit again later converts
		// nothing, while switching away converts once.
		current =  position_unit ;
	}
	
	private void formatData() {
		// kg
		int one = wv_one.getCurrentItem();
		int two = wv_unit.getCurrentItem();
		// Unit index 0 is kg, so this branch converts a value entered in lb. The lastTime check
		// skips conversion when the unit index has not changed.
		if (two == 0 && lastTime!=current) {
			// Index one shows one + 1. Example: index 149 ("150") lb gives 150 / 2.2046 = 68.04,
			// truncated to 68, then index 67.
			int kg = (int) (Integer.parseInt(list_one.get(one)) / 2.2046);
			Log.i(TAG, "-------------kg--->" + kg);
			// Only the whole part is converted; the tenths wheel keeps its digit.
			wv_one.setCurrentItem(kg-1);
		} else if (two == 1 && lastTime!=current){
			// lb       
			int lb = (int) (Integer.parseInt(list_one.get(one)) * 2.2046);
			// Math.min keeps the index in range when the lb value exceeds 500: 300 kg gives 661,
			// which is capped to index 499.
			Log.i(TAG, "-------------lb--->" + lb);
			// Example: index 69 ("70") kg gives 154.32, truncated to 154, then index 153.
			wv_one.setCurrentItem(Math.min(lb, list_one.size()) - 1);
		}
	}
	
	public void setEnglishSystem(boolean englishSystem){
		// Passing true selects index 0 (kg) and false selects index 1 (lb). Current is set to
		// match, so the next unit change is compared against this unit.
		wv_unit.setCurrentItem((!englishSystem)? 1 : 0);
		if(englishSystem){
			current = 0 ;
		}else {
			
			current = 1 ;
		}
	}

	@Override
	public void onClick(View v) {
		String tag = (String)v.getTag();
		if(tag .equals(TAG_CANCEL)){
			dismiss();
			return ;
		} else {
			// Without a listener, submit still dismisses but reports nothing.
			if(weightSelectListener != null){
				// Result is {whole part "01"-"500", tenths digit "0"-"9", "kg" or "lb"}.
				String[] weights = new String[]{
								list_one.get(wv_one.getCurrentItem()),
								list_two.get(wv_two.getCurrentItem()),
								list_unit.get(wv_unit.getCurrentItem())};
				weightSelectListener.onWeightSelect(weights);
			}
			dismiss();
			return ;
		}
	}
	
	/**
	 * Receives the three selected strings on submit; cancel makes no callback.
	 */
	public interface OnWeightSelectListener{
		public void onWeightSelect(String[] weights);
	}
	
	public void setOnWeightSelectListener(OnWeightSelectListener listener){
		this.weightSelectListener = listener ;
	}
	
	public void setTitle(String title){
		tvTitle.setText(title);
	}
	
	
}
