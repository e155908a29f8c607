/*
 * Shows one text option of a vote card in a single TextView. Every bind overwrites the text, so a
 * reused row never keeps the option it showed before.
 */
package com.jalnelix.android.wdb.talk.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

public class VoteTextHolder extends BaseViewHolder {

    TextView tv_vote_title;

    public VoteTextHolder(View view) {
        super(view);
        // tv_vote_title is looked up once here and reused by every later bind.
        tv_vote_title = view.findViewById(R.id.tv_vote_title);
    }

    /**
     * Null or empty text clears the row's text.
     */
    public void bindData(int position, View convertView, ViewGroup parent, String text) {
        if (TextUtils.isEmpty(text)) {
            tv_vote_title.setText("");
            return;
        }
        tv_vote_title.setText(text);
    }
}
