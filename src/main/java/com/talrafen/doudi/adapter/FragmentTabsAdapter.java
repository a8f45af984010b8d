/*
 * Drives tab switching for a main screen: a RadioGroup taken from MainsView selects which Fragment
 * from the list is visible inside one container. The constructor adds the starting fragment,
 * registers itself as the group's listener and checks the matching radio button. Each change
 * pauses the fragment at currentTab, adds or resumes the target, then showTab shows the target,
 * hides the rest and records the new currentTab. The i-th child of the RadioGroup must correspond
 * to the i-th fragment in the list, because the child index found for the checked id is used
 * directly as the fragment index.
 */
package com.talrafen.doudi.adapter;

import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.talrafen.doudi.R;
import com.talrafen.doudi.mvc.MainsView;

import java.util.List;

/**
 * 通过 RadioGroup 切换 Fragment 的适配器
 */

public class FragmentTabsAdapter implements RadioGroup.OnCheckedChangeListener {
    private FragmentActivity fragmentActivity;
    private RadioGroup rgs;

    private MainsView mainsView;
    private List<Fragment> fragments;
    private int fragmentContentId;
    private int currentTab;

    private String uid;

    private int indexs = 0;

    private OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener;

    public FragmentTabsAdapter(FragmentActivity fragmentActivity, List<Fragment> fragments, int fragmentContentId, MainsView mainsView, int indexs) {
        this.fragments = fragments;
        this.mainsView = mainsView;
        this.rgs = mainsView.mainRadioGroup;
        this.fragmentActivity = fragmentActivity;
        this.fragmentContentId = fragmentContentId;
        this.indexs = indexs;
        // 显示初始页
        FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
        // If the starting fragment is already attached, its onResume is called by hand instead of
        // adding it a second time.
        if (this.fragments.get(indexs).isAdded()) {
            this.fragments.get(indexs).onResume();
        } else {
            ft.add(fragmentContentId, this.fragments.get(indexs));
        }
        ft.commitAllowingStateLoss();
        // Runs the commit immediately so that isAdded already reports true for the starting
        // fragment when the check below leads into onCheckedChanged.
        fragmentActivity.getSupportFragmentManager().executePendingTransactions();
        // The listener is registered before check, so if check changes the checked button,
        // onCheckedChanged runs while currentTab is still 0 and fragment 0 is the one paused;
        // values of indexs outside 0 to 3 check no button.
        rgs.setOnCheckedChangeListener(this);
        if (this.indexs == 0) {
            rgs.check(R.id.tab_rb_as);
        } else if (indexs == 1) {
            rgs.check(R.id.tab_rb_bs);
        } else if (indexs == 2) {
            rgs.check(R.id.tab_rb_cs);
        } else if (indexs == 3) {
            rgs.check(R.id.tab_rb_ds);
        }

    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Scans the group's children for the one whose id was checked, and its index selects the
        // fragment; for example, checking the third button shows fragments.get(2).
        for (int i = 0; i < rgs.getChildCount(); i++) {
            if (rgs.getChildAt(i).getId() == checkedId) {
                Fragment fragment = fragments.get(i);
                FragmentTransaction ft = obtainFragmentTransaction(i);
                // These lifecycle calls are made directly rather than by the FragmentManager, so
                // the outgoing tab is paused before the target is added or resumed.
                getCurrentFragment().onPause(); // 暂停当前tab
                if (fragment.isAdded()) {
                    fragment.onResume(); // 启动目标tab的onResume()
                } else {
                    ft.add(fragmentContentId, fragment);
                }

                showTab(i); // 显示目标tab
                ft.commitAllowingStateLoss();
                fragmentActivity.getSupportFragmentManager().executePendingTransactions();

                // 如果设置了切换tab额外功能功能接口
                if (null != onRgsExtraCheckedChangedListener) {
                    onRgsExtraCheckedChangedListener. OnRgsExtraCheckedChanged(group, checkedId, i);
                }
            }
        }
    }

    /**
     * 切换tab
     */
    private void showTab(int idx) {
        // Each fragment gets its own transaction, committed and executed at once, so when the loop
        // ends the target is shown and every other fragment is hidden.
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            FragmentTransaction ft = obtainFragmentTransaction(idx);

            if (idx == i) {
                ft.show(fragment);
            } else {
                ft.hide(fragment);
            }
            ft.commitAllowingStateLoss();

            fragmentActivity.getSupportFragmentManager().executePendingTransactions();
        }
        currentTab = idx; // 更新目标tab为当前tab
    }

    /**
     * 获取一个FragmentTransaction
     */
    private FragmentTransaction obtainFragmentTransaction(int index) {
        FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
        return ft;
    }

    public int getCurrentTab() {
        return currentTab;
    }

    private Fragment getCurrentFragment() {
        return fragments.get(currentTab);
    }

    /**
     * 切换tab额外功能功能接口
     */
    public static class OnRgsExtraCheckedChangedListener {
        public void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index) {

        }
    }

    public OnRgsExtraCheckedChangedListener getOnRgsExtraCheckedChangedListener() {
        return onRgsExtraCheckedChangedListener;
    }

    public void setOnRgsExtraCheckedChangedListener(
            OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener) {
        this.onRgsExtraCheckedChangedListener = onRgsExtraCheckedChangedListener;
    }
}
