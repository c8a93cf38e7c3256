// Stand-in for bga-adapter BGAAdapterViewAdapter (obfuscated a_2): a list-backed ListView/GridView adapter binding through j.
package cn.bingoogolapple.androidcommon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class a_2<M> extends BaseAdapter {
    protected final int itemLayoutId;
    /** mContext */
    protected Context b;
    protected List<M> datas = new ArrayList<M>();
    protected d onItemChildClickListener;

    public a_2(Context context, int itemLayoutId) {
        this.b = context;
        this.itemLayoutId = itemLayoutId;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public M getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        j helper;
        if (convertView == null) {
            convertView = LayoutInflater.from(b).inflate(itemLayoutId, parent, false);
            helper = new BGAViewHolderHelper(parent, convertView);
            a(helper);
            convertView.setTag(helper);
        } else {
            helper = (j) convertView.getTag();
        }
        helper.position = position;
        // Only the child-click listener reaches the helper; this stub has no setters for child
        // long-click or checked-change listeners, which BGAAdapterViewAdapter also offers.
        helper.a(onItemChildClickListener);
        a(helper, position, getItem(position));
        return convertView;
    }

    /** setItemChildListener: called once per created row view. */
    protected void a(j helper) {
    }

    /** fillData */
    protected abstract void a(j helper, int position, M model);

    /** setDatas: keeps the caller's list; null empties the current one. */
    public void a(List<M> list) {
        if (list != null) {
            datas = list;
        } else {
            datas.clear();
        }
        notifyDataSetChanged();
    }

    public void setDatas(List<M> list) {
        a(list);
    }

    public void addItem(int position, M model) {
        datas.add(position, model);
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        datas.remove(position);
        notifyDataSetChanged();
    }

    public void setOnItemChildClickListener(BGAOnItemChildClickListener listener) {
        onItemChildClickListener = listener;
    }
}
