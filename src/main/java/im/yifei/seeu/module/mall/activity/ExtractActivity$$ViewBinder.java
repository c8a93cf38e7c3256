/*
 * Binds ExtractActivity for ButterKnife. It looks up four required views into the activity's
 * fields. It also attaches debouncing click listeners to three views that call loadCurrentPoint,
 * extract and submit. The fields and methods it touches must not be private, since it assigns and
 * calls them directly.
 */
package im.yifei.seeu.module.mall.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import im.yifei.seeu.R;

public class ExtractActivity$$ViewBinder<T extends ExtractActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is absent from the layout, and the description string names
    // the field in that error.
    view = finder.findRequiredView(source, R.id.currentPoint, "field 'mCurrentPoint'");
    target.mCurrentPoint = finder.castView(view, R.id.currentPoint, "field 'mCurrentPoint'");
    view = finder.findRequiredView(source, R.id.payAccount, "field 'mPayAccount'");
    target.mPayAccount = finder.castView(view, R.id.payAccount, "field 'mPayAccount'");
    view = finder.findRequiredView(source, R.id.extractPoint, "field 'mExtractPoint'");
    target.mExtractPoint = finder.castView(view, R.id.extractPoint, "field 'mExtractPoint'");
    view = finder.findRequiredView(source, R.id.extractMoney, "field 'mExtractMoney'");
    target.mExtractMoney = finder.castView(view, R.id.extractMoney, "field 'mExtractMoney'");
    view = finder.findRequiredView(source, R.id.currentPointArea, "method 'loadCurrentPoint'");
    // The debouncing listener ignores a second click that arrives right after the first, so a
    // double tap calls the method once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.loadCurrentPoint();
      }
    });
    view = finder.findRequiredView(source, R.id.extractArea, "method 'extract'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.extract();
      }
    });
    view = finder.findRequiredView(source, R.id.submit, "method 'submit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.submit();
      }
    });
  }

  /**
   * Only the four fields are cleared; the click listeners stay attached to their views.
   */
  @Override public void unbind(T target) {
    target.mCurrentPoint = null;
    target.mPayAccount = null;
    target.mExtractPoint = null;
    target.mExtractMoney = null;
  }
}
