/*
 * Binds a list of Contact entries to RecyclerView rows. Each row is inflated from one item layout,
 * filled with the contact's name and phone number, and reports taps to the listener given at
 * construction. The adapter keeps the caller's list itself rather than a copy, so changes to it
 * appear only after the owner notifies the adapter.
 */
package com.evrerel.moudleapp.moudlevoip.demo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrerel.moudleapp.moudlevoip.R;
import com.evrerel.moudleapp.moudlevoip.bean.Contact;
import com.evrerel.moudleapp.moudlevoip.manager.OnAdapterClickListener;

import java.util.List;

public class ImsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private List<Contact> list = null;
    private OnAdapterClickListener<Contact> mListener = null;
    private Context mContext;

    public ImsAdapter(List<Contact> list, Context context, OnAdapterClickListener listener) {
        this.list = list;
        this.mListener = listener;
        mContext = context;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.voip_adapter_ims_item, parent, false);
        return new ContactViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder builds only ContactViewHolder, whatever the
        // viewType.
        final Contact contactEntity = list.get(position);
        initContactViewHolder((ContactViewHolder) holder, contactEntity);
    }


    @Override
    public int getItemCount() {
        return list.size();
    }


    /**
     * 初始化联系人界面 ViewHolder
     *
     * @param holder
     * @param contactEntity
     */
    private void initContactViewHolder(ContactViewHolder holder, final Contact contactEntity) {
        // A new listener is set on every bind, so a recycled row reports the contact it shows now,
        // not the one it was first bound to; with a null listener taps do nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.onItemClick(contactEntity);
            }
        });
        holder.mName.setText(contactEntity.getName());
        holder.mMobile.setText(contactEntity.getPhoneNum());
    }


    /**
     * Looks up the row's child views once per inflated row so later binds reuse them instead of
     * searching the view tree again.
     */
    private static class ContactViewHolder extends RecyclerView.ViewHolder {
        private TextView mName;
        private TextView mMobile;
        private ImageView mAvView;
        private View mBottomLine;

        public ContactViewHolder(View itemView) {
            super(itemView);
            mName = (TextView) itemView.findViewById(R.id.item_contact_name);
            mMobile = (TextView) itemView.findViewById(R.id.item_contact_mobile);
            mAvView = (ImageView) itemView.findViewById(R.id.item_contact_img);
            mBottomLine = itemView.findViewById(R.id.bottom_line);
        }
    }
}
