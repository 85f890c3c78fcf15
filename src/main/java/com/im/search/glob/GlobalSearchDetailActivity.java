/*
 * Lists all results of one kind (contacts, groups or topics) that a caller passes in. start packs
 * the key, the type and the result strings as intent extras. onCreate picks the title from the
 * type and builds a heading from the result count, the type's name and the key. It then hands the
 * type check, key, heading and results to DetailResultAdapter.
 */
package com.im.search.glob;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlenix.utils.ApplicationUtil;
import com.dorlalor.im.R;
import com.im.common.activity.BaseUI;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.activity.TitleBarBuilder;

import java.util.ArrayList;

public class GlobalSearchDetailActivity extends BaseUI {
    public static final String TYPE_CONTACTS = "contacts";
    public static final String TYPE_GROUPS = "groups";
    public static final String TYPE_TOPIC = "topic";
    protected @BindView(R.id.recycler_view)
    RecyclerView mRecycler;
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_RESULTS = "results";
    public static final String EXTRA_KEY = "key";
    DetailResultAdapter adapter;

    /**
     * Any type other than contacts or groups, null included, maps to the topics title.
     */
    private int titleFor(String type) {
        if (TYPE_CONTACTS.equals(type))
            return com.im.R.string.search_contacts;
        else if (TYPE_GROUPS.equals(type))
            return com.im.R.string.search_groups;
        else
            return com.im.R.string.topics_up;
    }

    public static final void start(Context context, String key, String type, ArrayList<String> results) {
        Intent intent = new Intent(context, GlobalSearchDetailActivity.class);
        intent.putExtra(EXTRA_KEY, key);
        intent.putExtra(EXTRA_TYPE, type);
        // The list goes in as a Serializable extra, which is how onCreate reads it back.
        intent.putExtra(EXTRA_RESULTS, results);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.im.R.layout.global_search_detail_layout);
        ButterKnife.bind(this);
        TitleBarBuilder builder = new DefaultTitleBarBuilder();
        String type = getIntent().getStringExtra(EXTRA_TYPE);
        builder.titleRes = titleFor(type);
        setupToolbarWithConfig(R.id.toolbar, builder);
        String key = getIntent().getStringExtra(EXTRA_KEY);
        // Read back as the Serializable that start stored and cast to a list of strings.
        ArrayList<String> firstResult = (ArrayList<String>) getIntent().getSerializableExtra(EXTRA_RESULTS);
        String resString = ApplicationUtil.getResString(titleFor(type));
        String title;
        // With a key the heading names the count, the type and the key; without one it uses the
        // related-topics string, with the count passed as text.
        if (!TextUtils.isEmpty(key)) {
            title = getResources().getString(com.im.R.string.search_detail_hint, firstResult.size(), resString, key);
        } else {
            title = getResources().getString(com.im.R.string.related_topics, "" + firstResult.size(), resString);
        }
        // Topic mode is on only for the topic type.
        adapter = new DetailResultAdapter(TYPE_TOPIC.equals(type), key, title, firstResult);
        mRecycler.setLayoutManager(new LinearLayoutManager(this));
        mRecycler.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
