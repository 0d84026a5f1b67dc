/*
 * Binds the contact's phone numbers into list rows and handles taps on them. getView inflates a
 * row or reuses one, caches its views in a PhoneViewHolder stored as the row's tag, and colours
 * the number equal to activity.activationNumber. It also tags each control with the row's
 * position. onClick reads that position back to start an SMS or call intent. A tap on the number
 * instead makes it the activation number, redraws the list and sets pendingRefresh.
 */
package com.elrilia.nextlauncher.widget.contact;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elrilia.nextlauncher.widget.contact.bean.PhoneBean;

import java.util.List;

class PhoneNumberAdapter extends ArrayAdapter<PhoneBean> implements View.OnClickListener {
	
	final ContactInfoActivity activity;
    
    private LayoutInflater inflater;
    
    public PhoneNumberAdapter(ContactInfoActivity activity, Context context, int textViewResourceId,
            List<PhoneBean> objects) {
        super(context, textViewResourceId, objects);
        this.activity=activity;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhoneBean bean = getItem(position);
        PhoneViewHolder holder = null;
        if (convertView == null) {
        	holder = new PhoneViewHolder(activity);
        	convertView = inflater.inflate(R.layout.edit_contact_listitem, null);
            holder.callButton = (ImageButton) convertView.findViewById(R.id.callImageView);
            holder.numberView = (TextView) convertView.findViewById(R.id.numberTextView);
            holder.smsButton = (ImageButton) convertView.findViewById(R.id.smsImageView);
        } else {
        	// Reused rows always carry a holder, because every bind ends by setting the holder as
        	// the row's tag.
        	holder = (PhoneViewHolder)convertView.getTag();
        }
        String number = bean.getNumber();
        holder.numberView.setText(number);
        // Only the row whose number equals activationNumber gets the highlight colour; a null
        // number is never highlighted.
        if(number!=null && number.equals(activity.activationNumber)){
            holder.numberView.setTextColor(Color.parseColor("#2098ED"));
        }else{
            holder.numberView.setTextColor(Color.parseColor("#e6e6e6"));
        }
        // Positions are tagged again on every bind because a recycled row may now show a different
        // item, and this one adapter serves as the listener for all rows.
        holder.numberView.setTag(position);
        holder.numberView.setOnClickListener(this);
        holder.callButton.setTag(position);
        holder.callButton.setOnClickListener(this);
        holder.smsButton.setTag(position);
        holder.smsButton.setOnClickListener(this);
        convertView.setTag(holder);
        return convertView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.smsImageView:{
        	int position = (Integer)view.getTag();
        	PhoneBean bean = this.getItem(position);
        	String number = bean.getNumber();
        	Uri smsToUri = Uri.parse("smsto:"+number);
        	final Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        	activity.startActivity(intent);
        	break;
        }
        case R.id.callImageView:{
        	int position = (Integer)view.getTag();
        	PhoneBean bean = this.getItem(position);
        	String number = bean.getNumber();
        	// ACTION_CALL places the call directly rather than opening the dialer.
        	final Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+number));
        	activity.startActivity(intent);
        	break;
        }
        case R.id.numberTextView:{
            int position = (Integer)view.getTag();
            PhoneBean bean = this.getItem(position);
            String number = bean.getNumber();
            activity.activationNumber = number;
            activity.numberAdapter.notifyDataSetChanged();
            // Setting pendingRefresh makes message 3 in ContactInfoHandler skip its scroll back to
            // the top.
            activity.pendingRefresh = true;
            break;
        }
        default:
            break;
        }
    }
    
}
