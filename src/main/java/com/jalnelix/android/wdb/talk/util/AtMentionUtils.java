/*
 * Handles @-mentions stored as '@', the name and a closing U+2005 space. wrapMention builds that
 * form and the compiled pattern matches it. getMentionLength measures a mention ending at the
 * cursor, and buildGroupAtParams turns picked members into parallel id and name lists.
 */
package com.jalnelix.android.wdb.talk.util;

import android.text.TextUtils;

import com.jalnelix.android.wdb.talk.model.GroupAtBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class AtMentionUtils {
    private static Pattern atPattern;
    private static final StringBuilder patternBuilder = new StringBuilder();

    static {
        // 匹配以 '@' 开头、以 U+2005 结尾的提及文本
        patternBuilder.append('@');
        // A negated class: one or more characters other than U+2005, then U+2005 itself.
        patternBuilder.append("[^\\");
        patternBuilder.append('\u2005');
        patternBuilder.append("]+");
        patternBuilder.append('\u2005');

        atPattern = Pattern.compile(patternBuilder.toString(), Pattern.CASE_INSENSITIVE);
    }

    public static String wrapMention(String name) {
        return "@" + (name == null ? "" : name) + "\u2005";
    }

    public static int getMentionLength(int cursor, String body) {
        if (cursor == 0 || TextUtils.isEmpty(body) || cursor > body.length()) {
            return 0;
        }
        String subStr = body.substring(0, cursor);
        char endMentionChar = subStr.charAt(cursor - 1);
        if (endMentionChar == '\u2005') {
            // Example: "hi @Ann" plus U+2005 with cursor 8 ends in U+2005 and its last '@' is at
            // 3, so 5 is returned; any other character before the cursor counts as 1.
            int startIndex = subStr.lastIndexOf('@');
            if (startIndex >= 0) {
                return (cursor - startIndex);
            }
        }
        return 1;
    }


    public static Map buildGroupAtParams(List<GroupAtBean> atList) {
        if (atList == null || atList.isEmpty()) {
            return null;
        }
        List<String> idList = new ArrayList<>();
        List<String> nameList = new ArrayList<>();
        for (GroupAtBean item : atList) {
            // An id already in idList is skipped; the + "" below turns a null id or name into
            // "null".
            if (idList.contains(item.id)) continue;
            idList.add(item.id + "");
            nameList.add(item.name + "");
        }
        Map<String, Object> groupAtInfo = new HashMap<>();
        groupAtInfo.put("idList", idList);
        groupAtInfo.put("nameList", nameList);
        return groupAtInfo;
    }

}
