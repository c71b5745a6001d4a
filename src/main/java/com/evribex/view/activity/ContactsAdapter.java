/*
 * Feeds contacts to a token-autocomplete dropdown. The filter keeps a contact when its name
 * contains the typed text or its email starts with it, ignoring case. Each row shows labelled name
 * and email text, and recycled row views are reused through a holder.
 */
package com.evribex.view.activity;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evribex.R;
import com.evribex.model.Contact;
import com.tokenautocomplete.FilteredArrayAdapter;

class ContactsAdapter extends FilteredArrayAdapter<Contact> {
    Context context;
    int layoutResourceId;

    public ContactsAdapter(Context context, int layoutResourceId, Contact[] contacts) {
        super(context, layoutResourceId, contacts);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
    }

    @Override
    protected boolean keepObject(Contact contact, String mask) {
        // Example: the mask "Jo" becomes "jo". A contact named "Ann Jones" is kept through its
        // name, and one whose email begins with "jo" is kept through its email.
        mask = mask.toLowerCase();
        return contact.getName().toLowerCase().contains(mask) ||
                contact.getEmail().toLowerCase().startsWith(mask);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ContactHolder holder;
        if (convertView == null) {
            // The cast needs the context given to the constructor to be an Activity.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(layoutResourceId, parent, false);

            // The holder is stored as the row's tag, so a recycled row reuses its two TextViews
            // instead of looking them up again.
            holder = new ContactHolder();
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.email = (TextView) convertView.findViewById(R.id.email);

            convertView.setTag(holder);
        } else {
            holder = (ContactHolder) convertView.getTag();
        }

        Contact contact = getItem(position);
        // A null or empty name shows "Name: n/a". The email is concatenated as is, so a null email
        // shows as "Email: null".
        if (TextUtils.isEmpty(contact.getName())) {
            holder.name.setText("Name: n/a");
        }else {
            holder.name.setText("Name: "+contact.getName());
        }
        holder.email.setText("Email: "+contact.getEmail());

        return convertView;
    }

    static class ContactHolder {
        TextView name;
        TextView email;
    }
}
