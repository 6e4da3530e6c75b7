/*
 * Feeds a ListView from a list of AddressItem, one platform simple_list_item_1 row per item
 * showing its description. The adapter keeps the caller's list itself rather than a copy, so count
 * and rows follow that list.
 */
package com.raltefen.fifili.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raltefen.fifili.model.AddressItem;

import java.util.ArrayList;

/**
 * Backs the address dialog's list: one line a found address, its description.
 */
public class AddressListAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private ArrayList<AddressItem> listData;

    public AddressListAdapter(Context aContext, ArrayList<AddressItem> listData) {
        this.listData = listData;
        layoutInflater = LayoutInflater.from(aContext);
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable when the list changes.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused and only a null convertView inflates a new one; the text is set
        // on every call, so reused rows never show stale text.
        if (convertView == null) {
            convertView = layoutInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(listData.get(position).getDescription());
        return convertView;
    }
}
