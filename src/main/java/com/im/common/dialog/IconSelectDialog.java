/*
 * Shows a bottom dialog with a five-column grid of icons built from integer pairs. The second
 * element of each pair is the drawable resource that is shown. Tapping a cell passes the whole
 * pair to the callback and dismisses the dialog; the cancel view dismisses without calling back.
 */
package com.im.common.dialog;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.CallbackUtils;
import com.im.R;
import com.im.common.adapter.BaseRecyclerAdapter;
import com.im.common.adapter.BaseViewHolder2;
import com.im.common.adapter.SimpleViewHolder;

import java.util.List;

public class IconSelectDialog extends BottomDialog {


    private RecyclerView recyclerView;
    private TextView title;
    private TextView cancelView;
    private BaseRecyclerAdapter adapter;
    private List<Pair<Integer,Integer>> icons;


    private CallbackUtils.Callback2<Pair<Integer,Integer>> callback;
    public IconSelectDialog(@NonNull Context context, List<Pair<Integer,Integer>> icons, CallbackUtils.Callback2<Pair<Integer,Integer>> callback) {
        super(context);
        if (icons ==null || icons.size() == 0) {
            dismiss();
        }
        this.icons = icons;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.folder_icon_select);

        title = findViewById(R.id.tv_category);
        cancelView = findViewById(R.id.cancel_tv);
        cancelView.setOnClickListener((view) -> onCancelClick(view));

        title.setAllCaps(true);
        title.setText(R.string.choose_icon);

        recyclerView = findViewById(R.id.rv_emojis);
        // With five columns, 12 icons fill two full rows plus a third row with two cells.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 5));
        recyclerView.setAdapter(adapter = new BaseRecyclerAdapter<Pair<Integer, Integer>>() {
            @NonNull
            @Override
            public BaseViewHolder2 onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new SimpleViewHolder<Pair<Integer, Integer>>(createView(R.layout.folder_icon_item, parent), true) {

                    ImageView icon;

                    @Override
                    public void initView(View itemView) {
                        icon = itemView.findViewById(R.id.icon_iv);
                    }

                    @Override
                    public void bindData(int position, Pair<Integer, Integer> item) {
                        // Only the second element is drawn; the first element only reaches the
                        // callback.
                        icon.setImageResource(item.second);
                    }
                };
            }

            @Override
            public void invokeItemClick(int position, View view, Pair<Integer, Integer> item) {
                // The callback gets the whole tapped pair, and then the dialog closes.
                CallbackUtils.call(callback, item);
                dismiss();
            }
        });


        adapter.setData2(icons);
    }

    private void onCancelClick(View view) {
        dismiss();
    }
}
