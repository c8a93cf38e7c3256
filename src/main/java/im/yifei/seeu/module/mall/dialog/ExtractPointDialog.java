/*
 * Shows a dialog where the user picks an amount to extract, from 1 to 20 steps of 100 points, and
 * reports the amount through PointExtractListener. Set the cap with setMaxPoints and the starting
 * step with setValue before the dialog is created, because configurePicker reads both. onCreate
 * binds the views and configures the picker. Every value change greys out and disables submit when
 * the step times 100 is above the cap.
 */
package im.yifei.seeu.module.mall.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import im.yifei.seeu.R;

import java.lang.reflect.Field;

public class ExtractPointDialog extends Dialog implements NumberPicker.Formatter,NumberPicker.OnValueChangeListener {
    @Bind(R.id.numberPicker)
    NumberPicker mNumberPicker;
    @Bind(R.id.submit)
    TextView     mSubmit;
    /**
     * The default is 0, so without setMaxPoints every step (at least 100) is over the cap and
     * submit stays disabled.
     */
    int maxPoints = 0;
    PointExtractListener listener;
    /**
     * This counts picker steps, not points; points are value times 100.
     */
    int value = 1;

    public ExtractPointDialog(Context context) {
        super(context, R.style.myDialog2);
    }

    private void configurePicker() throws NoSuchFieldException, IllegalAccessException {
        // Blocking descendant focus keeps the picker's inner text field from taking focus, so the
        // value changes by scrolling rather than typing.
        mNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mNumberPicker.setFormatter(this);
        mNumberPicker.setMinValue(1);
        mNumberPicker.setMaxValue(20);
        mNumberPicker.setOnValueChangedListener(this);
        mNumberPicker.setValue(value);
        // NumberPicker.setValue does not call the change listener, so onValueChange is called
        // directly to give submit the right look for the starting step.
        onValueChange(mNumberPicker, value, mNumberPicker.getValue());
        // Reflection reads the picker's private input text field and clears its input filters. If
        // the field is missing, the exception reaches onCreate, which only logs it.
        Field f = NumberPicker.class.getDeclaredField("mInputText");
        f.setAccessible(true);
        EditText inputText = (EditText)f.get(mNumberPicker);
        inputText.setFilters(new InputFilter[0]);
    }

    public ExtractPointDialog setMaxPoints(int maxPoints){
        this.maxPoints = maxPoints;
        return this;
    }

    public void setListener(PointExtractListener listener) {
        this.listener = listener;
    }

    public void setValue(int value) {
        this.value = value;
        // Zero becomes step 1, the picker's minimum. Any other value is stored unchanged and
        // handed to the picker in configurePicker.
        if(this.value == 0){
            this.value = 1;
        }
    }

    @Override
    public String format(int i) {
        // Label for a step: step 3 displays as 300 followed by the points suffix.
        return i*100+"积分";
    }

    @OnClick({R.id.submit,R.id.cancel})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.submit:
                // Without a listener, submit does nothing and the dialog stays open. With one,
                // step 5 reports 500, the step is remembered in value, and the dialog closes.
                if(listener != null){
                    listener.onExtract(mNumberPicker.getValue()*100);
                    value = mNumberPicker.getValue();
                    dismiss();
                }
                break;
            case R.id.cancel:
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pick_extract_point);
        ButterKnife.bind(this);
        try {
            configurePicker();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
        // Setting a background resource can replace the view's padding with the drawable's own, so
        // the four paddings are saved first and restored at the end.
        int[] padding = new int[]{
                mSubmit.getPaddingLeft(),
                mSubmit.getPaddingTop(),
                mSubmit.getPaddingRight(),
                mSubmit.getPaddingBottom()};
        // Example: with maxPoints 450, step 4 (400) enables submit and step 5 (500) disables it.
        if(newVal*100 > maxPoints){
            mSubmit.setBackgroundResource(R.drawable.frame_tv_round_press_gray);
            // A view that is not clickable ignores taps, so a tap cannot report an amount above
            // the cap.
            mSubmit.setClickable(false);
        }else{
            mSubmit.setBackgroundResource(R.drawable.tv_round_green_background);
            mSubmit.setClickable(true);
        }
        mSubmit.setPadding(padding[0],padding[1],padding[2],padding[3]);
    }

    public interface PointExtractListener{
        /**
         * price is in points: the picker step times 100.
         */
        void onExtract(int price);
    }
}
