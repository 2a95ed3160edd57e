/*
 * Shows a height picker with two number wheels and a unit wheel offering "cm" and "ft in". In cm
 * mode the first wheel offers 0 to 3 and the second "00" to "99", which formatData combines as
 * first * 100 + second centimetres; in "ft in" mode they show feet 0 to 9 and inches 0 to 11. A
 * selection on the unit wheel shifts current into lastTime, stores the new index in current and
 * calls formatData. Only when the two differ does formatData swap both number wheels' adapters and
 * convert the reading with cmToFtIn or ftInToCm. setEnglishSystem drives the same path, while
 * setPicker(int, int, int) goes through formatSetData, which swaps adapters without converting,
 * and submit sends the two displayed strings plus the unit label to OnHeightSelectListener, then
 * dismisses.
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

public class HeightPickerView extends BasePickerView implements View.OnClickListener {
    private static final String TAG_SUBMIT = "submit";
    private static final String TAG_CANCEL = "cancel";

    private OnHeightSelectListener heightSelectListener;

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
	private String TAG = HeightPickerView.class.getSimpleName();
	/**
	 * lastTime and current hold the previous and the present unit index; current starts at 0 to
	 * match the "cm" default, and -1 marks that no unit change has been seen yet.
	 */
	private int lastTime=-1 , current=0 ;
    public HeightPickerView(Context context) {
        super(context);
        this.setCancelable(true);
        this.mContext = context;
        initView();
        initData();
        setPicker();
    }

    private void initView() {

        // Reuses the weight picker layout; its three wheels are found by the weight_* ids below.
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
        
 
    }

    private void initData() {
        
        list_one = new ArrayList<String>();
        
        // Gives "0" to "3", the hundreds part of the cm value.
        for (int i = 0; i < 4; i++)
            list_one.add(i + "");
        
        list_two = new ArrayList<String>();
        
        // Pads values below ten, so i = 5 gives "05"; with the first wheel at 1, index 69 reads as
        // 169 cm.
        for (int i = 0; i < 100; i++)
        	list_two.add((i < 10 ? "0" : "") + i);
       
        list_unit = new ArrayList<String>();
        
        list_unit.add("cm");
        list_unit.add("ft in");
        
        //备用数据
        in = new ArrayList<String>();
        
        // Inches "0" to "11" for the "ft in" mode.
        for (int i = 0; i < 12; i++)
            in.add(i + "");
        
        ft = new ArrayList<String>();
        
        // Feet "0" to "9".
        for (int i = 0; i < 10; i++)
        	ft.add(i + "");
      
        
    }

    /**
     * 设置二级选项的数据
     */
    @SuppressWarnings("unchecked")
    public void setPicker() {

        wv_one.setAdapter(new ArrayWheelAdapter<String>(list_one));
        // Defaults are first wheel 1 and second wheel 69, that is 169 cm.
        wv_one.setCurrentItem(1);
        wv_one.setCyclic(false);
        
        wv_two.setAdapter(new ArrayWheelAdapter<String>(list_two));
        wv_two.setCurrentItem(69);
        wv_two.setCyclic(true);
        
        wv_unit.setAdapter(new ArrayWheelAdapter<String>(list_unit));
        wv_unit.setCurrentItem(0);
        wv_unit.setCyclic(false);
        
        // Attached only to the unit wheel below, so moving the number wheels never triggers a
        // conversion.
        OnItemSelectedListener listener = new OnItemSelectedListener() {

            public void onItemSelected(int index) {
            	// Shifting before formatData lets it see whether the unit actually changed.
            	lastTime = current;
            	current=index;
            	Lug.i(TAG, "-------------lastTime-------->"+lastTime+"  current------------->"+current);
            	formatData(index);
            }
        };
        wv_unit.setOnItemSelectedListener(listener);
        wv_one.setTextSize(24);
        wv_two.setTextSize(24);
        wv_unit.setTextSize(24);
        
    }
    
    
    /**
     * The option indices must already fit the target unit: nothing is converted, and the indices
     * set here are re-applied in formatSetData after its adapter swap.
     */
    public void setPicker(int option1, int option2, int option3) {

        wv_one.setCurrentItem(option1);
        wv_two.setCurrentItem(option2);
        wv_unit.setCurrentItem(option3);
        formatSetData( option1,  option2,  option3);
    }
    private void formatSetData(int option1, int option2, int option3){
    
    	int positionone = wv_one.getCurrentItem();
    	int positiontwo = wv_two.getCurrentItem();
        int positionthree = option3;
        wv_unit.setCurrentItem(option3);
        // Sets current without touching lastTime, so a later selection on the unit wheel is
        // compared against option3.
        current = positionthree;
        // Index 0 installs the cm lists and index 1 the ft and in lists; any other option3 leaves
        // the adapters as they were.
        if(positionthree == 0 ){//英制到公制
			
			wv_one.setAdapter(new NumericWheelAdapter(Integer.valueOf(list_one.get(0)),Integer.valueOf(list_one.get(list_one.size()-1))));
			
			wv_two.setAdapter(new ArrayWheelAdapter<String>(list_two));
			
			// Re-applied because the adapters were just replaced.
			wv_one.setCurrentItem(option1);
			wv_two.setCurrentItem(option2);;
		
        }else if(positionthree == 1){//公制到英制
        	
			wv_one.setAdapter(new ArrayWheelAdapter<String>(ft));
			
			wv_two.setAdapter(new ArrayWheelAdapter<String>(in));
			
			wv_one.setCurrentItem(option1);
			wv_two.setCurrentItem(option2);

		}
        
    }
    
    
    private void formatData(int index){
    	// Positions are read before the adapters are swapped, so they are interpreted against the
    	// lists of the unit being left.
    	int positionone = wv_one.getCurrentItem();
    	int positiontwo = wv_two.getCurrentItem();
        int positionthree = wv_unit.getCurrentItem();
        // index equals current on both call paths (the listener and setEnglishSystem), so this
        // branch runs only when the unit changed to cm.
        if(index == 0 && lastTime != current ){//英制到公制
			
			wv_one.setAdapter(new NumericWheelAdapter(Integer.valueOf(list_one.get(0)),Integer.valueOf(list_one.get(list_one.size()-1))));
			
			wv_two.setAdapter(new ArrayWheelAdapter<String>(list_two));
			
			/*
			 * 英制转换成公制
			 */
			int[] cmformat = {Integer.parseInt(ft.get(positionone)) , Integer.parseInt(in.get(positiontwo))};
			// For example, 5 ft 6 in gives (5 * 12 + 6) * 2.54 = 167.64, truncated to 167, so the
			// wheels go to 1 and 67; both conversions truncate, so 169 cm switched to ft in and
			// back comes out as 167 cm.
			int m = ftInToCm(cmformat);
			wv_one.setCurrentItem(m /100);
			wv_two.setCurrentItem(m - m/100*100);
		
        }else if(index==1 && lastTime != current){//公制到英制
        	
			wv_one.setAdapter(new ArrayWheelAdapter<String>(ft));
			
			wv_two.setAdapter(new ArrayWheelAdapter<String>(in));
			
			// Rebuilds centimetres from the cm wheels: positions 1 and 69 give 1 * 100 + 69 = 169.
			int m = Integer.parseInt(list_one.get(positionone)) * 100 + Integer.parseInt(list_two.get(positiontwo));
			/*
			 * 公制转换英制
			 */
			int[] cmformat = cmToFtIn(m);
			
			// cmToFtIn(169) gives {5, 6}, which index "5" in ft and "6" in in.
			wv_one.setCurrentItem(cmformat[0]);
			wv_two.setCurrentItem(cmformat[1]);

		}
    }
    
    private int ftInToCm(int[] ftInArr){
    	// Converts to total inches, then to centimetres, and drops the fraction.
    	double tmp = (ftInArr[0] * 12 + ftInArr[1])*2.54;
    	return (int)tmp;
    }
    private int[] cmToFtIn(int cm){
    	int[] ftIn=new int[2];
    	// Total feet as a fraction: 169 / 2.54 / 12 is about 5.545, so feet is 5 and 0.545 * 12,
    	// about 6.5, truncates to 6 inches.
    	double tmp = cm / 2.54 /12;
    	ftIn[0] = (int)( tmp );
    	ftIn[1] = (int)((tmp - ftIn[0]) *12);
    	return ftIn;
    }
    /**
     * 0为公制，1为英制
     */
    public void setEnglishSystem(boolean measureSystem) {
          // true selects index 0 ("cm") and false selects index 1 ("ft in"). current is set too,
          // so the next unit change is detected, and the number wheels are moved to that unit.
          wv_unit.setCurrentItem(measureSystem ? 0 : 1);
          // lastTime takes the old current first, so formatData converts only when the requested
          // unit differs from the present one.
          lastTime = current;
          if(measureSystem){
          	current = 0 ;
          }else{
          	current = 1 ;
          }
          formatData(current);
    }


    @Override
    public void onClick(View v) {
        String tag = (String) v.getTag();
        if (tag.equals(TAG_CANCEL)) {
            dismiss();
            return;
        } else {
            if (heightSelectListener != null) {
                String[] content = new String[3];
                // Unit index 0 reads the cm lists and 1 the ft and in lists, matching the adapters
                // formatData installs; the defaults give {"1", "69", "cm"}.
                if (wv_unit.getCurrentItem() == 0) {
                    content[0] = list_one.get(wv_one.getCurrentItem());
                    content[1] = list_two.get(wv_two.getCurrentItem());
                } else {
                    content[0] = ft.get(wv_one.getCurrentItem());
                    content[1] = in.get(wv_two.getCurrentItem());
                }

                content[2] = list_unit.get(wv_unit.getCurrentItem());
                heightSelectListener.onHeightSelect(content);
            }
            dismiss();
            return;
        }
    }

    /**
     * Replaces any earlier listener; with null, submit only dismisses.
     */
    public void setOnHeightSelectListener(OnHeightSelectListener heightSelectListener) {
        this.heightSelectListener = heightSelectListener;
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    /**
     * Receives {first wheel, second wheel, unit label} as built in onClick.
     */
    public interface OnHeightSelectListener {
        public void onHeightSelect(String[] content);
    }
}
