/*
 * Shows a centred country-code picker dialog whose list narrows as the user types in a search box.
 * After onCreate inflates the layout, initLifecycle loads every country into countries, copies
 * them into filteredCountries and wires up the search watcher. The inner adapter reads
 * filteredCountries on each bind, so a filter only has to rebuild that list and call
 * notifyDataSetChanged. Flag bitmaps are decoded on demand and shared through a soft-reference
 * cache. Tapping a row dismisses the dialog and passes its CountryInfo to the listener set with
 * setListener.
 */
package com.im.common.countrycodeselector;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.BaseDialog;
import com.im.R;
import com.im.common.util.ScreenUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CountryCodeDialog extends BaseDialog {
    /**
     * countries is the full list, loaded once in initLifecycle; filteredCountries is what the
     * adapter reads, and it is rebuilt on every search change.
     */
    private ArrayList<CountryInfo> countries = new ArrayList<>();
    private ArrayList<CountryInfo> filteredCountries = new ArrayList<>();

    /**
     * Keyed by the flag resource id as a string. Soft references let bitmaps be dropped under
     * memory pressure, after which loadFlag decodes them again.
     */
    private final Map<String, SoftReference<Bitmap>> flagCache = new HashMap<>();
    private CountrySelectListener listener;
    private Context context;

    public CountryCodeDialog(@NonNull Context context) {
        this(context, 0);
    }

    public CountryCodeDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context=context;
    }

    /**
     * Must run after setContentView, because it looks up views in the inflated layout.
     */
    private void initLifecycle() {
        EditText et_search = findViewById(R.id.et_search);
        RecyclerView rv_list = findViewById(R.id.rv_country);

        countries.clear();
        countries.addAll(CountryInfo.listCountries(getContext(), null));

        filteredCountries.clear();
        filteredCountries.addAll(countries);

        CountryListAdapter adapter = new CountryListAdapter();
        rv_list.setAdapter(adapter);
        rv_list.setLayoutManager(new LinearLayoutManager(getContext()));

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // A leading + is stripped, so "+86" searches for "86".
                String query = s.toString();
                if (!TextUtils.isEmpty(query) && query.startsWith("+")) {
                    query = query.substring(1, query.length());
                }

                filteredCountries.clear();

                // An empty query matches every country, because contains("") is true. Names,
                // English names and ISO codes match case-insensitively as substrings. The dialing
                // code matches as a plain substring of its digits, so "86" also matches 886.
                for (CountryInfo country : countries) {
                    if (country.name.toLowerCase().contains(query.toLowerCase())
                            || String.valueOf(country.dialingCode).contains(query)
                            || String.valueOf(country.englishName).toLowerCase().contains(query.toLowerCase())
                            || String.valueOf(country.isoCode).toLowerCase().contains(query.toLowerCase())) {
                        filteredCountries.add(country);
                    }
                }
                // 布局未完成时微量滚动一下列表
                if (rv_list.isLayoutRequested()) {
                    // The two scrolls cancel out, so the list ends where it started.
                    rv_list.scrollBy(0, 1);
                    rv_list.scrollBy(0, -1);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
    }

    /**
     * A resource id of 0 yields null, which clears the row's flag image. Otherwise the cached
     * bitmap is reused unless its reference was cleared or the bitmap was recycled; in that case
     * the resource is decoded and cached again. Each call wraps the shared bitmap in a new
     * BitmapDrawable.
     */
    private Drawable loadFlag(int resId) {
        if (resId == 0) {
            return null;
        }
        if (flagCache == null || flagCache.get("" + resId) == null || flagCache.get("" + resId) == null || flagCache.get("" + resId).get() == null || flagCache.get("" + resId).get().isRecycled()) {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            flagCache.put("" + resId, new SoftReference<>(bitmap));
        }
        return new BitmapDrawable(context.getResources(), flagCache.get("" + resId).get());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature has to be requested before setContentView adds content, so this call
        // comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_country_picker);
        initLifecycle();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = this.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        // The dialog takes 85% of the display width, rounded; a 1080-pixel-wide display gives 918.
        params.width = Math.round(ScreenUtils.getDisplayWidth(context) * 0.85f);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    public void setListener(CountrySelectListener listener) {
        this.listener = listener;
    }

    /**
     * Holds the three row views so that binding does not look them up again.
     */
    private class CountryViewHolder extends RecyclerView.ViewHolder {
        ImageView flagView;
        TextView nameView;
        TextView codeView;

        CountryViewHolder(View itemView) {
            super(itemView);
            flagView = itemView.findViewById(R.id.flag);
            nameView = itemView.findViewById(com.dorlalor.im.R.id.name);
            codeView = itemView.findViewById(R.id.code);
        }
    }

    private class CountryListAdapter extends RecyclerView.Adapter<CountryViewHolder> {

        @Override
        public int getItemCount() {
            return filteredCountries.size();
        }

        @Override
        public CountryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CountryViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_country, parent, false));
        }

        @Override
        public void onBindViewHolder(CountryViewHolder holder, int position) {
            CountryInfo info = filteredCountries.get(position);

            holder.flagView.setImageDrawable(loadFlag(info.flagResId));
            holder.nameView.setText(info.name);
            holder.codeView.setText("+" + info.dialingCode);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The dialog closes before the listener runs; if no listener is set, a tap
                    // only closes it.
                    CountryCodeDialog.this.dismiss();
                    if (listener != null) {
                        listener.onCountrySelected(info);
                    }
                }
            });
        }
    }
}
