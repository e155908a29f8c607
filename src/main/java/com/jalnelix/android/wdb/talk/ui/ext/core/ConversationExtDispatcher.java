/*
 * Connects the extension list to the fragment that hosts the extension ViewPager. bindExts reads
 * the list from the ConversationExtManager singleton, installs the pager adapter, and binds each
 * extension to this dispatcher with its list index. Taps coming back from the pages are handed to
 * the tapped extension. Result requests leave through the fragment with an encoded request code,
 * and handleActivityResult decodes that code to find the extension that asked. exts stays null
 * until bindExts runs.
 */
package com.jalnelix.android.wdb.talk.ui.ext.core;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.jalnelix.android.wdb.talk.ui.fragment.ConversationViewModel;
import com.jalnelix.android.wdb.talk.ui.view.ViewPagerFixed;

import java.util.List;

public class ConversationExtDispatcher {

    protected Fragment               fragment;

    protected FragmentActivity               activity;

    private List<ConversationExt> exts;

    protected ViewPagerFixed pager;

    public ConversationExtDispatcher(Fragment fragment, ViewPagerFixed pager) {
        this.fragment = fragment;
        this.activity = fragment.getActivity();
        this.pager = pager;
    }


    public void bindExts(ConversationViewModel conversationViewModel){
        setupPager(pager);

        // Uses the list that setupPager just fetched; an empty list binds nothing and installs no
        // adapter.
        for(int i = 0; i < exts.size(); i++){
            ConversationExt conversationExt = exts.get(i);
            conversationExt.onBind(fragment, conversationViewModel, this, i);
        }
    }

    public void unBindExts(){
        for(int i = 0; i < exts.size(); i++){
            ConversationExt conversationExt = exts.get(i);
            conversationExt.unBind();
        }
    }

    /**
     * 初始化扩展区ViewPager
     */
    private void setupPager(ViewPagerFixed pager){
        exts = ConversationExtManager.getInstance().getExts(activity);
        if (exts.isEmpty()) {
            return;
        }

        // Uses one page per eight extensions plus one. For example, 10 extensions give 2 pages and
        // a limit of 2, so every page stays alive.
        pager.setOffscreenPageLimit(exts.size() / 8 + 1);
        ConversationExtPagerAdapter conversationExtPagerAdapter = new ConversationExtPagerAdapter(exts, new ConversationExtPageView.OnExtViewClickListener() {
            @Override
            public void onExtViewClick(int position, ConversationExt ext, View view) {
                dispatchItemClick(position, ext, view);
            }
        });
        pager.setAdapter(conversationExtPagerAdapter);
    }

    private void dispatchItemClick(int position, ConversationExt ext, View view){
        ext.onItemClick(fragment, view);
    }

    public void startExtActivity(Intent intent, int requestCode, int index){
        //0x8000标记扩展区请求，第7位起为原请求码，低7位为扩展下标
        int requestCodeWithIndex = (0x8000 | (requestCode << 7)) + index;
        // For code 100 and index 3, 0x8000 | 12800 is 45568, plus 3 gives 45571.
        fragment.startActivityForResult(intent, requestCodeWithIndex);
    }

    /**
     * 处理扩展区返回值
     * @return 是否为扩展区的返回值
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data){
        // Returns false when nothing has been bound yet, no extension is registered, or the code
        // lacks the 0x8000 mark of startExtActivity.
        if(exts == null || exts.isEmpty() || (requestCode & 0x8000) == 0) {
            return false;
        }
        // Decoding 45571: 45571 & 0x7F is 3, the extension index.
        int index = 0x7F & requestCode;
        ConversationExt conversationExt = exts.get(index);
        if(conversationExt == null){
            return false;
        }
        // Decoding 45571: 45571 >> 7 is 356, and 356 & 0xFF is 100, the code the extension passed.
        int originRequestCode = (requestCode >> 7) & 0xFF;
        conversationExt.onActivityResult(originRequestCode, resultCode, data);
        return true;
    }

    public void release(){
    }

}
