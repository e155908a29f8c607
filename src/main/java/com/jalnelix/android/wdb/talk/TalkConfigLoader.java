/*
 * Holds chat-wide settings as static fields: the page size and total cap for loading history, and
 * one listener that is told when a chat screen is initialised, gets group info or resets.
 * loadConfig replaces the limit defaults with values fetched synchronously from the config center
 * under the key TalkConfig.
 */
package com.jalnelix.android.wdb.talk;

import android.app.Activity;
import android.widget.LinearLayout;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.origin.CommonTitlebar;
import com.jalnelix.android.wdb.talk.model.TalkConfigBean;
import com.jalnelix.android.wdb.talk.thor.bean.GroupExtraInfoBean;
import com.jalnelix.android.wdb.talk.thor.bean.OpenConversation;
import com.jalnelix.android.wdb.talk.ui.view.ChatActivityInfoView;
import com.qualator.configcenter.ConfigCenter;

public class TalkConfigLoader {

    public static int historyPageLimit = 30;
    public static int historyAllLimit = 500;//最大加载历史数量

    /**
     * There is a single static slot, so the last assignment replaces any earlier listener.
     */
    public static ChatInitListener listener;

    public interface ChatInitListener {

        void onInit(Activity activity, CommonTitlebar titleBar, LinearLayout headerView, OpenConversation conversationParam);

        void onGroupInfo(ChatActivityInfoView infoView, GroupExtraInfoBean groupInfo);

        void onReset();
    }

    public static void loadConfig() {
        TalkConfigBean talkConfig = ConfigCenter.getInstance().getConfigSync(AppUtil.getAppContext(), "TalkConfig", TalkConfigBean.class);
        // Both limits are replaced together, and only when both are positive; otherwise the
        // current values stay, which are 30 and 500 unless changed earlier.
        if (talkConfig != null && talkConfig.historyAllLimit > 0 && talkConfig.historyPageLimit > 0) {
            historyPageLimit = talkConfig.historyPageLimit;
            historyAllLimit = talkConfig.historyAllLimit;
        }
    }
}
