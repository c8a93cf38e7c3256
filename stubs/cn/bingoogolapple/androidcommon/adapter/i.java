// Stand-in for bga-adapter BGARecyclerViewHolder (obfuscated i): holds the helper and reports item clicks.
package cn.bingoogolapple.androidcommon.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class i extends RecyclerView.ViewHolder {
    private final BGAViewHolderHelper helper;

    public i(final RecyclerView recyclerView, View itemView, final f clickListener, final g longClickListener) {
        super(itemView);
        helper = new BGAViewHolderHelper(recyclerView, itemView);
        helper.holder = this;
        if (clickListener != null) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.b(recyclerView, v, getAdapterPosition());
                }
            });
        }
        if (longClickListener != null) {
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return longClickListener.a(recyclerView, v, getAdapterPosition());
                }
            });
        }
    }

    public BGAViewHolderHelper a() {
        return helper;
    }
}
