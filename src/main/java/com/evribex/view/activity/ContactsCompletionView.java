package com.evribex.view.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evribex.R;
import com.evribex.model.Contact;
import com.tokenautocomplete.TokenCompleteTextView;

/**
 * Custom TokenCompleteTextView that presents contacts as simple email addresses
 */
public class ContactsCompletionView extends TokenCompleteTextView<Contact> {

    public ContactsCompletionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View getViewForObject(Contact contact) {

        // Show the contact's email address as the token.

        LayoutInflater l = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The token view shows only the email.
        TextView view = (TextView)l.inflate(R.layout.contact_token, (ViewGroup)getParent(), false);
        view.setText(contact.getEmail());

        return view;
    }

    @Override
    protected Contact defaultObject(String completionText) {
        // Treat the text as an email address if it contains an '@'
        int index = completionText.indexOf('@');
        // Text without '@' becomes a placeholder contact named "invalid".
        if (index == -1) {
            return new Contact("invalid", "invalid");
        } else {
            // The name is the text before the first '@'. For example, "ab@cd" gives the name "ab"
            // and the email "ab@cd".
            return new Contact(completionText.substring(0, index), completionText);
        }
    }
}
