/*
 * Shows a list of FaqData entries as rows holding a number and a title. It inflates faq_piece only
 * when no recycled view is given and caches its two text views in a tag holder. All rows share one
 * height, derived from the list view height passed to the constructor.
 */
package com.zenteno.smckihnoapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenteno.smckihnoapp.R;
import com.zenteno.smckihnoapp.data.FaqData;

import java.util.ArrayList;

public class FAQListAdapter extends ArrayAdapter<FaqData> {
    ArrayList<FaqData> items;
    private Context context;
    LayoutInflater inflater;
    AbsListView.LayoutParams lp = null;

    public FAQListAdapter(Context context, int resource, ArrayList<FaqData> items, int listviewHeight) {
        super(context, resource, items);
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        int mHeight = context.getResources().getDisplayMetrics().heightPixels / 10;
        // Row height is a fifth of listviewHeight less 4 pixels, e.g. 1000 gives 196, so about
        // five rows fill the list.
        lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (listviewHeight / 5f) - 4);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public FaqData getItem(int pos) {
        return items.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View v, ViewGroup p) {
        SingasongViewHolder holder;
        FaqData data = items.get(pos);
        if (v == null) {
            v = inflater.inflate(R.layout.faq_piece, p, false);
            v.setLayoutParams(lp);
            holder = new SingasongViewHolder();
            holder.faqNum = (TextView) v.findViewById(R.id.faq_piece_num);
            holder.faqTitle = (TextView) v.findViewById(R.id.faq_piece_title);
            v.setTag(holder);

        } else {
            holder = (SingasongViewHolder) v.getTag();
        }

        // The number is turned into a string because setText with an int would be read as a string
        // resource id.
        holder.faqNum.setText(Integer.toString(data.num));
        holder.faqTitle.setText(data.faqTitle);
        return v;
    }

    static class SingasongViewHolder {
        TextView faqNum;
        TextView faqTitle;
    }
}
