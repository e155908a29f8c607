/*
 * Undimmed preview of a large emoji image that closes on any tap on its root view. setImageUrl
 * must run before the view is created, because onViewCreated loads the stored url once.
 */
package com.jalnelix.android.wdb.talk.ui.view.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelix.android.wdb.talk.R;
import com.qualator.wdimage.imagelib.view.WdImageView;

public class MessageBigEmojiReviewDialog extends TBaseDialog implements View.OnClickListener {
    WdImageView bigEmojiView;

    String imageUrl;

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Width and height ratios of 1 and no dimming are passed to the base dialog's sizing.
        this.widthRatio = 1;
        this.heightRatio = 1;
        this.dimBehind = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wdb_talk_dialog_message_big_emoji_review, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bigEmojiView = view.findViewById(R.id.big_emoji);
        bigEmojiView.load(imageUrl);
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
