package im.yifei.seeu.module.mall.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import im.yifei.seeu.R;

/**
 * ButterKnife binder that looks up the required listView for ExtractHistoryActivity and clears it
 * again on unbind.
 */
public class ExtractHistoryActivity$$ViewBinder<T extends ExtractHistoryActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = finder.castView(view, R.id.listView, "field 'listView'");
  }

  @Override public void unbind(T target) {
    target.listView = null;
  }
}
