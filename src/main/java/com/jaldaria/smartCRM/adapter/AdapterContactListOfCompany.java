/*
 * List adapter for a company's contacts, where each row shows the contact's full name and a photo.
 * getView sets the name directly, then posts the photo URL and its target ImageView as a message
 * to the handler. The handler's handleMessage passes them, with the round image built once in the
 * constructor, to GlobalUtil.load.
 */
package com.jaldaria.smartCRM.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldaria.smartCRM.R;
import com.jaldaria.smartCRM.controller.GlobalUtil;
import com.jaldaria.smartCRM.controller.RoundImage;
import com.jaldaria.smartCRM.controller.SoapUtil;
import com.jaldaria.smartCRM.model.Contact;

import java.util.ArrayList;

public class AdapterContactListOfCompany extends GenericListAdapter<Contact> {

    private Drawable dr;

    public AdapterContactListOfCompany(Context context, ArrayList<Contact> contacts) {
        super(context, contacts);
        // Decoded and rounded once per adapter, then shared by every row's load call.
        dr = new RoundImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.photo));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.adapter_contacts_of_company, parent,
                    false);
        }
        Contact contact = objects.get(position);
        TextView name = (TextView) convertView.findViewById(R.id.simple_text);
        name.setText(String.format("%s %s", contact.getFirstname(), contact.getLastname()));

        // For contact id 42 with photo a.jpg this gives SoapUtil.URL followed by
        // /img.aspx?wh=200&phUrl=~/files/contacts/42/a.jpg.
        String photoUrl = String.format(SoapUtil.URL+"/img.aspx?wh=200&phUrl=~/files/contacts/%d/%s",
                contact.getId(), contact.getPhoto());
        SimpleObject obj = new SimpleObject(photoUrl, (ImageView) convertView.findViewById(R.id.photo));
        // The load then runs later on the handler's thread instead of inside getView;
        // handleMessage does not read the what value 100.
        handler.sendMessage(handler.obtainMessage(100, obj));
        return convertView;
    }

    /**
     * Created with no Looper argument, so it is bound to the thread that builds the adapter.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            SimpleObject obj = (SimpleObject) msg.obj;
            GlobalUtil.load(context, obj.getUrl(),
                    obj.getIv(), dr, true);
        }
    };

    /**
     * Carries the URL and the ImageView together through Message.obj.
     */
    private class SimpleObject {
        String url;
        ImageView iv;

        SimpleObject(String url, ImageView iv) {
            this.url = url;
            this.iv = iv;
        }

        public String getUrl() {
            return url;
        }

        public ImageView getIv() {
            return iv;
        }
    }
}
