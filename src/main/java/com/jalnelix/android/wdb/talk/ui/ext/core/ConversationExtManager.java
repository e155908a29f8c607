/*
 * Process-wide singleton holding the current extension list. Its constructor maps each of three
 * built-in classes to the id in that class's ExtAnnotation. loadExts then rebuilds the list,
 * choosing a class by each ExtendItem's subType, or using two defaults with local icons when no
 * items are given. Instances are created reflectively through the (int, String) or the four-String
 * constructor. getExts returns the live list itself, which the dispatcher and pager adapter share.
 */
package com.jalnelix.android.wdb.talk.ui.ext.core;

import android.content.Context;
import android.text.TextUtils;

import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.annotation.ExtAnnotation;
import com.jalnelix.android.wdb.talk.model.ExtendItem;
import com.jalnelix.android.wdb.talk.ui.ext.CameraExt;
import com.jalnelix.android.wdb.talk.ui.ext.CommonWebViewJumpExt;
import com.jalnelix.android.wdb.talk.ui.ext.ImageExt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 沟通区自定义扩展管理
 * 默认注册了图片，相机，web区
 */
public class ConversationExtManager {
    private static ConversationExtManager instance;
    private List<Class<? extends ConversationExt>> extClasses = new ArrayList<>();
    private List<ConversationExt> exts = new ArrayList<>();
    /**
     * Annotation id to class. A class without ExtAnnotation is never added, so items cannot select
     * it.
     */
    private HashMap<Integer, Class> idToClass = new HashMap<>();

    private ConversationExtManager() {
        registerExts();
    }

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized ConversationExtManager getInstance() {
        if (instance == null) {
            instance = new ConversationExtManager();
        }
        return instance;
    }

    private void registerExts(){
        extClasses.add(ImageExt.class);
        extClasses.add(CameraExt.class);
        extClasses.add(CommonWebViewJumpExt.class);

        for (Class<? extends ConversationExt> clazz: extClasses){
            ExtAnnotation extAnnotation = clazz.getAnnotation(ExtAnnotation.class);
            if(extAnnotation != null){
                idToClass.put(extAnnotation.id(), clazz);
            }
        }

    }

    public void addExtWithIcon(Class<? extends ConversationExt> clazz, int icon, String title) {
        try {
            // Needs a public (int, String) constructor. If lookup or construction fails, the error
            // is printed and no entry is added.
            ConversationExt conversationExt = clazz.getConstructor(int.class, String.class).newInstance(icon, title);
            exts.add(conversationExt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addExtWithUrls(Class<? extends ConversationExt> clazz, String iconUrl, String pressedIconUrl, String title, String url) {
        try {
            // Needs a public four-String constructor taking icon URL, pressed icon URL, title and
            // URL in that order; failures are printed and skipped.
            ConversationExt conversationExt = clazz.getConstructor(String.class, String.class, String.class, String.class).newInstance(iconUrl, pressedIconUrl, title, url);
            exts.add(conversationExt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The context argument is not read. Callers get the same list object, so later loadExts calls
     * change what they see.
     */
    public List<ConversationExt> getExts(Context context) {
        return exts;
    }

    public void loadExts(List<ExtendItem> extendItems){
        exts.clear();
        // A null or empty item list gives the two default entries, image and camera, with local
        // selector drawables.
        if(extendItems == null || extendItems.size() <= 0){
            addExtWithIcon(ImageExt.class, R.drawable.wdb_talk_ic_ext_image_selector, "相册");
            addExtWithIcon(CameraExt.class, R.drawable.wdb_talk_ic_ext_camera_selector, "拍照");
        }else{
            for(ExtendItem item: extendItems){
                // Items whose subType has no registered class are skipped.
                if(idToClass.containsKey(item.subType)) {
                    Class extClass = idToClass.get(item.subType);
                    if(extClass == null) return;
                    // subType 3 always uses the item's URLs. Types 1 and 2 use them only when an
                    // icon URL is present, and otherwise fall back to the camera selector drawable
                    // with the item's title. Any other mapped subType adds nothing.
                    switch (item.subType){
                        case 3:
                            addExtWithUrls(extClass, item.icon, item.iconPressed, item.title, item.referenceUrl);
                            break;
                        case 1:
                        case 2:
                            if (!TextUtils.isEmpty(item.icon)){
                                addExtWithUrls(extClass, item.icon, item.iconPressed, item.title, item.referenceUrl);
                            }else{
                                addExtWithIcon(extClass, R.drawable.wdb_talk_ic_ext_camera_selector, item.title);
                            }
                            break;
                    }
                }

            }

        }

    }

}
