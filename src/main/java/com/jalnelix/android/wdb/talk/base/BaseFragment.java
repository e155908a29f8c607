package com.jalnelix.android.wdb.talk.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * fragment基类
 */
public abstract class BaseFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getView() returns the inflated layout only once onCreateView has returned, so initViews
        // runs here, and views exist before initData fills them.
        initViews();
        initData();
    }

    /**
     * 绑定页面ui资源
     */
    public abstract int getLayoutId();

    /**
     * 初始化页面控件
     */
    public abstract void initViews();

    /**
     * 初始化页面数据
     */
    public abstract void initData();
}
