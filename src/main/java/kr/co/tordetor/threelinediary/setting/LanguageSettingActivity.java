/*
 * Lets the user choose which language the timeline is queried in, or all languages. The list holds
 * Locale.ROOT first, standing for all languages, followed by LangProperties.supportedLocaleList. A
 * tap stores the chosen locale's language code through FBCommon.Langcode and redraws the list.
 * Each row marks itself selected when its language equals the stored query code.
 */
package kr.co.tordetor.threelinediary.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kr.co.tordetor.threelinediary.LangProperties;
import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.TLDBaseActivity;
import kr.co.tordetor.threelinediary.common.ui.TLDArrayAdapter;
import kr.co.tordetor.threelinediary.common.utils.TypeFaceUtils;

public class LanguageSettingActivity extends TLDBaseActivity {
    private SimpleAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_language);

        final ImageView back_btn = findViewById(R.id.act_setting_language_iv_back_btn);
        final TextView tv_title = findViewById(R.id.act_setting_language_tv_title);

        final ListView listView = findViewById(R.id.act_setting_language_listview);

        setSystemFont(tv_title);
        back_btn.setOnClickListener((v) -> onBackPressed());

        List<Locale> list = new ArrayList<>();
        // Placing ROOT at index 0 makes the "all languages" row always the first entry.
        list.add(0, Locale.ROOT);
        list.addAll(LangProperties.supportedLocaleList);
        listView.setAdapter(adapter = new SimpleAdapter(this, list));

        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Stores only the language part of the locale, so locales that differ only by country
            // would store the same code.
            FBCommon.Langcode.setQueryLangcode(LanguageSettingActivity.this, adapter.getItem(position).getLanguage());
            // Rebinds every row so the selected marker moves to the row just tapped.
            adapter.notifyDataSetChanged();
        });
    }

    @Override
    protected String getScreenName() {
        return "setting_timeline_language";
    }

    static class SimpleAdapter extends TLDArrayAdapter<Locale> {
        SimpleAdapter(Context context, List<Locale> items) {
            super(context, items);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.view_item_locale, parent, false);
            }

            // The holder is looked up separately from inflation, so a view that arrives without a
            // holder tag still gets one built and cached.
            ItemHolder holder = (ItemHolder) convertView.getTag();
            if (holder == null) {
                holder = new ItemHolder();
                holder.tvTitle = convertView.findViewById(R.id.view_item_select_locale_tv_title);
                holder.vSelected = convertView.findViewById(R.id.view_item_select_locale_btn_selected);
                convertView.setTag(holder);
            }

            Locale locale = getItem(position);

            if (Locale.ROOT.equals(locale)) {
                // ROOT has no displayable language name of its own, so it shows a string resource
                // instead.
                holder.tvTitle.setText(getContext().getString(R.string.setting_item_timeline_all_languages));
            } else {
                // Names each language in its own language, e.g. Locale.JAPANESE displays as 日本語,
                // and the font is then picked for that locale.
                holder.tvTitle.setText(locale.getDisplayLanguage(locale));
            }
            TypeFaceUtils.setLocaleFont(locale, holder.tvTitle);

            // The marker is computed anew on every bind, so after notifyDataSetChanged only rows
            // matching the current query code stay selected.
            holder.vSelected.setSelected(locale.getLanguage().equals(FBCommon.Langcode.getQueryLangcode()));

            return convertView;
        }

        @Override
        public Locale getItem(int position) {
            final Locale locale = super.getItem(position);
            // Maps a null entry to ROOT, so getView and the click handler never dereference null.
            return locale == null ? Locale.ROOT : locale;
        }
    }

    static class ItemHolder {
        TextView tvTitle;
        View vSelected;
    }

}
