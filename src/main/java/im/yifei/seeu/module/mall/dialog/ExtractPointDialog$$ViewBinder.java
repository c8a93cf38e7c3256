/*
 * Connects ExtractPointDialog to its layout. bind looks up the number picker and the submit view
 * by id, stores both on the target, and sends clicks on submit and cancel to the target's onClick.
 * unbind clears the two stored fields.
 */
package im.yifei.seeu.module.mall.dialog;

import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import im.yifei.seeu.R;

public class ExtractPointDialog$$ViewBinder<T extends ExtractPointDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.numberPicker, "field 'mNumberPicker'");
    target.mNumberPicker = finder.castView(view, R.id.numberPicker, "field 'mNumberPicker'");
    view = finder.findRequiredView(source, R.id.submit, "field 'mSubmit' and method 'onClick'");
    target.mSubmit = finder.castView(view, R.id.submit, "field 'mSubmit'");
    // A debouncing listener drops a click that arrives right after another, so one fast double tap
    // does not run onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Cancel gets only a listener and no field, so unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.cancel, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.mNumberPicker = null;
    target.mSubmit = null;
  }
}
