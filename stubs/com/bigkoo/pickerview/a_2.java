// Stand-in for Android-PickerView's OptionsPickerView (obfuscated a_2): a bottom popup with up to three linked wheels.
package com.bigkoo.pickerview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class a_2 extends PopupWindow {

    /** OnOptionsSelectListener */
    public interface a_3 {
        void a(int options1, int options2, int options3);
    }

    private final NumberPicker[] wheels = new NumberPicker[3];
    private final TextView[] labels = new TextView[3];
    private ArrayList<String> options1;
    private ArrayList<ArrayList<String>> options2;
    private ArrayList<ArrayList<ArrayList<String>>> options3;
    private boolean linkage;
    private a_3 listener;

    public a_2(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        // Only a confirm button is built, unlike the library's options picker, which also has a
        // cancel button; here, the back key or a touch outside the popup is the only way to close
        // it without a choice.
        Button confirm = new Button(context);
        confirm.setText("确定");
        root.addView(confirm, new LinearLayout.LayoutParams(-2, -2, 0));
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        for (int i = 0; i < 3; i++) {
            wheels[i] = new NumberPicker(context);
            wheels[i].setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            labels[i] = new TextView(context);
            row.addView(wheels[i], new LinearLayout.LayoutParams(0, -2, 1));
            row.addView(labels[i]);
        }
        root.addView(row);
        wheels[0].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (linkage) fill(newVal, 0, 0);
            }
        });
        wheels[1].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (linkage) fill(wheels[0].getValue(), newVal, 0);
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.a(wheels[0].getValue(), wheels[1].getValue(), wheels[2].getValue());
                dismiss();
            }
        });
        setContentView(root);
        setWidth(-1);
        setHeight(-2);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    /** setPicker */
    public void a(ArrayList<String> options1, ArrayList<ArrayList<String>> options2,
                  ArrayList<ArrayList<ArrayList<String>>> options3, boolean linkage) {
        this.options1 = options1;
        this.options2 = options2;
        this.options3 = options3;
        this.linkage = linkage;
        fill(0, 0, 0);
    }

    /** setLabels */
    public void a(String label1, String label2, String label3) {
        labels[0].setText(label1);
        labels[1].setText(label2);
        labels[2].setText(label3);
    }

    /** setSelectOptions */
    public void a(int option1, int option2, int option3) {
        fill(option1, option2, option3);
    }

    /** setOnoptionsSelectListener */
    public void a(a_3 listener) {
        this.listener = listener;
    }

    private void fill(int o1, int o2, int o3) {
        set(wheels[0], options1, o1);
        List<String> second = options2 == null || options2.isEmpty() ? null : options2.get(linkage ? wheels[0].getValue() : 0);
        set(wheels[1], second, o2);
        List<String> third = null;
        if (options3 != null && !options3.isEmpty()) {
            List<ArrayList<String>> byCity = options3.get(linkage ? wheels[0].getValue() : 0);
            if (!byCity.isEmpty()) third = byCity.get(linkage ? wheels[1].getValue() : 0);
        }
        set(wheels[2], third, o3);
    }

    private static void set(NumberPicker wheel, List<String> values, int selected) {
        if (values == null || values.isEmpty()) {
            wheel.setVisibility(View.GONE);
            wheel.setDisplayedValues(null);
            wheel.setMaxValue(0);
            return;
        }
        wheel.setVisibility(View.VISIBLE);
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(values.size() - 1);
        wheel.setDisplayedValues(values.toArray(new String[0]));
        wheel.setValue(Math.min(selected, values.size() - 1));
    }
}
